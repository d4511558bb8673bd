/*
 * Answers package questions around the space from three sources: a preference string set of
 * packages opened through their host copies, the engine's package records and managers, and the
 * host PackageManager. Reads take no lock, while the two writers of the set are synchronized so
 * that their read-add-write steps cannot interleave. installApk runs the engine install on a
 * background task and posts the outcome to the main thread.
 */
package com.galretix.primebox.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.client.manager.VAppPackageManager;
import com.gspace.virtual.client.manager.VirtualPackageManager;
import com.gspace.virtual.server.pm.PackageSetting;
import com.galretix.primebox.manager.app.AppBlocklist;
import com.galretix.primebox.util.pref.PrefHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The apps around the space: installs into it, the Google packages in it, and the packages whose
 * own copy on the host the user opened instead (recorded by recordLaunch, dropped when the host
 * removes them).
 */
public class InstalledAppsHelper {
    private static final String FILE = "installed_apps";
    private static final String KEY_HOST_LAUNCHED = "host_launched";
    /**
     * isAppInstalled considers only these three packages; any other package gives false even when
     * it is in the space.
     */
    private static final List<String> GOOGLE_PACKAGES = Arrays.asList(
            "com.android.vending", "com.google.android.gms", "com.google.android.gsf");
    private static final InstalledAppsHelper INSTANCE = new InstalledAppsHelper();

    public interface InstallCallback {
        void onSuccess();

        void onFailure();
    }

    public static InstalledAppsHelper getInstance() {
        return INSTANCE;
    }

    /** True when the package is recorded as opened through its own copy on the host. */
    public boolean isInstalled(String packageName) {
        // This read is not synchronized, so it can run alongside a write from recordLaunch.
        return PrefHelper.getSet(FILE, KEY_HOST_LAUNCHED).contains(packageName);
    }

    /** Records that the app was opened through its copy on the host. */
    public synchronized void recordLaunch(String packageName, String source) {
        // The set is read, changed and written back under this object's lock, so two launches
        // recorded at once both survive.
        Set<String> set = PrefHelper.getSet(FILE, KEY_HOST_LAUNCHED);
        set.add(packageName);
        PrefHelper.putSet(FILE, KEY_HOST_LAUNCHED, set);
        Logger.d("InstalledAppsHelper", "host launch " + packageName + " from " + source);
    }

    /** The host removed the package: its record goes. */
    public synchronized void onAppUninstalled(String packageName) {
        Set<String> set = PrefHelper.getSet(FILE, KEY_HOST_LAUNCHED);
        // The set is written back only when the package was actually in it.
        if (set.remove(packageName)) {
            PrefHelper.putSet(FILE, KEY_HOST_LAUNCHED, set);
        }
    }

    /** True for a Google package (Play Store, services, framework) installed in the space. */
    public boolean isAppInstalled(String packageName) {
        return GOOGLE_PACKAGES.contains(packageName) && VirtualCore.get().isAppInstalled(packageName);
    }

    /** True when the package is in the space and the APK it runs from is there. */
    public boolean isAppAvailable(String packageName) {
        String apk = VAppPackageManager.getInstance().getApkPath(packageName, 0, 0);
        // An empty path, or a path that is no longer a regular file (for example, an APK deleted
        // from disk), gives false.
        return !TextUtils.isEmpty(apk) && new File(apk).isFile();
    }

    /** True for a package in the space that the grid hides. */
    public boolean isHidden(String packageName) {
        return AppBlocklist.getInstance().contains(packageName);
    }

    /** True when the host has a newer version of a package in the space than the space runs. */
    public boolean needsUpdate(String packageName) {
        Context context = AppContextHolder.getContext();
        PackageSetting ps = VirtualCore.get().getPackageSetting(packageName);
        // Only packages installed in MODE_COPY_APK mode are compared; any other mode, or a missing
        // context or setting, gives false.
        if (context == null || ps == null || ps.installMode != PackageSetting.MODE_COPY_APK) {
            return false;
        }
        PackageInfo inSpace = VirtualPackageManager.get().getPackageInfo(packageName, 0, 0);
        try {
            // For example, host versionCode 120 against 110 in the space gives true, and equal
            // versions give false. A host without the package throws NameNotFoundException, which
            // gives false.
            PackageInfo onHost = context.getPackageManager().getPackageInfo(packageName, 0);
            return inSpace != null && onHost.versionCode > inSpace.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void installApk(String apkPath, InstallCallback callback) {
        // This overload passes update = false.
        installApk(apkPath, false, callback);
    }

    /**
     * Installs the APK in the space off the main thread; the callback runs on the main thread.
     * update: the APK replaces a version already in the space.
     */
    public void installApk(final String apkPath, final boolean update, final InstallCallback callback) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; a null PackageSetting is treated as a failed install.
                final PackageSetting ps = VirtualCore.get().installPackage(apkPath);
                // update changes only this log text.
                Logger.d("InstalledAppsHelper", (update ? "update " : "install ") + apkPath + " -> " + ps);
                // Without a callback the install still runs, but nothing is posted.
                if (callback == null) {
                    return;
                }
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ps != null) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }
}
