/*
 * Robolectric tests of account state through the ActivityTracker singleton, with each test first
 * signed in as a new user. One test checks that VIP time on the signed-in account makes
 * PurchaseManager report VIP only before the time ends by the backend's clock, and only while
 * signed in. The other checks that the subscribe guide needs the switch, a redeemed code, an
 * installed listed package, and time since it was last shown.
 */
package com.galretix.primebox.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.galretix.primebox.session.SubscribeTimeStore;
import com.galretix.primebox.vip.PurchaseManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {
    private static final long HOUR = 3600 * 1000L;
    private final ActivityTracker tracker = ActivityTracker.getInstance();

    @Before
    public void signIn() {
        tracker.setUserInfo(new UserInfo("Ann", "u1", null));
    }

    @Test
    public void accountVipTimeCountsUntilItEndsByTheBackendClockAndGoesWithSignOut() {
        long now = System.currentTimeMillis();
        // With the backend's time equal to the device's, the end lies one hour ahead, so the user
        // is VIP.
        tracker.updateVipInfo(true, true, now + HOUR, now);
        assertTrue(PurchaseManager.getInstance().isVip());

        // The device clock is two hours behind the backend's: the time has already ended.
        tracker.updateVipInfo(true, true, now + HOUR, now + 2 * HOUR);
        assertFalse(PurchaseManager.getInstance().isVip());

        // With the first flag false, the same end time no longer makes the user VIP.
        tracker.updateVipInfo(false, true, now + HOUR, now);
        assertFalse(PurchaseManager.getInstance().isVip());

        tracker.updateVipInfo(true, true, now + HOUR, now);
        // Signing out drops the account's VIP even though the time itself has not ended.
        tracker.setUserInfo(null);
        assertFalse(PurchaseManager.getInstance().isVip());
    }

    @Test
    public void subscribeGuideNeedsTheSwitchARedeemedCodeAListedPackageAndADayBetween() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.partner";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        tracker.getUser().redeemedCode = true;

        // Each step changes one condition: a listed package that is not installed fails, then the
        // switch turned off fails, then both hold and the guide is due.
        tracker.setCodeSubGuidePop(true, new JSONArray("[\"com.example.other\"]"));
        assertFalse(ActivityTracker.isAny());
        tracker.setCodeSubGuidePop(false, new JSONArray("[\"com.example.partner\"]"));
        assertFalse(ActivityTracker.isAny());
        tracker.setCodeSubGuidePop(true, new JSONArray("[\"com.example.partner\"]"));
        assertTrue(ActivityTracker.isAny());

        // Marking the guide as shown just now fails the rule of a day between showings.
        SubscribeTimeStore.setLastShowTime(System.currentTimeMillis());
        assertFalse(ActivityTracker.isAny());
    }
}
