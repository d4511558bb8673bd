/*
 * Robolectric tests for the two ways an app in the virtual space is started from outside the main
 * screen. One is a home-screen shortcut handled by ShortcutHandleActivity, whose intent carries a
 * serialized launch intent. The other is a proxy app's implicit intent handled by
 * ProxyAppTransferActivity, which names a proxy package, a real package and a version. hostPackage
 * registers fake packages with launcher activities in the shadow package manager and optionally
 * installs them into VirtualCore. nextStarted waits for launches that complete asynchronously.
 * Each test also covers the fallbacks: opening the main or splash screen, just finishing, or an
 * error dialog whose button finishes the screen.
 */
package com.galretix.primebox.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.galretix.primebox.R;
import com.galretix.primebox.account.ActivityTracker;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.ui.activity.SplashActivity;
import com.galretix.primebox.ui.proxyapp.ProxyAppTransferActivity;
import com.galretix.primebox.util.ShortcutHandleActivity;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.server.pm.PackageSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** A home-screen shortcut and a proxy app start an app of the space. */
@RunWith(RobolectricTestRunner.class)
public class LaunchEntryTest {
    /**
     * Each test runs in a fresh Robolectric application, so this field belongs to the current
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes the space copy that several tests install, so a test that expects "com.game" to
        // be absent from the space does not depend on test order.
        VirtualCore.get().uninstallPackage("com.game");
    }

    /** A package on the host with a launcher activity; inSpace: installed in the space too. */
    public static void hostPackage(Application app, String pkg, boolean inSpace, String... permissions) {
        // Builds the package with versionCode 1 and the label "App " plus the package name, which
        // the launch screens display.
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 1;
        pi.requestedPermissions = permissions;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = "App " + pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Adds a Main activity with a MAIN/LAUNCHER filter, so a launch intent for the package
        // resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        if (inSpace) {
            // Installs the host package into the space only when asked; proxy packages stay on the
            // host only.
            VirtualCore.get().installHostPackage(pkg);
        }
    }

    /** The next activity started, waiting up to 2 s. */
    private Intent nextStarted() throws InterruptedException {
        Intent started = null;
        // Sleeps 20 ms, then advances the main looper by 60 ms, for up to 100 rounds, and returns
        // null if nothing was started.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    private static Intent shortcut(String pkg) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // The launch intent is serialized with toUri(0) and stored under the "_VA_|_uri_" extra
        // that the shortcut screen reads.
        return new Intent(Intent.ACTION_VIEW).putExtra("_VA_|_uri_", launch.toUri(0));
    }

    private static Intent proxy(int version) {
        // A version of 0 makes the screen just close, as the last test shows.
        return new Intent("com.galretix.primebox.action.start.app")
                .putExtra("start_proxy_package_name", "com.proxy.game")
                .putExtra("start_real_package_name", "com.game")
                .putExtra("start_real_app_version", version);
    }

    @Test
    public void shortcutLaunchesTheAppAndCloses() throws Exception {
        hostPackage(app, "com.game", true);
        ActivityTracker.getInstance().markResumed();
        // The enter count is read first, so the check below depends only on this launch adding
        // one.
        int launches = AppSettings.getEnterAppCount();
        Activity activity = Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut("com.game")).setup().get();

        assertEquals("com.game", nextStarted().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
        assertEquals(launches + 1, AppSettings.getEnterAppCount());

        // The host has a newer version than the space's copy: it is installed, then launched.
        File apk = new File(app.getCacheDir(), "vending.apk");
        Files.write(apk.toPath(), Base64.getDecoder().decode(SystemEntryTest.VENDING_APK));
        PackageSetting old = VirtualCore.get().installPackage(apk.getPath());
        // Idles the looper so that work queued by the install runs before the host package
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        hostPackage(app, "com.android.vending", false);
        // The host version 4 is newer than the space's copy, and sourceDir points at the same APK,
        // so the shortcut reinstalls from that file before launching.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.android.vending").versionCode = 4;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.android.vending").applicationInfo.sourceDir = apk.getPath();
        activity = Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut("com.android.vending")).setup().get();

        assertEquals("com.android.vending", nextStarted().getComponent().getPackageName());
        // A different PackageSetting object shows that the package was reinstalled.
        assertNotSame(old, VirtualCore.get().getPackageSetting("com.android.vending"));
        assertEquals("Starting App com.android.vending…", ((TextView) activity.findViewById(R.id.tv_open_text)).getText().toString());
        // Removed here because tearDown only uninstalls "com.game".
        VirtualCore.get().uninstallPackage("com.android.vending");
    }

    @Test
    public void badShortcutGoesToMainScreenOrCloses() throws Exception {
        ActivityTracker.getInstance().markResumed();
        // The app is no longer in the space: the main screen opens instead.
        Activity gone = Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut("com.game")).setup().get();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.galretix.primebox.ui.activity.main.MainActivity", main.getComponent().getClassName());
        assertEquals("main_from_shortcut", main.getStringExtra("main_from"));
        assertTrue(gone.isFinishing());
        // No shortcut URI: it just closes.
        Activity empty = Robolectric.buildActivity(ShortcutHandleActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void proxyAppStartsTheRealAppAndCloses() throws Exception {
        // Without this call the screen sends the user to SplashActivity first, as the next test
        // shows.
        AppSettings.enableFirstOpenShowGuide();
        hostPackage(app, "com.proxy.game", false);
        hostPackage(app, "com.game", true);
        Intent intent = proxy(1);
        // A proxy's implicit intent reaches the screen.
        assertEquals(ProxyAppTransferActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(ProxyAppTransferActivity.class, intent).setup().get();

        // The text names the proxy package, while the app actually started is the real one.
        assertEquals("Starting App com.proxy.game…",
                ((TextView) activity.findViewById(R.id.tv_open_text)).getText().toString());
        assertEquals("com.game", nextStarted().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badProxyIntentClosesOrGoesToSplash() throws Exception {
        hostPackage(app, "com.game", true);
        // The user agreement was never accepted: the app's own start screen comes first.
        Activity first = Robolectric.buildActivity(ProxyAppTransferActivity.class, proxy(1)).setup().get();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(ProxyAppTransferActivity.FROM_PROXY_APP, splash.getStringExtra("main_from"));
        assertTrue(first.isFinishing());
        // No version: it just closes.
        AppSettings.enableFirstOpenShowGuide();
        // Called again because the first launch above sent the user to the splash screen without
        // it.
        Activity noVersion = Robolectric.buildActivity(ProxyAppTransferActivity.class, proxy(0)).setup().get();
        assertTrue(noVersion.isFinishing());
        // nextStarted waits its full time and returns null, because nothing was started.
        assertNull(nextStarted());
        // The real app can't be installed in the space: closing the message closes the screen.
        VirtualCore.get().uninstallPackage("com.game");
        Activity failed = Robolectric.buildActivity(ProxyAppTransferActivity.class, proxy(1)).setup().get();
        // The install failure is reported asynchronously, so the loop idles the looper for up to
        // 100 rounds until an AlertDialog appears.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());
    }
}
