/*
 * Renders an intent for logging as its toString text followed by a space-separated key=value for
 * each extra, or the text "null" for a null intent.
 */
package com.galretix.primebox.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * An intent as one line for the log: what Intent.toString shows, then each extra as key=value.
 */
public class IntentFormatter {
    public static String format(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // StringBuilder appends the value through String.valueOf, so a null extra shows as
                // key=null.
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }
}
