/*
 * Static helpers for following app-wall links. isAppUrl recognises store details links, optionally
 * for one package, and isLoadFailedUrl recognises a WebView's failed or blank page. openApp and
 * openGooglePlay send a link to the store app when it is installed, and otherwise to any handler
 * of the link.
 */
package com.galretix.primebox.data.appwall;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.PackageUtils;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.util.AppLauncher;

/**
 * Tells the pages an app-wall link passes through apart (store link for the package, failed load)
 * and opens the store.
 */
public class AppUrlChecker {

    private static final String TAG = "AppWallManager";
    private static final String MARKET_DETAILS = "market://details";
    private static final String PLAY_DETAILS = "https://play.google.com/store/apps/details";
    private static final String FAILED_PAGE = "data:text/html,chromewebdata";
    private static final String BLANK_PAGE = "about:blank";

    /**
     * A store details link; with a package name, only one for that package.
     */
    public static boolean isAppUrl(String url, String pkgName) {
        // Both market: and web store details links count; anything else, including null or empty,
        // is not an app link.
        if (TextUtils.isEmpty(url) || !(url.startsWith(MARKET_DETAILS) || url.startsWith(PLAY_DETAILS))) {
            return false;
        }
        // Example: with pkgName "com.a", a link containing "?id=com.a" matches; with no package
        // name, any details link matches.
        return TextUtils.isEmpty(pkgName) || url.contains("id=" + pkgName);
    }

    /**
     * The page a WebView shows when a load fails.
     */
    public static boolean isLoadFailedUrl(String url) {
        // about:blank is also treated as failed, so a page that never got content counts as a
        // failed load.
        return url != null && (url.startsWith(FAILED_PAGE) || url.equals(BLANK_PAGE));
    }

    /**
     * Opens the store app on the link; the link itself is given to the system when there is no
     * store app.
     */
    public static void openApp(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Pinning the store package sends the link straight to the store app; without it the
        // system picks any handler for the link.
        if (PackageUtils.isInstalled(AppLauncher.GOOGLE_PLAY_PACKAGE)) {
            intent.setPackage(AppLauncher.GOOGLE_PLAY_PACKAGE);
        }
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppContextHolder.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A link no app can open is only logged; the caller gets no signal.
            Logger.w(TAG, "cannot open " + url, e);
        }
    }

    /**
     * Opens the store page of the package, in the store app when there is one, otherwise on the web.
     */
    public static void openGooglePlay(String pkgName) {
        if (PackageUtils.isInstalled(AppLauncher.GOOGLE_PLAY_PACKAGE)) {
            // The market: scheme is used only when the store app is present; otherwise the https
            // link can still open elsewhere.
            openApp(MARKET_DETAILS + "?id=" + pkgName);
        } else {
            openApp(PLAY_DETAILS + "?id=" + pkgName);
        }
    }
}
