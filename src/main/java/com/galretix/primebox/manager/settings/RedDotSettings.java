/*
 * Stores one preference flag for whether the sidebar's update red dots were seen; it reads false
 * until setRedDotShown(true) is called.
 */
package com.galretix.primebox.manager.settings;

import com.galretix.primebox.util.pref.PrefHelper;

/**
 * Whether the update red dots of the sidebar have been seen.
 */
public class RedDotSettings {
    private static final String KEY_RED_DOT_SHOWN = "key_update_red_dot_shown";

    public static boolean isRedDotShown() {
        return PrefHelper.getBoolean(KEY_RED_DOT_SHOWN, false);
    }

    public static void setRedDotShown(boolean shown) {
        PrefHelper.putBoolean(KEY_RED_DOT_SHOWN, shown);
    }
}
