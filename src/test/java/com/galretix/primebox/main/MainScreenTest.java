/*
 * Drives the main screen as the launcher opens it, with the test backend for downloads and the
 * virtual engine for installed apps. The helpers install host packages into the space, open
 * MainActivity, and pump both background work and the main looper until a condition holds. The
 * tests cover the first-open flow, the app grid and its launch path, the long-press popup, the
 * update entry and the sidebar. Setup and teardown close the DAO, clear the fast-click guard, and
 * uninstall every app, so state read from the store and the click timing start fresh in each test.
 */
package com.galretix.primebox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galretix.primebox.R;
import com.galretix.primebox.StubBackend;
import com.galretix.primebox.config.ConfigHelper;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.greendaohelper.DaoManager;
import com.galretix.primebox.manager.applist.AppListManager;
import com.galretix.primebox.recommend.ui.RecommendManager;
import com.galretix.primebox.share.ShareChannel;
import com.galretix.primebox.share.ShareChannelDialog;
import com.galretix.primebox.share.ShareManager;
import com.galretix.primebox.sys.LaunchEntryTest;
import com.galretix.primebox.sys.SystemEntryTest;
import com.galretix.primebox.ui.activity.AppWallActivity;
import com.galretix.primebox.ui.activity.DarkModeActivity;
import com.galretix.primebox.ui.activity.GoogleAccountsActivity;
import com.galretix.primebox.ui.activity.VappLoadingActivity;
import com.galretix.primebox.ui.activity.WebActivity;
import com.galretix.primebox.ui.activity.main.MainActivity;
import com.galretix.primebox.ui.dialog.EggDialog;
import com.galretix.primebox.ui.dialog.GmsDialog;
import com.galretix.primebox.ui.dialog.PermissionDialog;
import com.galretix.primebox.ui.dialog.RemoveAppDialog;
import com.galretix.primebox.ui.dialog.UpdateDialog;
import com.galretix.primebox.ui.feedback.FeedbackActivity;
import com.galretix.primebox.ui.widget.FloatingView;
import com.galretix.primebox.util.ClickGuard;
import com.galretix.primebox.util.ShortcutHandleActivity;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.server.pm.PackageSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The main screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public StubBackend backend = new StubBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // As in a new process: the list is read from the store, and no click came before.
        AppListManager.getInstance().hasCachedApps = false;
        // Closing the DAO makes the next open read the store again instead of reusing an open
        // session.
        DaoManager.close();
        forgetClicks();
    }

    @After
    public void tearDown() throws Exception {
        // Removes every app installed in the space, so the next test's grid starts empty.
        for (PackageSetting ps : VirtualCore.get().getInstalledApps()) {
            VirtualCore.get().uninstallPackage(ps.packageName);
        }
        DaoManager.close();
        forgetClicks();
    }

    /** The app-wide fast-click guard outlives a test, while each test's clock starts again. */
    private static void forgetClicks() throws Exception {
        Field lastClick = ClickGuard.class.getDeclaredField("lastFastClickTime");
        lastClick.setAccessible(true);
        // Writes the static field through reflection, and -1000 lies before any time the new clock
        // will report.
        lastClick.setLong(null, -1000);
    }

    /** A package on the host with a launcher activity, installed in the space. */
    private static void install(String pkg, String... permissions) {
        LaunchEntryTest.hostPackage(RuntimeEnvironment.getApplication(), pkg, true, permissions);
    }

    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup only brings the activity up; idling runs what its start posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets background work and the main thread run until the condition holds (a few seconds at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s, each followed by idling the main looper. The
        // final assert turns a timeout into a failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The last shown dialog of that type still on screen (the key dialog stays over them all), or null. */
    private static Dialog showing(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps overwriting the match, so the last shown dialog that is still on screen wins.
            found = type.isInstance(dialog) && dialog.isShowing() ? dialog : found;
        }
        return found;
    }

    private String started() {
        // getNextStartedActivity removes the start from the queue, so each call reads the next
        // start.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<String> packages(List<AppItemModel> apps) {
        List<String> names = new ArrayList<>();
        for (AppItemModel model : apps) {
            names.add(model.pkgName);
        }
        return names;
    }

    private static List<String> packages(GridView grid) {
        List<AppItemModel> apps = new ArrayList<>();
        // Reads the adapter rather than the child views, so items that are not laid out are
        // counted too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            apps.add((AppItemModel) grid.getAdapter().getItem(i));
        }
        return packages(apps);
    }

    /** A returning user's main screen with apps a and b in the space. */
    private static MainActivity openWithApps() throws InterruptedException {
        install("com.a");
        install("com.b");
        AppSettings.enableFirstOpenShowGuide();
        MainActivity activity = open();
        GridView grid = activity.findViewById(R.id.drag_grid_view);
        // Child views appear only after the list loads, so the wait is on the grid's children.
        waitFor(() -> grid.getChildCount() == 2);
        return activity;
    }

    @Test
    public void firstOpenAgreementThenGoogleServicesThenPermissionPrompts() throws Exception {
        // Reports "/" as a file system with 100000 free blocks before the store download starts.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The store package's bytes come from SystemEntryTest and are served by the test backend.
        backend.file("gms.apk", Base64.getDecoder().decode(SystemEntryTest.VENDING_APK));
        AppSettings.setGoogleFrameConfig("{\"packages\":[{\"package_name\":\"com.android.vending\","
                + "\"download_url\":\"" + backend.url("gms.apk") + "\"}]}");
        install("com.example.chat");
        MainActivity activity = open();
        View main = activity.findViewById(R.id.rl_main);
        // The main layout stays hidden while the first-open agreement is up.
        assertFalse(main.isShown());

        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the Google services dialog shows the main layout and starts the install behind
        // the loading overlay.
        showing(GmsDialog.class).findViewById(R.id.dialog_positive).performClick();
        assertTrue(main.isShown());
        View overlay = activity.findViewById(R.id.layout_init_loading);
        assertTrue(overlay.isShown());
        waitFor(() -> !overlay.isShown());
        assertTrue(VirtualCore.get().isAppInstalled("com.android.vending"));
        GridView grid = activity.findViewById(R.id.drag_grid_view);
        // The grid ends with the manager's list: the app from before and the downloaded store.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(packages(AppListManager.getInstance().getAppList()), packages(grid));
        assertEquals(Arrays.asList("com.example.chat", "com.android.vending"), packages(grid));
        // Once the install ends, nothing is left in download_cache.
        assertEquals(0, new File(activity.getFilesDir(), "download_cache").list().length);

        // Then (after the engine's update window) the unknown-sources dialog; "not now" leaves the
        // permission banner.
        waitFor(() -> showing(PermissionDialog.class) != null);
        showing(PermissionDialog.class).findViewById(R.id.dialog_negative).performClick();
        assertTrue(activity.findViewById(R.id.permission_setting_tip).isShown());
    }

    @Test
    public void gridShowsTheSpacesAppsAndATapLaunchesOne() throws Exception {
        // The Google framework package stays off the grid; app b asks for the camera first.
        install("com.google.android.gms");
        install("com.a");
        install("com.b", Manifest.permission.CAMERA);
        AppSettings.enableFirstOpenShowGuide();
        MainActivity activity = open();
        GridView grid = activity.findViewById(R.id.drag_grid_view);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("App com.b", ((TextView) grid.getChildAt(1).findViewById(R.id.item_label)).getText().toString());

        // Position 1 is com.b, which asks for the camera, so the tap first sends a permission
        // request.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        answerCameraRequest(activity, PackageManager.PERMISSION_DENIED);
        // A denial gives a toast and no app start.
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Granted on the next tap: the launch screen starts the app through the engine and closes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The grant is made in the shadow before the answer is delivered, so later permission
        // checks agree with the result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answerCameraRequest(activity, PackageManager.PERMISSION_GRANTED);
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(VappLoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("com.b", loading.getStringExtra("package_name"));
        // The loading screen gets the package name and finishes itself after asking the engine to
        // start the app.
        VappLoadingActivity screen = Robolectric.buildActivity(VappLoadingActivity.class, loading).setup().get();
        waitFor(screen::isFinishing);
        // The final start belongs to the launched package, not to this app.
        assertEquals("com.b", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /** The permission screen's answer to the camera request that the activity made. */
    private static void answerCameraRequest(Activity activity, int result) {
        // Takes the request the activity made and clears the queue, so the permission screen is
        // not later read as an app start.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        // The result carries the names and results under the platform's permission extras, just as
        // the system screen returns them.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void longPressPopupMakesAShortcutOrRemovesTheApp() throws Exception {
        MainActivity activity = openWithApps();
        GridView grid = activity.findViewById(R.id.drag_grid_view);
        // Calls the listener directly with child 0, which is com.a.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Without the Play Store in the space there is no upgrade item.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.popup_upgrade).getVisibility());
        popup.getContentView().findViewById(R.id.popup_shortcut).performClick();
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        // The pinned shortcut's id comes from VirtualCore.shortcutId for com.a.
        assertEquals(VirtualCore.shortcutId(0, "com.a"), shortcut.getId());
        assertEquals(ShortcutHandleActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        // The shortcut opens ShortcutHandleActivity, and its URI extra names the app.
        assertTrue(shortcut.getIntent().getStringExtra("_VA_|_uri_").contains("com.a"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        popup.getContentView().findViewById(R.id.popup_remove).performClick();
        // Removal goes through a confirm dialog; the app leaves the space and the grid keeps one
        // item.
        showing(RemoveAppDialog.class).findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VirtualCore.get().isAppInstalled("com.a"));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void upgradeEntryShowsTheUpdateOrSaysThereIsNone() {
        AppSettings.enableFirstOpenShowGuide();
        open().findViewById(R.id.rl_upgrade).performClick();
        // With no update stored, the entry only says no update is needed.
        assertEquals(app.getString(R.string.label_no_need_update), ShadowToast.getTextOfLatestToast());

        // An update stored: the start offers it, the menu shows the red dot until the entry is used.
        AppSettings.setUpdateData("{\"versionCode\":51,\"downloadUrl\":\"" + backend.url("p.apk") + "\"}");
        MainActivity activity = open();
        Dialog update = showing(UpdateDialog.class);
        assertTrue(activity.findViewById(R.id.menu_red_dot).isShown());
        update.dismiss();
        activity.findViewById(R.id.rl_upgrade).performClick();
        // The entry shows the dialog that was dismissed again instead of making a new one, and
        // using it clears the red dot.
        assertSame(update, showing(UpdateDialog.class));
        assertFalse(activity.findViewById(R.id.menu_red_dot).isShown());
    }

    @Test
    public void sidebarEntriesOpenTheirScreens() throws Exception {
        AppSettings.enableFirstOpenShowGuide();
        MainActivity activity = open();
        // Each row pairs a view id with the activity its click must start.
        Object[][] entries = {{R.id.rl_dark_mode, DarkModeActivity.class}, {R.id.rl_faq, WebActivity.class},
                {R.id.rl_feedback, FeedbackActivity.class}, {R.id.rl_ysxy, WebActivity.class},
                {R.id.rl_fwtk, WebActivity.class}, {R.id.rl_google_account, GoogleAccountsActivity.class},
                {R.id.iv_add, AppWallActivity.class}};
        // Clears earlier starts, so started() reads only the starts these clicks cause.
        shadowOf(app).clearNextStartedActivities();
        for (Object[] entry : entries) {
            activity.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), started());
        }
        activity.findViewById(R.id.rl_five_star).performClick();
        // Rating opens the store's market URI for this package.
        assertEquals("market://details?id=com.galretix.primebox", shadowOf(app).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.rl_share).performClick();
        assertNotNull(showing(ShareChannelDialog.class));
        // A channel gets the text with the store link and the share image.
        install("com.chat");
        ShareChannel channel = new ShareChannel();
        channel.packageName = "com.chat";
        channel.activityName = "com.chat.Send";
        // The channel is built by hand with an installed package and activity, so the share intent
        // can be checked directly.
        ShareManager.getInstance().shareImage(channel);
        Intent share = shadowOf(app).getNextStartedActivity();
        // The text ends with the store link and its share referrer.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("with PrimeBox: https://play.google.com/store/apps/details?id=com.galretix.primebox&referrer=utm_source%3DSHARE"));
        // The image URI in EXTRA_STREAM must open through the content resolver and give at least
        // one byte.
        try (InputStream image = app.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertTrue(image.read() >= 0);
        }
        for (int i = 0; i < 5; i++) {
            // Five taps on the version label open the EggDialog.
            activity.findViewById(R.id.version_id).performClick();
        }
        assertNotNull(showing(EggDialog.class));
    }
}
