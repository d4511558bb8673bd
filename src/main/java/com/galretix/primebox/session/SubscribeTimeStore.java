/*
 * Keeps one timestamp in preferences; getLastShowTime returns 0 until a time is saved, so 0 can be
 * read as never shown.
 */
package com.galretix.primebox.session;

import com.galretix.primebox.util.pref.PrefHelper;

/**
 * When the subscribe guide for redeem-code users was last shown.
 */
public final class SubscribeTimeStore {
    private static final String KEY_LAST_SHOW_TIME = "key_code_sub_guide_last_show_time";

    private SubscribeTimeStore() {
    }

    public static long getLastShowTime() {
        return PrefHelper.getLong(KEY_LAST_SHOW_TIME, 0L);
    }

    public static void setLastShowTime(long time) {
        PrefHelper.putLong(KEY_LAST_SHOW_TIME, time);
    }
}
