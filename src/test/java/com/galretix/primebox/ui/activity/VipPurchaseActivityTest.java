/*
 * Robolectric tests of VipPurchaseActivity: the product list built from the saved product config
 * with prices from the IapClient stub, purchases that start the store for a result and get that
 * result fed back through receiveResult, and the redeem-code path that first needs a sign-in and
 * then reports the backend's answer in a dialog. setUp gives the device an internet-capable
 * network, signs out, saves a two-product config and shows the redeem button before building the
 * activity; tearDown resets IapClient and calls PurchaseManager.init again so the singleton that
 * the VIP asserts read is rebuilt for the next test.
 */
package com.galretix.primebox.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretix.primebox.R;
import com.galretix.primebox.StubBackend;
import com.galretix.primebox.account.ActivityTracker;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.ui.widget.ProductItemView;
import com.galretix.primebox.vip.PurchaseManager;
import com.galretix.primebox.vip.VipProductStore;
import com.huawei.hms.iap.IapClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipPurchaseActivityTest {
    @Rule
    public StubBackend backend = new StubBackend();

    private VipPurchaseActivity activity;

    @Before
    public void setUp() {
        IapClient.reset();
        // Marks the active network as having internet, for code that reads its capabilities.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // A null user leaves the app signed out, which the redeem tests rely on to reach the
        // sign-in step.
        ActivityTracker.getInstance().setUserInfo(null);
        // Two keys in this order with one_year as default: the list test expects two rows, month
        // first, and the second row selected.
        VipProductStore.saveBuyProductIds("{\"products\":[\"one_month\",\"one_year\"],\"defaultProduct\":\"one_year\"}");
        AppSettings.setRedeemCodeShow(true);
        // setup() takes the activity to resumed; idle() then runs work it posted while loading
        // products.
        activity = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        IapClient.reset();
        PurchaseManager.init(activity);
        idle();
    }

    @Test
    public void listsConfiguredProductsWithStorePricesAndACancelledPurchaseSaysSo() {
        LinearLayout list = activity.findViewById(R.id.product_list);
        assertEquals(2, list.getChildCount());
        ProductItemView month = (ProductItemView) list.getChildAt(0);
        assertEquals("1 month", text(month, R.id.product_name));
        assertEquals(IapClient.PRICE, text(month, R.id.product_price));
        assertTrue(month.isEnabled());
        // The selected row comes from defaultProduct, not from the first row.
        assertTrue(list.getChildAt(1).isSelected());

        month.performClick();
        idle();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data must leave the user without VIP and keep the product
        // list on screen.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseManager.getInstance().isVip());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aPaidPurchaseTurnsTheScreenToOwnedVip() {
        LinearLayout list = activity.findViewById(R.id.product_list);
        list.getChildAt(1).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The OK result carries a copy of the store Intent with returnCode 0; the test expects
        // that to turn the screen into the owned-VIP state and hide the list.
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent(store).putExtra("returnCode", 0));
        idle();
        assertEquals("Purchase succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals("You have all VIP privileges", text(activity, R.id.label_pay_title));
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(PurchaseManager.getInstance().isVip());
    }

    @Test
    public void redeemWithoutSignInStartsSignInAndACancelledSignInFails() {
        activity.findViewById(R.id.toolbar_redeem_code).performClick();
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The redeem button, when signed out, starts sign-in for a result under request code
        // 50001.
        assertEquals(50001, signIn.requestCode);

        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ActivityTracker.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedRedeemShowsTheErrorInTheDialog() throws Exception {
        activity.findViewById(R.id.toolbar_redeem_code).performClick();
        idle();
        // displayName and unionId in an OK result are what the test expects to count as a sign-in.
        Intent account = new Intent().putExtra("displayName", "Ann").putExtra("unionId", "u1");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, account);
        idle();
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());

        // Now signed in, the same button opens the redeem dialog instead of sign-in.
        activity.findViewById(R.id.toolbar_redeem_code).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.redeem_code_input)).setText("CODE-1");
        dialog.findViewById(R.id.redeem_code_submit).performClick();
        TextView message = dialog.findViewById(R.id.redeem_code_message);
        // The redeem call answers off the main thread: up to 100 rounds of 50 ms, idling each time
        // so the posted answer can show the message.
        for (int i = 0; i < 100 && message.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("The code was not accepted (error 403)", message.getText().toString());
        assertTrue(backend.requests().contains("CODE-1"));
        assertFalse(PurchaseManager.getInstance().isVip());
        assertFalse(ActivityTracker.getInstance().getUser().hasRedeemedCode());
    }

    /**
     * Two overloads because View and Activity each have findViewById but no common type declares
     * it.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A single pass of the main looper with no sleep, unlike the polling loops used where
     * background threads must answer.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
