/*
 * Robolectric tests for two update paths. The first stores update JSON in AppSettings and follows
 * ProxyStorage's decisions: whether the dialog is due, the once-a-day marker, forced updates,
 * whether the APK must be downloaded or a cached file can be installed, and the installer intent
 * whose content URI is served under INSTALL_AUTHORITY. The second installs a host package into
 * VirtualCore so that VAppUpdateHelper reports an engine update is needed. It then registers a
 * listener and runs the main looper until onUpdateEnd arrives, and checks that a second
 * registration only reports the end.
 */
package com.galretix.primebox.side;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.gspace.virtual.client.core.VirtualCore;
import android.app.Application;
import com.galretix.primebox.core.update.ProxyStorage;
import com.galretix.primebox.core.update.UpdateInfo;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.event.bus.CachePaths;
import com.galretix.primebox.manager.VAppUpdateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** The self-update: stored info decides the dialog; the downloaded APK goes to the installer. */
    @Test
    public void selfUpdateDueShownOnceADayAndInstalled() throws Exception {
        // CachePaths keeps the update folder of an earlier test's app while it exists.
        java.lang.reflect.Field updateDir = CachePaths.class.getDeclaredField("updateDir");
        // setAccessible lets the field be written whatever its access; setting it to null drops
        // the folder kept from earlier, so the path is resolved for this test's application.
        updateDir.setAccessible(true);
        updateDir.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1/dl?file=primebox-51.apk";
        // content is itself JSON keyed by language, hence the escaped quotes; getUpdateContent
        // returns the "en" text here.
        AppSettings.setUpdateData("{\"versionCode\":51,\"downloadUrl\":\"" + url
                + "\",\"content\":\"{\\\"en\\\":\\\"Faster\\\"}\"}");
        UpdateInfo info = ProxyStorage.loadUpdateInfo();
        // Version 51 is newer than the installed 50, and nothing has been shown yet, so the dialog
        // is due.
        assertTrue(ProxyStorage.shouldShowUpdate(info, false));
        assertEquals("Faster", ProxyStorage.getUpdateContent(info.content));
        ProxyStorage.markUpdateShown();
        // After markUpdateShown the dialog is not shown again, yet the update is still allowed.
        assertFalse(ProxyStorage.shouldShowUpdate(info, false));
        assertTrue(ProxyStorage.isUpdateAllowed(info, true));
        info.forceUpdate = true;
        // forceUpdate overrides the once-a-day limit.
        assertTrue(ProxyStorage.shouldShowUpdate(info, false));

        assertTrue(ProxyStorage.shouldDownloadApk(info, true));
        File apk = new File(ProxyStorage.getUpdateFilePath(info.downloadUrl));
        // The file name comes from the file= query parameter of the download URL.
        assertEquals("primebox-51.apk", apk.getName());
        Files.write(apk.toPath(), new byte[]{1});
        // Once a file exists at that path, no download is needed and the cached APK can be
        // installed.
        assertFalse(ProxyStorage.shouldDownloadApk(info, true));
        assertTrue(ProxyStorage.canInstallCachedApk(info, true));
        ProxyStorage.installApk(app, apk.getPath());
        // The installer intent carries the APK MIME type and a content URI under
        // INSTALL_AUTHORITY; reading that URI through the resolver returns the byte that was
        // written.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(ProxyStorage.INSTALL_AUTHORITY, installer.getData().getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(new byte[]{1}, in.readAllBytes());
        }

        // The installed version (50) is not older: nothing is due.
        AppSettings.setUpdateData("{\"versionCode\":50,\"downloadUrl\":\"" + url + "\"}");
        assertFalse(ProxyStorage.isUpdateAllowed(ProxyStorage.loadUpdateInfo(), true));
        AppSettings.setUpdateData("");
        // With empty update data, no dialog is due.
        assertFalse(ProxyStorage.shouldShowUpdate(ProxyStorage.loadUpdateInfo(), false));
    }

    /** The engine update: a listener hears it run and end, once per app version. */
    @Test
    public void engineUpdateRunsOnceAndTellsListeners() throws Exception {
        PackageInfo host = new PackageInfo();
        host.packageName = "com.example.chat";
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = host.packageName;
        // The source path is only a value in the PackageInfo; no file is written there.
        host.applicationInfo.sourceDir = "/data/app/chat.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(host);
        // With the package installed in the space, isVappUpdateNeeded reports true.
        VirtualCore.get().installHostPackage(host.packageName);
        try {
            VAppUpdateHelper helper = VAppUpdateHelper.getInstance();
            assertTrue(helper.isVappUpdateNeeded());
            final List<String> calls = new ArrayList<>();
            VAppUpdateHelper.VappUpdateListener listener = new VAppUpdateHelper.VappUpdateListener() {
                @Override public int getCode() { return 101; }
                @Override public void onUpdating() { calls.add("updating"); }
                @Override public void onUpdateEnd() { calls.add("end"); }
            };
            helper.register(listener, false);
            // Callbacks arrive through the main looper, which Robolectric runs only when idled.
            // The loop idles it and sleeps 10 ms, for up to 200 rounds, until "end" is seen.
            for (int i = 0; i < 200 && !calls.contains("end"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("[updating, end]", calls.toString());
            // A finished run marks the app version as latest, so no update is needed afterwards.
            assertTrue(AppSettings.isAppVersionLatest());
            assertFalse(helper.isVappUpdateNeeded());

            calls.clear();
            // Registering again does not start a second run; the listener hears only onUpdateEnd.
            helper.register(listener, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[end]", calls.toString());
        } finally {
            VirtualCore.get().uninstallPackage(host.packageName);
        }
    }
}
