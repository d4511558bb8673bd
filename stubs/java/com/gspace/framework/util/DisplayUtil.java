// Replacement for the maker's utility library: dp to pixel conversion.
package com.gspace.framework.util;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** Converts dp to whole pixels, rounded, for the context's display density. */
    public static int dp(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
