/*
 * Funnels every usage event into one log line of the form category|action|value through a single
 * shared instance. The no-value overload passes an empty value.
 */
package com.galretix.primebox.util.analytics;

import android.text.TextUtils;

import com.gspace.framework.util.log.Logger;

/**
 * The app's usage events: a category, an action and an optional value, written to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void track(String category, String action, boolean immediately) {
        track(category, action, "", immediately);
    }

    public void track(String category, String action, String[] values, boolean immediately) {
        // e.g. {"pkg", "1"} becomes "pkg,1"; a null array becomes an empty value.
        track(category, action, values == null ? "" : TextUtils.join(",", values), immediately);
    }

    public void track(String category, String action, String value, boolean immediately) {
        Logger.info(TAG, category + "|" + action + "|" + value);
    }
}
