// Replacement for the maker's utility library: holds the application Context, set by the Application at start.
package com.gspace.framework.util;

import android.content.Context;

public final class AppContextHolder {
    private static volatile Context context;

    private AppContextHolder() {
    }

    /** Called by the Application in onCreate; the application context is kept. */
    public static void setContext(Context c) {
        if (c == null) {
            context = null;
            return;
        }
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
    }

    public static Context getContext() {
        return context;
    }
}
