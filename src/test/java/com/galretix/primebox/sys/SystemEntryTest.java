/*
 * Robolectric tests that drive the app's system entry points from outside: package broadcasts from
 * the host and from the VirtualCore engine, the boot receiver named in the manifest, and the
 * transact content provider. Results are read back through an AppModelNotifier listener,
 * VirtualCore and InstalledAppsHelper state, AppBlocklist, the shadow's queues of started services
 * and activities, and the request log of the shared StubBackend. Receivers and reports partly run
 * off the main thread, so each step is followed by idle() or a polling loop before anything is
 * asserted.
 */
package com.galretix.primebox.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.galretix.primebox.R;
import com.galretix.primebox.StubBackend;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.manager.InstalledAppsHelper;
import com.galretix.primebox.manager.app.AppBlocklist;
import com.galretix.primebox.service.SuperBoostService;
import com.galretix.primebox.service.alive.MainProcessPullAliveService;
import com.galretix.primebox.ui.activity.DownAppActivity;
import com.galretix.primebox.util.AppModelNotifier;
import com.gspace.virtual.client.core.VirtualCore;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Package broadcasts, the keep-alive receiver and the transact provider. */
@RunWith(RobolectricTestRunner.class)
public class SystemEntryTest {
    /** The Play Store as a 520-byte APK (manifest only, versionCode 3), made with aapt. */
    public static final String VENDING_APK = "UEsDBBQAAgAIAAAAIQCfpMozgAEAAJgDAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWSO1ICQRiEe1heCiqWBj4vYMCqERpZapWZiVVGJshDKGGlAIkJPINl4Ak8gqHn8AwGXkC/GZaHi1TpzPbObE////Q/s57SevIkoy2dxqScxu1qYr4BjkAPPIBH8AE+QdxIBdAAffACXsEbeAcZoipqq6O67hTohHcZRlpWiXlTLVYaMBfwt7r8oZbW/6Aa5gxURGlzJ9AWdc28wVeKeYCija7OKO2opi69pUP59A671FA3UXaUj+jzoQcfvsXuPisVdP5UXrndWvAldEXdODdrMNZPV1WUbTId697VU55RyX9izkdVp53/AL7q/HXhVkLv0zX13ImV+QrwKSW1p134AaSY9nUge4O2auumTi7raHg3cZ2N9u6bNJ6lzZgx7YQxHWBkn5zj+RX0RYu72yE7/PMEb9s881V6MjzJRDjatTS/pxdyZoLbHuYDWXcG8rLhesq5H3CZcYwWBpyLtdxcJNZ6K0S8LYbezIQ362cpjLOjF6l1GPcbb2s1M87mG1BLAQIXAxQAAgAIAAAAIQCfpMozgAEAAJgDAAATAAAAAAAAAAAAIAC2gQAAAABBbmRyb2lkTWFuaWZlc3QueG1sUEsFBgAAAAABAAEAQQAAALEBAAAAAA==";
    @ClassRule
    public static StubBackend backend = new StubBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes com.android.vending, which the package-broadcast test installs into the engine,
        // so a later test does not find it still in the space.
        VirtualCore.get().uninstallPackage("com.android.vending");
    }

    /**
     * Each of the ten rounds sleeps 20 ms and then runs what is queued on the main looper, so work
     * that background threads post after an earlier pass still runs; the whole wait is at least
     * 200 ms.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Sends the broadcast as the system does and lets its receivers run. */
    private void send(Intent intent) throws Exception {
        // Robolectric hands the broadcast to registered receivers through the main looper, so
        // nothing reaches them until idle() runs it.
        app.sendBroadcast(intent);
        idle();
    }

    private void hostBroadcast(String action, String pkg, boolean replacing) throws Exception {
        // The package name travels in a "package:" data URI, as in system broadcasts, and
        // EXTRA_REPLACING tells an update (true) from a plain add or removal (false).
        send(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
    }

    @Test
    public void packageBroadcastsKeepTheSpaceAndGridInStep() throws Exception {
        // Records every grid event in order, "+name" for a change and "-name" for a removal, so
        // asserts can check both the exact list and the latest event.
        final List<String> grid = new ArrayList<>();
        AppModelNotifier.getInstance().addListener(new AppModelNotifier.Listener() {
            @Override
            public void onAppChanged(AppItemModel model) {
                grid.add("+" + model.pkgName);
            }

            @Override
            public void onAppRemoved(String packageName) {
                grid.add("-" + packageName);
            }
        });
        // mkdirs returns false when the directory already exists, so this assert also requires
        // that no user-0 data dir for com.android.vending is left over from before.
        File cache = new File(VirtualCore.get().getDataDir("com.android.vending", 0), "cache/old");
        assertTrue(cache.getParentFile().mkdirs() && cache.createNewFile());
        File apk = new File(app.getCacheDir(), "vending.apk");
        Files.write(apk.toPath(), Base64.getDecoder().decode(VENDING_APK));

        // The engine installs a copied APK: reported, Play Store cache cleared, on the grid.
        VirtualCore.get().installPackage(apk.getPath());
        idle();
        assertEquals("[+com.android.vending]", grid.toString());
        assertFalse(cache.exists());
        // The host removing its own copy leaves the copied APK in the space.
        hostBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.android.vending", false);
        assertTrue(VirtualCore.get().isAppInstalled("com.android.vending"));

        // A clone goes with its host package: out of the space and off the grid.
        LaunchEntryTest.hostPackage(app, "com.clone", true);
        InstalledAppsHelper.getInstance().recordLaunch("com.clone", "test");
        hostBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.clone", false);
        // Index 1 because index 0 holds the +com.android.vending event from the install above.
        assertEquals("+com.clone", grid.get(1));
        // A host update while the engine update is due runs that update.
        hostBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.clone", true);
        assertTrue(AppSettings.isAppVersionLatest());
        hostBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.clone", false);
        assertFalse(VirtualCore.get().isAppInstalled("com.clone"));
        assertFalse(InstalledAppsHelper.getInstance().isInstalled("com.clone"));
        // The last entry, not a fixed index, since the update broadcast before it may have added
        // grid events of its own.
        assertEquals("-com.clone", grid.get(grid.size() - 1));

        // Any removal from the space drops the package from the blocklist.
        assertTrue(AppBlocklist.getInstance().contains("com.google.android.gms"));
        send(new Intent(VirtualCore.ACTION_PACKAGE_REMOVED, Uri.parse("package://com.google.android.gms")));
        assertFalse(AppBlocklist.getInstance().contains("com.google.android.gms"));

        String requests = "";
        // Polls for up to 100 rounds of 50 ms (5 s) and stops once the uninstall report appears,
        // because reports go out off the main thread and can lag behind the broadcasts.
        for (int i = 0; i < 100 && !requests.contains("vapp sys uninstall com.clone"); i++) {
            Thread.sleep(50);
            requests = backend.requests();
        }
        assertTrue(requests, requests.contains("vapp install com.android.vending user 0 version 0"));
        assertTrue(requests, requests.contains("vapp sys uninstall com.clone user 0 version 0"));
    }

    @Test
    public void daemonReceiverStartsTheKeepAliveServices() throws Exception {
        // Robolectric delivers no broadcast to manifest receivers: the one the manifest names gets it.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The first receiver the manifest registers for BOOT_COMPLETED is built by reflection
        // through its no-argument constructor and called directly.
        ResolveInfo found = app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0);
        ((BroadcastReceiver) Class.forName(found.activityInfo.name).newInstance()).onReceive(app, boot);
        // getNextStartedService drains the start queue in order: SuperBoostService first, with the
        // reason "receiver_for_" plus the action, then MainProcessPullAliveService.
        Intent boost = shadowOf(app).getNextStartedService();
        assertEquals(SuperBoostService.class.getName(), boost.getComponent().getClassName());
        assertEquals("receiver_for_" + Intent.ACTION_BOOT_COMPLETED, boost.getStringExtra(SuperBoostService.EXTRA_REASON));
        assertEquals(MainProcessPullAliveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Calls the provider method "transact_event" with a command code, the package, and a market
     * details Intent for that package.
     */
    private void transact(int cmd, String pkg) {
        Bundle extras = new Bundle();
        extras.putInt("transact_event_cmd", cmd);
        extras.putString("transact_package", pkg);
        extras.putParcelable("transact_intent", new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        app.getContentResolver().call(Uri.parse("content://com.galretix.primebox.transact"), "transact_event", null, extras);
    }

    @Test
    public void transactProviderOpensTheDownloadScreen() throws Exception {
        // The plugin: always, without the package.
        transact(2, "com.android.chrome");
        // Command 2 starts DownAppActivity in plugin mode and drops the package extra even though
        // one was sent.
        Intent plugin = shadowOf(app).getNextStartedActivity();
        assertEquals(DownAppActivity.class.getName(), plugin.getComponent().getClassName());
        assertTrue(plugin.getBooleanExtra("transact_need_plugin", false));
        assertFalse(plugin.hasExtra("transact_package"));
        // A package: only once the Play Store of the host is in use.
        transact(1, "com.game");
        // null means the queue of started activities is empty: command 1 starts nothing while
        // com.android.vending has no recorded launch.
        assertNull(shadowOf(app).getNextStartedActivity());
        InstalledAppsHelper.getInstance().recordLaunch("com.android.vending", "test");
        transact(1, "com.game");
        // The default of true in getBooleanExtra makes a missing need_plugin extra fail this
        // check.
        Intent download = shadowOf(app).getNextStartedActivity();
        assertFalse(download.getBooleanExtra("transact_need_plugin", true));
        assertEquals("com.game", download.getStringExtra("transact_package"));

        // Its screen sends the package to the market.
        DownAppActivity screen = Robolectric.buildActivity(DownAppActivity.class, download).setup().get();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("market://details?id=com.game", shadowOf(app).getNextStartedActivity().getDataString());
        idle();
        assertTrue(screen.isFinishing());
    }
}
