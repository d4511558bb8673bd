/*
 * Shows one page from the URL extra under the title extra. createIntent packs both values;
 * onCreate reads them back, wires the back arrow to finish and loads the page with JavaScript
 * enabled. onBackPressed walks the WebView's own history first and leaves the screen only when
 * there is nothing left to go back to.
 */
package com.galretix.primebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;

/**
 * Shows one web page, given by URL, under its title; links open inside the page.
 */
public class WebActivity extends BaseActivity {

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";

    /**
     * Kept as a field because onBackPressed needs it after onCreate.
     */
    private WebView webView;

    public static Intent createIntent(String url, String title) {
        Intent intent = new Intent(GSpaceApplication.getAppContext(), WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links inside this WebView rather than handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // With history, e.g. after following two links, the first two back presses step back
        // through pages and only the third closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
