/*
 * Two debouncers on the elapsed-real-time clock: a static one shared by all callers, and one per
 * instance with an interval the caller chooses.
 */
package com.galretix.primebox.util;

import android.os.SystemClock;

/**
 * Drops repeated clicks: isFastClick for any click of the app (500 ms), check for this guard's
 * own window.
 */
public class ClickGuard {
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Starts 500 ms in the past, so even a first call right after boot is not reported fast.
     */
    private static long lastFastClickTime = -FAST_CLICK_INTERVAL;
    /**
     * Half of Long.MIN_VALUE, so now minus it cannot overflow and the first check is never fast.
     */
    private long lastCheckTime = Long.MIN_VALUE / 2;

    /** True when the previous click came less than 500 ms ago. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastFastClickTime < FAST_CLICK_INTERVAL;
        // Every call moves the mark, fast or not, so steady taps 400 ms apart keep being reported
        // fast.
        lastFastClickTime = now;
        return fast;
    }

    /** True when this guard's previous click came less than intervalMs ago. */
    public boolean check(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastCheckTime < intervalMs;
        lastCheckTime = now;
        return fast;
    }
}
