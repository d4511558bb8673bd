// Replacement for the maker's utility library: facts about this app from the host PackageManager.
package com.gspace.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppUtils {
    private AppUtils() {
    }

    /** This app's versionName, or "" when it cannot be read. */
    public static String getVersionName() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
