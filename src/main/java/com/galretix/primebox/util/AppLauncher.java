/*
 * A static helper that prefers the package's launch intent. Otherwise it builds a store details
 * link, choosing the market scheme when the Play Store app is installed and the web page when it
 * is not.
 */
package com.galretix.primebox.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gspace.framework.util.PackageUtils;

/**
 * Opens a recommended app: launches it when it is installed, otherwise shows it in Google Play (the
 * store app, or its web page without one) with the source as install referrer.
 */
public class AppLauncher {

    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    public static void openApp(Context context, String packageName, String source) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            String store = PackageUtils.isInstalled(GOOGLE_PLAY_PACKAGE)
                    ? "market://details" : "https://play.google.com/store/apps/details";
            // The referrer value is encoded as a whole: source ads gives
            // referrer=utm_source%3Dads.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(store + "?id=" + packageName
                    + "&referrer=" + Uri.encode("utm_source=" + source)));
        }
        // NEW_TASK lets the activity be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
