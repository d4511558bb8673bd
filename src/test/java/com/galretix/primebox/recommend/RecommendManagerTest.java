/*
 * Robolectric tests for the title-bar recommendation slot of RecommendManager. Each check saves a
 * JSON string as the POS_TITLE_BAR preference and reloads it as a RecommendItem. canShowTitleBar
 * is then checked against the switch flag, whether the icon file exists at its DownloadCache path,
 * and the user's VIP state. A second test calls openItem with each item type and inspects what
 * Robolectric records: started intents, the URL that WebActivity loads, or a LoadAppUrlWebView
 * added to the activity's content frame. Preferences, the VIP flag and cache files are static or
 * on disk, so the test returns the VIP flag to non-VIP before it ends.
 */
package com.galretix.primebox.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galretix.primebox.R;
import com.galretix.primebox.data.appwall.LoadAppUrlWebView;
import com.galretix.primebox.feature.download.manager.DownloadCache;
import com.galretix.primebox.recommend.ui.RecommendItem;
import com.galretix.primebox.recommend.ui.RecommendManager;
import com.galretix.primebox.ui.activity.WebActivity;
import com.galretix.primebox.vip.VipProductStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecommendManagerTest {

    /**
     * Round-trips the JSON through the preference store, so every assertion sees the item as
     * loadItem parses it, including the empty-string case.
     */
    private static RecommendItem store(String json) {
        RecommendManager.savePrefString(RecommendManager.POS_TITLE_BAR, json);
        return RecommendManager.loadItem(RecommendManager.POS_TITLE_BAR);
    }

    @Test
    public void iconShowsOnlyWhenSwitchedOnCachedAndAllowedForVip() throws Exception {
        String on = "{\"switch\":true,\"icon_url\":\"http://127.0.0.1/i.png\",\"placement\":\"pos_title_bar\"}";
        // The switch is on, but the icon is not yet cached, so the slot stays hidden.
        assertFalse(RecommendManager.canShowTitleBar(store(on)));
        // Writes a one-byte file at the path DownloadCache derives from the icon URL; only the
        // file's existence matters here.
        Files.write(new File(DownloadCache.getFilePath("http://127.0.0.1/i.png")).toPath(), new byte[]{1});
        assertTrue(RecommendManager.canShowTitleBar(store(on)));
        // "true" occurs once in the JSON, so this replace flips only the switch.
        assertFalse(RecommendManager.canShowTitleBar(store(on.replace("true", "false"))));
        assertFalse(RecommendManager.canShowTitleBar(store("")));

        // For a VIP user the slot stays hidden unless vip_show is true; replacing "}" inserts that
        // key just before the closing brace.
        VipProductStore.setUserVip(true);
        assertFalse(RecommendManager.canShowTitleBar(store(on)));
        assertTrue(RecommendManager.canShowTitleBar(store(on.replace("}", ",\"vip_show\":true}"))));
        // Restores the non-VIP state, because VipProductStore is shared by later tests.
        VipProductStore.setUserVip(false);

        // A replaced icon is deleted from the cache.
        RecommendManager.markForDelete(RecommendManager.POS_TITLE_BAR, "http://127.0.0.1/new.png");
        // Marking a new icon URL for the slot and then clearing pending files removes the cached
        // old icon. The loop polls every 20 ms for up to 5000 ms, so the test does not assume the
        // delete is done when clearPendingFiles returns.
        RecommendManager.clearPendingFiles();
        long end = System.currentTimeMillis() + 5000;
        while (RecommendManager.getIconFile(store(on)).exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(RecommendManager.getIconFile(store(on)).exists());
    }

    /**
     * Sets only the type, the link and the package; other fields keep their defaults.
     */
    private static RecommendItem item(int type, String jumpUrl, String pkg) {
        RecommendItem item = new RecommendItem();
        item.type = type;
        item.jumpUrl = jumpUrl;
        item.packageName = pkg;
        return item;
    }

    @Test
    public void openItemByType() {
        // setup() runs the activity through create, start and resume, so android.R.id.content
        // exists for the app-wall view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow application queues each started intent; getNextStartedActivity pops them in
        // order and returns null when the queue is empty.
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());

        RecommendManager.openItem(activity, item(RecommendManager.TYPE_APP, null, "com.demo.game"));
        Intent store = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // An app item with no link opens the store details page for the package, with a referrer
        // parameter whose value is not checked.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.demo.game&referrer="));

        RecommendManager.openItem(activity, item(RecommendManager.TYPE_BROWSER, "https://example.org/a", null));
        // A browser item passes the link unchanged as the intent data.
        assertEquals("https://example.org/a", app.getNextStartedActivity().getDataString());

        RecommendManager.openItem(activity, item(RecommendManager.TYPE_WEB, "https://example.org/b", null));
        Intent web = app.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The activity is built from the recorded intent, which shows that WebActivity reads the
        // URL from the intent and loads it into web_view.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("https://example.org/b", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // An app-wall link is loaded, with the channel added, in a hidden view over the content.
        RecommendManager.openItem(activity, item(RecommendManager.TYPE_WEB_APPWALL, "https://t.example/c?o=1", "com.demo.game"));
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The hidden view is expected to be the last child added to the content frame.
        WebView hidden = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(hidden instanceof LoadAppUrlWebView);
        // The link already has a query, so the channel is appended with "&".
        assertEquals("https://t.example/c?o=1&channel=com.galretix.primebox", shadowOf(hidden).getLastLoadedUrl());

        // Every type but an app needs a link.
        RecommendManager.openItem(activity, item(RecommendManager.TYPE_WEB, "", null));
        // An empty link starts nothing.
        assertNull(app.getNextStartedActivity());
    }
}
