// Replacement for the maker's utility library: network availability through ConnectivityManager.
package com.gspace.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    /** True when the active network is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        Context context = AppContextHolder.getContext();
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
