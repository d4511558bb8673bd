/*
 * Sends one analytics event for each main-screen intent it is given, tagged with where the screen
 * was opened from.
 */
package com.galretix.primebox.report;

import android.content.Intent;
import android.text.TextUtils;

import com.galretix.primebox.util.analytics.Analytics;

/**
 * Reports where the main screen was opened from (the "main_from" extra: launcher, shortcut,
 * proxy app ...).
 */
public class ReportHelper {
    private static final ReportHelper INSTANCE = new ReportHelper();

    public static ReportHelper getInstance() {
        return INSTANCE;
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String from = intent.getStringExtra("main_from");
        // A missing or empty extra counts as a launcher open; a null intent sends nothing at all.
        Analytics.getInstance().track("main", "main_open", TextUtils.isEmpty(from) ? "launcher" : from, false);
    }
}
