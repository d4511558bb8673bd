// Replacement for the maker's utility library: whether a package is installed on the host.
package com.gspace.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {
    private PackageUtils() {
    }

    /** True when the package is installed on the host device (not in the virtual space). */
    public static boolean isInstalled(String packageName) {
        Context context = AppContextHolder.getContext();
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
