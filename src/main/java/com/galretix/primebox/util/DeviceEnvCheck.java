/*
 * Static checks of the device and the install. isSimulator matches build properties against
 * emulator patterns. isAbnormal compares the data folder path with the package name. isAppInvalid
 * combines that comparison with a lookup of this package, and counts a missing context as invalid.
 */
package com.galretix.primebox.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.gspace.framework.util.AppContextHolder;

/**
 * Checks of the environment the app runs in: an emulator, or this app itself running inside
 * another app's virtual space.
 */
public class DeviceEnvCheck {
    public static boolean isSimulator() {
        // Any single matching build property is enough.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * True when the app's data folder does not belong to its own package: the app was cloned into
     * another app's space.
     */
    public static boolean isAbnormal() {
        Context context = AppContextHolder.getContext();
        // A missing context counts as normal here but as invalid in isAppInvalid.
        return context != null && !context.getFilesDir().getAbsolutePath().contains(context.getPackageName());
    }

    /** True in an abnormal environment or when the host does not know this package. */
    public static boolean isAppInvalid() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return true;
        }
        if (isAbnormal()) {
            return true;
        }
        try {
            // Only whether the lookup throws matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
