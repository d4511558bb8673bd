/*
 * Robolectric tests of AppUrlLoader.checkAppUrl and WebViewClientImpl. checkAppUrl attaches a
 * WebView to the activity's content frame, and each test drives that view's client by hand with
 * page events. The tests check when it opens a store link, when it gives up with a toast, and when
 * it falls back to the store web page after a wait. The last test checks that the client reports a
 * matching link once until it is cleared.
 */
package com.galretix.primebox.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galretix.primebox.R;
import com.galretix.primebox.data.appwall.AppUrlLoader;
import com.galretix.primebox.data.appwall.WebViewClientImpl;
import com.galretix.primebox.ui.widget.placeholder.state.LoadingPlaceholder;
import com.galretix.primebox.ui.widget.placeholderview.core.PlaceholderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppUrlLoaderTest {
    private static final String APP_LINK = "market://details?id=com.demo.game";

    private Activity activity;
    private FrameLayout content;
    private ShadowApplication app;
    private PlaceholderView placeholder;

    @Before
    public void setUp() {
        // A plain Activity is enough, since the loader only needs its content frame to attach the
        // WebView to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // Put in the loading state so the tests can see whether the loader hides it.
        placeholder = new PlaceholderView(activity);
        placeholder.show(LoadingPlaceholder.class);
    }

    private WebView check() {
        AppUrlLoader.checkAppUrl(activity, "com.demo.game", "https://t.example/offer", placeholder);
        // The check must have attached its WebView as the last child of the content frame.
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    private static WebViewClientImpl client(WebView view) {
        return (WebViewClientImpl) shadowOf(view).getWebViewClient();
    }

    @Test
    public void appLinkOpensStoreAppOnce() {
        WebView view = check();
        // An ordinary redirect starts nothing. Only the market link for the package opens an
        // activity, and the view is then removed from the content frame.
        client(view).onPageStarted(view, "https://t.example/redirect", null);
        assertNull(app.getNextStartedActivity());
        client(view).onPageStarted(view, APP_LINK, null);
        assertEquals(APP_LINK, app.getNextStartedActivity().getDataString());
        assertEquals(-1, content.indexOfChild(view));
        // The later finish and 30 seconds of looper time start nothing more, so the store opens
        // once and no fallback runs.
        client(view).onPageFinished(view, APP_LINK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void failedLoadToastsAndHidesPlaceholder() {
        WebView view = check();
        // A finish on this data URL counts as a failed load: it shows network_send_error and hides
        // the placeholder without opening anything.
        client(view).onPageFinished(view, "data:text/html,chromewebdata");
        assertEquals(activity.getString(R.string.network_send_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, placeholder.getVisibility());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void deadEndOpensStorePage() {
        WebView view = check();
        // A page that finishes without an app link opens nothing at once; after 10 seconds of
        // looper time the Play Store web page for the package opens.
        client(view).onPageFinished(view, "https://t.example/landing");
        assertNull(app.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("https://play.google.com/store/apps/details?id=com.demo.game", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void clientReportsOnceUntilCleared() {
        WebViewClientImpl client = new WebViewClientImpl();
        final int[] reports = new int[1];
        WebViewClientImpl.WebViewListener listener = new WebViewClientImpl.WebViewListener() {
            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onUrlChecked(String url, boolean valid) {
                reports[0]++;
            }
        };
        WebView view = new WebView(activity);
        client.setPkgName("com.demo.game");
        client.setListener(listener);
        // The market link for another package is not reported, the matching one is, and the finish
        // after it adds no second report.
        client.onPageStarted(view, "market://details?id=com.other", null);
        client.onPageStarted(view, APP_LINK, null);
        client.onPageFinished(view, APP_LINK);
        assertEquals(1, reports[0]);
        // After clear the client needs its package and listener set again, and the next match,
        // here through shouldOverrideUrlLoading, is reported again.
        client.clear();
        client.setPkgName("com.demo.game");
        client.setListener(listener);
        client.shouldOverrideUrlLoading(view, APP_LINK);
        assertEquals(2, reports[0]);
    }
}
