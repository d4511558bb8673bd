/*
 * Robolectric tests of the app wall screen against StubBackend. setUp serves four offers,
 * refreshes AppWallManager, gives the device an internet-capable network, starts AppWallActivity
 * and waits until the gallery shows its section titles. The helpers find text views by their
 * content, climb to the clickable row, and find the hidden link-check WebView the activity adds to
 * the content frame. One test checks the gallery and the link check a tap starts; the other checks
 * that a tap on an offer with no package, or a tap while offline, loads nothing.
 */
package com.galretix.primebox.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galretix.primebox.R;
import com.galretix.primebox.StubBackend;
import com.galretix.primebox.data.appwall.AppWallManager;
import com.galretix.primebox.data.appwall.LoadAppUrlWebView;
import com.galretix.primebox.ui.activity.AppWallActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AppWallActivityTest {
    @Rule
    public StubBackend backend = new StubBackend();

    private AppWallActivity activity;

    private static String offer(String name, String pkg, boolean recommend) {
        return "{\"offer_id\":\"o-" + name + "\",\"pkg_name\":\"" + pkg + "\",\"pkg_title\":\"" + name
                + "\",\"jump_url\":\"https://t.example/" + name + "\",\"is_recommend\":" + recommend + "}";
    }

    @Before
    public void setUp() throws Exception {
        // errno 0, has_more false and four offers: one recommended, two plain, and "Broken" with
        // an empty package for the stop case.
        backend.reply("getAppWallOffers", "{\"errno\":0,\"data\":{\"has_more\":false,\"list\":["
                + offer("Starlight", "com.demo.star", true) + "," + offer("Notes", "com.demo.notes", false) + ","
                + offer("Maps", "com.demo.maps", false) + "," + offer("Broken", "", false) + "]}}");
        AppWallManager.getInstance().refresh();
        // Gives the active network the internet capability; offlineAndEmptyPackageTapsStop later
        // takes the network away to get the offline case.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        activity = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // Loading runs on background threads against the stub process, so the loop alternates
        // looper idling and sleeping until both section titles appear. It fails after 10 seconds,
        // with the requests the server saw in the message.
        while (find(activity.findViewById(R.id.recycler_view), "Games").isEmpty()
                || find(activity.findViewById(R.id.recycler_view), "Popular apps").isEmpty()) {
            assertTrue("gallery not shown " + backend.requests(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static List<TextView> find(View view, String text) {
        List<TextView> found = new ArrayList<>();
        // contentEquals compares the shown CharSequence, which may carry spans, with the plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return found;
    }

    /** The tappable row or half-row that shows this offer name. */
    private View row(String name, int index) {
        // index picks among several views with the same name; the loop then climbs to the nearest
        // ancestor that has a click listener.
        View view = find(activity.findViewById(R.id.recycler_view), name).get(index);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private WebView lastHidden() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // null when the last child is anything else, which means no link check was started.
        return last instanceof LoadAppUrlWebView ? (WebView) last : null;
    }

    @Test
    public void galleryShowsOffersAndTapChecksTheLink() throws Exception {
        View recycler = activity.findViewById(R.id.recycler_view);
        for (String title : new String[]{"Recommended", "Games", "Popular apps", "Starlight", "Notes"}) {
            assertTrue(title, !find(recycler, title).isEmpty());
        }
        // The request log holds the POST bodies, so the offers request's placement id and page
        // size are matched as JSON text.
        assertTrue(backend.requests().contains("\"placement_id\":\"1002\""));
        assertTrue(backend.requests().contains("\"limit\":50"));

        row("Notes", 1).performClick();
        // The tap shows the loading placeholder and loads the offer's jump_url in the hidden
        // WebView.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.placeholder_view).getVisibility());
        assertEquals("https://t.example/Notes", shadowOf(lastHidden()).getLastLoadedUrl());
    }

    @Test
    public void offlineAndEmptyPackageTapsStop() {
        // An offer with an empty package does nothing: no WebView and no toast.
        row("Broken", 0).performClick();
        assertNull(lastHidden());
        assertNull(ShadowToast.getLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the network off, the tap toasts network_send_error, adds no WebView and leaves the
        // placeholder hidden.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        row("Maps", 0).performClick();
        assertEquals(activity.getString(R.string.network_send_error), ShadowToast.getTextOfLatestToast());
        assertNull(lastHidden());
        assertEquals(View.GONE, activity.findViewById(R.id.placeholder_view).getVisibility());
    }
}
