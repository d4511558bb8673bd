/*
 * Covers how ad slots are routed to handlers and shown: banners in a container, native ads through
 * a main then fallback chain, and interstitials either started as an activity or shown directly.
 * Slot settings go in through AdPrefs.saveAdConfig, and AdManager and AdManager2 read them to pick
 * a unit id and a router. Under Robolectric no ad ever fills, so most paths end in failure
 * callbacks. The shared listener records each failure as a handler and code pair for the tests to
 * inspect. Several tests idle the main looper after a call because loads and callbacks are posted
 * there.
 */
package com.galretix.primebox.data.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galretix.primebox.data.ads.AdConfig2.AdFormat;
import com.galretix.primebox.data.ads.AdConfig2.AdSlot;
import com.galretix.primebox.data.ads.handler.AdHandler;
import com.galretix.primebox.data.ads.handler.FallbackAdHandler;
import com.galretix.primebox.data.ads.handler.MainAdHandler;
import com.galretix.primebox.data.ads.router.FallbackAdRouter;
import com.galretix.primebox.data.ads.router.MainAdRouter;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.vip.VipProductStore;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdRoutingTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * Each entry is {handler, code}, where the handler is null when no unit could be chosen.
     */
    private final List<Object[]> failures = new ArrayList<>();
    private final AdManager2.AdLoadListener listener = new AdManager2.AdLoadListener() {
        @Override
        public void onLoaded(AdHandler handler) {
        }

        @Override
        public void onFailed(AdHandler handler, int code, String msg) {
            failures.add(new Object[]{handler, code});
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    /**
     * Runs everything posted to the main looper, which is where ad loads report back.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenBannerFillsTheContainer() {
        AdPrefs.saveAdConfig(AdSlot.BANNER_MAIN, "{\"status\":1,\"native_id\":\"u-banner\"}");
        TextView removeAd = new TextView(activity);
        // The removeAd view is passed along so the manager can show it next to the banner, which
        // the last assertion checks.
        new AdManager(activity, container, removeAd, AdSlot.BANNER_MAIN, AdFormat.BANNER).loadAd();
        idle();
        // The first child is the banner view, built with the slot's native_id as its ad id.
        assertEquals("u-banner", ((BannerView) container.getChildAt(0)).getAdId());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, removeAd.getVisibility());
    }

    @Test
    public void nativeGoesToMainThenFallbackAndNoUnitFailsWithMinusOne() {
        // One native unit plus a fallback banner unit, so both routing stages can be seen.
        AdPrefs.saveAdConfig(AdSlot.SLOT_5, "{\"status\":1,\"native_id\":\"u-n\",\"fallback_banner_id\":\"u-fb\"}");
        // Calling MainAdRouter directly gives only the main stage: its handler reports NO_AD and
        // nothing falls back.
        new MainAdRouter().showBannerAd(activity, container, AdSlot.SLOT_5, "NATIVE", AdFormat.NATIVE, BannerAdSize.BANNER_SIZE_320_50, listener);
        idle();
        assertTrue(failures.get(0)[0] instanceof MainAdHandler);
        assertEquals(AdParam.ErrorCode.NO_AD, failures.get(0)[1]);

        failures.clear();
        // Through AdManager2 the main failure is handled inside, and the fallback unit is tried.
        // Exactly one failure reaches the listener, and it comes from the fallback handler.
        AdManager2.getInstance().showBannerAd(activity, container, AdSlot.SLOT_5, AdFormat.NATIVE, BannerAdSize.BANNER_SIZE_320_50, listener);
        idle();
        assertEquals(1, failures.size());
        assertTrue(failures.get(0)[0] instanceof FallbackAdHandler);

        failures.clear();
        // Status 1 with no unit id at all: there is nothing to load, and the listener is told so
        // with a null handler and code -1.
        AdPrefs.saveAdConfig(AdSlot.SLOT_6, "{\"status\":1}");
        AdManager2.getInstance().showBannerAd(activity, container, AdSlot.SLOT_6, AdFormat.BANNER, BannerAdSize.BANNER_SIZE_320_50, listener);
        idle();
        assertEquals(1, failures.size());
        assertNull(failures.get(0)[0]);
        assertEquals(-1, failures.get(0)[1]);
    }

    @Test
    public void insertMethodOneStartsTheActivityWhichFinishesOnNoFill() {
        // Method 1 routes interstitials through InsertAdHandlerActivity instead of showing them in
        // place.
        AppSettings.setShowInsertMethod(1);
        AdPrefs.saveAdConfig(AdSlot.INSERT_MAIN, "{\"status\":1,\"insert_id\":\"u-i1\"}");
        // The call answers true once the activity has been started, before any ad has loaded.
        assertTrue(AdManager2.getInstance().showInsertAd(activity, AdSlot.INSERT_MAIN));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InsertAdHandlerActivity.class.getName(), started.getComponent().getClassName());
        // The extras carry a provider code and the unit id. This main-route code differs from the
        // one the fallback route sends further down.
        assertEquals("1001", started.getStringExtra(InsertAdHandlerActivity.EXTRA_PROVIDER));
        assertEquals("u-i1", started.getStringExtra(InsertAdHandlerActivity.EXTRA_AD_ID));

        // Building the started activity from its own intent makes it load the unit. With no fill
        // it finishes itself after the looper idles.
        InsertAdHandlerActivity shown = Robolectric.buildActivity(InsertAdHandlerActivity.class, started).setup().get();
        idle();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void directInsertFallsBackAndTheFallbackAnswersFalse() {
        AppSettings.setShowInsertMethod(0);
        AdPrefs.saveAdConfig(AdSlot.INSERT_SUB, "{\"status\":1,\"insert_id\":\"u-i2\",\"fallback_insert_id\":\"u-f2\"}");
        // Preloads the main interstitial, so its no-fill is already known when showInsertAd runs.
        AdManager2.getInstance().preloadInsert(activity, AdSlot.INSERT_SUB);
        idle();
        // Main's interstitial got no fill, so the fallback starts its activity yet answers false.
        assertFalse(AdManager2.getInstance().showInsertAd(activity, AdSlot.INSERT_SUB));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity carries the fallback's provider code and fallback_insert_id, not
        // the main unit.
        assertEquals("1010", started.getStringExtra(InsertAdHandlerActivity.EXTRA_PROVIDER));
        assertEquals("u-f2", started.getStringExtra(InsertAdHandlerActivity.EXTRA_AD_ID));

        // A slot turned off, or a VIP user, gets no interstitial at all.
        AdPrefs.saveAdConfig(AdSlot.INSERT_SUB, "{\"status\":0,\"insert_id\":\"u-i2\",\"fallback_insert_id\":\"u-f2\"}");
        // With status 0 the call answers false whether a fallback exists or not.
        assertFalse(AdManager2.getInstance().showInsertAd(activity, AdSlot.INSERT_SUB));
        AppSettings.setShowInsertMethod(1);
        AdPrefs.saveAdConfig(AdSlot.INSERT_SUB, "{\"status\":1,\"insert_id\":\"u-i2\"}");
        // VIP turns off interstitials even with method 1 and an enabled slot, and the null start
        // below shows no activity was launched.
        VipProductStore.setUserVip(true);
        assertFalse(AdManager2.getInstance().showInsertAd(activity, AdSlot.INSERT_SUB));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void oneHandlerPerScenarioAndUnit() {
        MainAdRouter main = new MainAdRouter();
        AdHandler first = main.getAdHandler("u", AdFormat.INSERT, AdSlot.SLOT_1);
        // Handlers are cached by unit id and slot. The format passed in plays no part, so asking
        // for a banner returns the interstitial's handler.
        assertSame(first, main.getAdHandler("u", AdFormat.BANNER, AdSlot.SLOT_1));
        // A different slot or unit id gives a new handler.
        assertNotSame(first, main.getAdHandler("u", AdFormat.INSERT, AdSlot.SLOT_2));
        assertNotSame(first, main.getAdHandler("v", AdFormat.INSERT, AdSlot.SLOT_1));
        assertTrue(new FallbackAdRouter().getAdHandler("u", AdFormat.INSERT, AdSlot.SLOT_1) instanceof FallbackAdHandler);
    }

    @Test
    public void splashShowsItsAdThenFinishesOnce() {
        AdPrefs.saveAdConfig(AdSlot.SPLASH_SLOT, "{\"status\":1,\"native_id\":\"u-s\"}");
        // Clears the slot's shown flag, so the assertion below proves this load set it.
        AdManager2.getInstance().setAdShowFlag(AdSlot.SPLASH_SLOT, false);
        final int[] runs = {0};
        SplashAdLoader splash = new SplashAdLoader(activity, container, new View(activity), new View(activity),
                AdSlot.SPLASH_SLOT, true, new AdFinishCallback() {
                    @Override
                    public void run() {
                        // Keeps the base callback's work and counts calls, so a second call from
                        // the show timer and the load timeout would show as 2.
                        super.run();
                        runs[0]++;
                    }
                });
        splash.load();
        idle();
        assertEquals(1, container.getChildCount());
        assertTrue(AdManager2.getInstance().isAdShown(AdSlot.SPLASH_SLOT));
        assertFalse(splash.isAdClosed());
        // Advances the clock past both the show time and the load timeout. Both timers have then
        // had their chance, and the count still must be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdLoader.SHOW_MS + SplashAdLoader.LOAD_TIMEOUT_MS));
        assertTrue(splash.isAdClosed());
        assertEquals(1, runs[0]);
    }
}
