/*
 * Watches a web view's navigation to decide whether a link reaches an app URL for the expected
 * package. Page-start, page-finish and String-based URL-override events each test the URL with
 * AppUrlChecker.isAppUrl. The first match sets mUrlValid and reports onUrlChecked(url, true), and
 * later matches are ignored. A finished page that AppUrlChecker.isLoadFailedUrl flags reports
 * onLoadFailed, but only while no match has been seen. setPkgName and setListener supply the state
 * these checks read, and clear resets all three fields.
 */
package com.galretix.primebox.data.appwall;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gspace.framework.util.log.Logger;

public class WebViewClientImpl extends WebViewClient {

    private static final String TAG = "AppWallManager";
    private static final String GOOGLE_PLAY_APP_SCHEMA = "market://details";
    private WebViewListener mListener;
    private String mPkgName;
    /**
     * Latch set on the first app-URL match and reset only by clear, so onUrlChecked fires at most
     * once per cycle and always with true.
     */
    private boolean mUrlValid;

    private void handleOverrideUrlLoading(String url) {
        Logger.debug(TAG, "handleOverrideUrlLoading url " + url);
        // Null or empty URLs are skipped before any check.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (AppUrlChecker.isAppUrl(url, mPkgName)) {
            if (!mUrlValid) {
                mUrlValid = true;
                if (mListener != null) {
                    mListener.onUrlChecked(url, true);
                }
            }
        }
    }

    public void clear() {
        mPkgName = null;
        mListener = null;
        mUrlValid = false;
    }


    @Override
    public void onPageFinished(WebView webView, String url) {
        Logger.debug(TAG, "onPageFinished " + url);
        if (AppUrlChecker.isAppUrl(url, mPkgName)) {
            if (!mUrlValid) {
                mUrlValid = true;
                if (mListener != null) {
                    mListener.onUrlChecked(url, true);
                }
            }
        } else if (AppUrlChecker.isLoadFailedUrl(url)) {
            if (!mUrlValid) {
                if (mListener != null) {
                    mListener.onLoadFailed();
                }
            }
        }
        // super runs after the check, so the listener hears about a match before default handling.
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Logger.debug(TAG, "onPageStarted " + url);
        // Checking at page start reports a redirect to the app URL without waiting for that page
        // to finish.
        if (AppUrlChecker.isAppUrl(url, mPkgName)) {
            if (!mUrlValid) {
                mUrlValid = true;
                if (mListener != null) {
                    mListener.onUrlChecked(url, true);
                }
            }
        }
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // This overload does no check of its own and returns super's result.
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        handleOverrideUrlLoading(url);
        // super's default result is false, so the web view keeps loading the URL itself after it
        // has been checked.
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError error) {
        // Errors are only logged here; failure is detected in onPageFinished through
        // isLoadFailedUrl.
        super.onReceivedError(webView, webResourceRequest, error);
        Logger.info(TAG, "onReceivedError " + webResourceRequest.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Logger.info(TAG, "onReceivedError:" + description + " failUrl = " + failingUrl);
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public void setListener(WebViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Both callbacks come from WebView callback methods, and onUrlChecked is only ever called with
     * valid set to true by this class.
     */
    public interface WebViewListener {

        void onLoadFailed();

        void onUrlChecked(String url, boolean valid);
    }
}
