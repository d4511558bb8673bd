/*
 * Resolves an offer link by loading it in an invisible web view attached to the activity's content
 * frame, then acts on the listener's verdict. A valid app URL is opened with
 * AppUrlChecker.openApp. Otherwise Google Play is opened by package name. A load failure shows a
 * toast and the optional placeholder instead. Each listener callback detaches and destroys the web
 * view, so every check creates and disposes of exactly one view.
 */
package com.galretix.primebox.data.appwall;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.R;
import com.galretix.primebox.ui.widget.placeholder.state.PlaceholderTarget;
import com.galretix.primebox.ui.widget.placeholderview.core.PlaceholderView;
import com.galretix.primebox.util.ToastUtil;

public class AppUrlLoader {

    /**
     * Same tag as WebViewClientImpl and DeviceInfo, so logs from all three group under one name.
     */
    private static final String LOG_TAG = "AppWallManager";

    /**
     * check if app url given by appwall is valid, using a hidden web view
     */
    public static void checkAppUrl(Activity activity, String pkgName, String appUrl, PlaceholderView placeholderView) {
        // With no window or no content frame the method returns silently: nothing loads and no
        // callback or toast follows.
        final Window window = activity.getWindow();
        if (window != null) {
            final FrameLayout contentView = window.getDecorView().findViewById(android.R.id.content);
            if (contentView == null) {
                return;
            }

            final LoadAppUrlWebView webView = new LoadAppUrlWebView(activity);
            // GONE keeps the web view out of sight and out of layout while it works through the
            // link.
            webView.setVisibility(View.GONE);
            webView.loadUrl(appUrl, pkgName, new WebViewClientImpl.WebViewListener() {
                @Override
                public void onLoadFailed() {
                    ToastUtil.show(GSpaceApplication.getInstance().getString(R.string.network_send_error));
                    if (placeholderView != null) {
                        // The placeholder is optional; when it is null, only the toast signals the
                        // failure.
                        placeholderView.show(PlaceholderTarget.class);
                    }
                    // Detaching before destroy matches the success path, so the view is released
                    // on both outcomes.
                    contentView.removeView(webView);
                    webView.destroy();
                }

                @Override
                public void onUrlChecked(String checkUrl, boolean urlValid) {
                    if (urlValid) {
                        Logger.info(LOG_TAG, "url " + checkUrl + " is valid app");
                        AppUrlChecker.openApp(checkUrl);
                    } else {
                        // The fallback uses the package name, not the checked URL.
                        AppUrlChecker.openGooglePlay(pkgName);
                        Logger.info(LOG_TAG, "url " + checkUrl + " is not valid", "通过包名跳转Google Play");
                    }
                    // The hidden view is detached and released once the check is done.
                    contentView.removeView(webView);
                    webView.destroy();
                }
            });


            // The view is attached last, after the load and listener are set up.
            contentView.addView(webView);
        }
    }

}
