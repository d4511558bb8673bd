/*
 * Tries a market: view intent first and falls back to the Play Store web URL when no activity
 * handles it; if neither opens, the call does nothing. The one-argument form uses the application
 * context from AppContextHolder.
 */
package com.galretix.primebox.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gspace.framework.util.AppContextHolder;

/**
 * Opens an app's page in the device's app market, or on the Play Store website when no market
 * handles market: links.
 */
public class MarketUtil {
    public static void openMarket(String packageName) {
        openMarket(AppContextHolder.getContext(), packageName);
    }

    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK is needed because the context may be the application context, which cannot
        // start an activity inside an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
                // no browser either
            }
        }
    }
}
