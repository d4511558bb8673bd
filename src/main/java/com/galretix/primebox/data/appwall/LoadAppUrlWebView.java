/*
 * A WebView that loads an app-wall link with script enabled and reports once through a single
 * listener. WebViewClientImpl spots the store link or a failed page, and a main-looper timeout
 * reports the link as not valid after 10 seconds. Whichever comes first cancels the other and
 * stops loading.
 */
package com.galretix.primebox.data.appwall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * A WebView that follows an app-wall link and reports once: the app link it reaches, a failed load,
 * or, when neither comes within CHECK_TIMEOUT_MS, the link as a dead end (not valid).
 */
public class LoadAppUrlWebView extends WebView {

    static final long CHECK_TIMEOUT_MS = 10000;

    private final WebViewClientImpl client = new WebViewClientImpl();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint("SetJavaScriptEnabled")
    public LoadAppUrlWebView(Context context) {
        super(context);
        // Tracking links often redirect from script.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(client);
    }

    /**
     * Each call installs a fresh wrapper listener and timeout, and gives the client the package
     * name to match the store link against.
     */
    public void loadUrl(final String url, String pkgName, final WebViewClientImpl.WebViewListener listener) {
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                client.clear();
                stopLoading();
                // The timeout reports the original url, not the page it reached, as not valid.
                listener.onUrlChecked(url, false);
            }
        };
        client.setPkgName(pkgName);
        client.setListener(new WebViewClientImpl.WebViewListener() {
            @Override
            public void onLoadFailed() {
                done();
                listener.onLoadFailed();
            }

            @Override
            public void onUrlChecked(String checkUrl, boolean valid) {
                // done() runs before the caller hears the result, so the timer can no longer fire
                // after a real result.
                done();
                listener.onUrlChecked(checkUrl, valid);
            }

            /** Later pages stay silent once the first report is out. */
            private void done() {
                handler.removeCallbacks(timeout);
                client.clear();
                stopLoading();
            }
        });
        // The timer starts before loading, so even a load that never calls back ends with a
        // report.
        handler.postDelayed(timeout, CHECK_TIMEOUT_MS);
        // Calls WebView's own one-argument loadUrl, not this overload.
        loadUrl(url);
    }
}
