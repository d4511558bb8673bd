// Replacement for the maker's utility library: logging through android.util.Log.
package com.gspace.framework.util.log;

import android.util.Log;

/**
 * Every call takes a tag and then message parts. With no parts the first argument is the message
 * and the tag is DEFAULT_TAG. Parts are joined with spaces; a Throwable part adds its stack trace.
 */
public final class Logger {
    public static final String DEFAULT_TAG = "GSpace";

    private Logger() {
    }

    public static void d(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object... msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void debug(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, Object... msg) {
        write(Log.WARN, tag, msg);
    }

    /** Plain log line, debug level. */
    public static void log(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    /** Error level with the throwable's stack trace. */
    public static void logError(String tag, Throwable t) {
        write(Log.ERROR, tag, new Object[]{t});
    }

    /** Error level with the throwable's stack trace. */
    public static void logThrowable(String tag, Throwable t) {
        write(Log.ERROR, tag, new Object[]{t});
    }

    private static void write(int priority, String tag, Object[] msg) {
        String realTag = tag;
        String text;
        if (msg == null || msg.length == 0) {
            realTag = DEFAULT_TAG;
            text = String.valueOf(tag);
        } else {
            StringBuilder sb = new StringBuilder();
            for (Object part : msg) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                if (part instanceof Throwable) {
                    sb.append(Log.getStackTraceString((Throwable) part));
                } else {
                    sb.append(part);
                }
            }
            text = sb.toString();
        }
        if (realTag == null) {
            realTag = DEFAULT_TAG;
        }
        Log.println(priority, realTag, text);
    }
}
