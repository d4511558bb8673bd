/*
 * Turns a millisecond time into its calendar day as text.
 */
package com.galretix.primebox.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for the screens.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /** The day of this time in milliseconds, as yyyy-MM-dd in the local time zone. */
    public static String formatDate(long time) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
