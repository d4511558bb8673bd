// Replacement for the maker's utility library: elapsed whole days.
package com.gspace.framework.util;

public final class TimeUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private TimeUtils() {
    }

    /** Whole days (24 h periods) elapsed since the given epoch milliseconds; negative if in the future. */
    public static long daysSince(long timeMillis) {
        return (System.currentTimeMillis() - timeMillis) / DAY_MILLIS;
    }
}
