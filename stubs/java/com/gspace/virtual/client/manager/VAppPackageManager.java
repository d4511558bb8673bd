// Stand-in for the app-virtualisation engine's app package manager: where a package in the space runs from.
package com.gspace.virtual.client.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.server.pm.PackageSetting;

public final class VAppPackageManager {
    private static final VAppPackageManager INSTANCE = new VAppPackageManager();

    private VAppPackageManager() {
    }

    public static VAppPackageManager getInstance() {
        return INSTANCE;
    }

    /**
     * The APK path of a package in the space, or null when it is not there. For a host package the
     * host's current sourceDir (it moves on host updates). userId and flags are not used.
     */
    public String getApkPath(String packageName, int userId, int flags) {
        PackageSetting ps = VirtualCore.get().getPackageSetting(packageName);
        if (ps == null) {
            return null;
        }
        Context context = VirtualCore.get().getContext();
        if (ps.installMode == PackageSetting.MODE_HOST_APK && context != null) {
            try {
                return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                return ps.apkPath;
            }
        }
        return ps.apkPath;
    }
}
