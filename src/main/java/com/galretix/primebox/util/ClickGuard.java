package com.galretix.primebox.util;

import android.os.SystemClock;

/**
 * Drops clicks that follow the previous one too closely: isFastClick over the whole app,
 * check(ms) per instance.
 */
public class ClickGuard {
    private static final long FAST_CLICK_INTERVAL = 500L;
    private static long lastGlobalClick;
    private long lastClick;

    /** True when the previous click anywhere in the app was less than 500 ms ago. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastGlobalClick != 0 && now - lastGlobalClick < FAST_CLICK_INTERVAL;
        lastGlobalClick = now;
        return fast;
    }

    /** True when this guard's previous click was less than intervalMs ago. */
    public boolean check(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < intervalMs;
        lastClick = now;
        return fast;
    }
}
