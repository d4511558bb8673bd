/*
 * Two static checks, evaluated again on every call.
 */
package com.galretix.primebox.util;

import android.content.pm.ApplicationInfo;

import com.galretix.primebox.GSpaceApplication;

/**
 * Whether this is a debug build, or a run in test mode (system property primebox.testMode).
 */
public class DebugFlags {
    public static boolean isDebug() {
        // Reads FLAG_DEBUGGABLE from the app's own application info.
        return (GSpaceApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTestMode() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        return Boolean.getBoolean("primebox.testMode");
    }
}
