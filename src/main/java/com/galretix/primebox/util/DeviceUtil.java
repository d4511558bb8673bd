/*
 * Answers screen-class, orientation, display-cutout and battery-optimisation questions from the
 * Android configuration and system services. isTablet and isCompact read a smallest width cached
 * in a static field. init fills that field, and it runs from setupScreen, from prepareWindow or
 * from the first isTablet or isCompact call. The cached width stays until init runs again, so a
 * later configuration change is seen only after one of those calls.
 */
package com.galretix.primebox.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

/**
 * The device's screen class (tablet, compact, landscape), notch and power settings.
 */
public class DeviceUtil {
    /**
     * -1 means not yet read; a real smallestScreenWidthDp is zero or more, so the sign check in
     * isTablet and isCompact tells the two apart.
     */
    private static int smallestWidthDp = -1;

    /** Reads the screen's smallest width, which isTablet and isCompact go by. */
    public static void init(Context context) {
        smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static void setupScreen(Activity activity) {
        init(activity);
    }

    public static void prepareWindow(Activity activity) {
        init(activity);
    }

    public static boolean isTablet(Context context) {
        if (smallestWidthDp < 0) {
            init(context);
        }
        // 600dp and wider counts as a tablet; e.g. a 411dp phone gives false and an 800dp tablet
        // gives true.
        return smallestWidthDp >= 600;
    }

    public static boolean isCompact(Context context) {
        if (smallestWidthDp < 0) {
            init(context);
        }
        // Below 360dp is compact, so widths from 360 to 599 are neither compact nor tablet.
        return smallestWidthDp < 360;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean hasNotch(Activity activity) {
        // getRootWindowInsets is null while the decor view is not attached, so a call before the
        // window is shown returns false. The API-level check comes first because getDisplayCutout
        // exists only from Android 9 (P).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity.getWindow().getDecorView().getRootWindowInsets() != null
                && activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
    }

    /** Lets the content reach into the notch's short edges. */
    public static void adjustNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    public static boolean isAndroidR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Battery optimisation exists from Android 6. */
    public static boolean isBatteryCheckRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
