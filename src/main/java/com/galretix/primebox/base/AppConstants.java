/*
 * Fixed build values, plus small locale and server lookups used across the app.
 */
package com.galretix.primebox.base;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Build-wide constants of the app.
 */
public class AppConstants {
    public static final String VERSION_NAME = "2.3.1";
    public static final String CHANNEL = "official";
    public static final String AREA = "guoji";
    /**
     * Read once when the class loads, so a later locale change is not reflected here, unlike
     * isRtl, which checks on each call.
     */
    public static final String LANG = Locale.getDefault().getLanguage();
    public static final String MY_APP_INFO = "primebox_" + VERSION_NAME;

    /** The backend's base address; the system property primebox.server points it elsewhere. */
    public static String serverUrl() {
        // The property is read on every call, so it can be set at run time before requests are
        // built.
        return System.getProperty("primebox.server", "http://api.vendor.example");
    }

    public static class Storage {
        public static final String CRASH_DIR = "primebox/crash";
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isAccountFeatureEnabled() {
        return true;
    }
}
