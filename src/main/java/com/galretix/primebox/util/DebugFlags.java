package com.galretix.primebox.util;

import android.content.pm.ApplicationInfo;

import com.gspace.framework.util.AppContextHolder;

/**
 * Whether this is a debuggable build, and whether it runs in test mode (system property
 * primebox.test set to true).
 */
public class DebugFlags {
    public static boolean isDebug() {
        return AppContextHolder.getContext() != null
                && (AppContextHolder.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTestMode() {
        return Boolean.getBoolean("primebox.test");
    }
}
