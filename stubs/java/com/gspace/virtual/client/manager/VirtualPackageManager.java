// Stand-in for the app-virtualisation engine's package manager: PackageInfo/ApplicationInfo of packages in the space.
package com.gspace.virtual.client.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.server.pm.PackageSetting;

public final class VirtualPackageManager {
    private static final VirtualPackageManager INSTANCE = new VirtualPackageManager();

    private VirtualPackageManager() {
    }

    public static VirtualPackageManager get() {
        return INSTANCE;
    }

    /**
     * The PackageInfo of a package in the space, or null. A copied APK is parsed with
     * getPackageArchiveInfo (its applicationInfo points at the copy); a host package is read from
     * the host. The user id is not used: there is one user.
     */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        PackageSetting ps = VirtualCore.get().getPackageSetting(packageName);
        Context context = VirtualCore.get().getContext();
        if (ps == null || context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (ps.installMode == PackageSetting.MODE_HOST_APK) {
            try {
                return pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        PackageInfo pi = pm.getPackageArchiveInfo(ps.apkPath, flags);
        if (pi != null && pi.applicationInfo != null) {
            pi.applicationInfo.sourceDir = ps.apkPath;
            pi.applicationInfo.publicSourceDir = ps.apkPath;
        }
        return pi;
    }

    /** The ApplicationInfo of a package in the space, or null. */
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        PackageInfo pi = getPackageInfo(packageName, flags, userId);
        return pi == null ? null : pi.applicationInfo;
    }
}
