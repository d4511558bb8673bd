/*
 * Runs a splash ad before the app goes on. load() either finishes at once, or starts a load
 * timeout and asks AdManager2 for the slot's ad. A successful load shows the container, marks the
 * slot shown and swaps the timeout for a show timer. A failure or either timer ends in finish().
 * The closed flag is the state shared by every path: it makes the callback run at most once, and
 * destroy() sets it so nothing fires afterwards. All timer work runs on the main looper.
 */
package com.galretix.primebox.data.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galretix.primebox.data.ads.handler.AdHandler;
import com.galretix.primebox.vip.PurchaseManager;
import com.huawei.hms.ads.BannerAdSize;

/**
 * The splash ad before a launch: loads the slot's ad into the container through AdManager2, shows
 * it for a few seconds and then runs the finish callback once. The callback also runs at once
 * when the slot is off, the user is VIP or the ad was already shown, when the ad fails, or when it
 * has not loaded in time.
 */
public class SplashAdLoader {
    /**
     * Bounds the wait for the ad: if onLoaded has not come within 3000 ms, finishTask ends the
     * splash with no ad shown.
     */
    static final long LOAD_TIMEOUT_MS = 3000;
    /**
     * How long a loaded ad stays up. It is posted afresh in onLoaded after the load timeout is
     * removed, so the whole splash can last up to about 6000 ms.
     */
    static final long SHOW_MS = 3000;

    private final Activity activity;
    private final ViewGroup container;
    private final View splashAdView;
    private final View removeAdView;
    private final String slot;
    private final boolean useBanner;
    private final AdFinishCallback callback;
    /**
     * Main-looper handler for both timers. finishTask is the only runnable ever posted, so
     * removeCallbacks(finishTask) cancels whichever timer is pending.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private AdHandler handler;
    private boolean closed;

    /** useBanner: true loads the slot's banner unit, false its native unit. */
    public SplashAdLoader(Activity activity, ViewGroup container, View splashAdView, View removeAdView, String slot, boolean useBanner, AdFinishCallback callback) {
        this.activity = activity;
        this.container = container;
        this.splashAdView = splashAdView;
        this.removeAdView = removeAdView;
        this.slot = slot;
        this.useBanner = useBanner;
        this.callback = callback;
    }

    public void load() {
        // Skips the ad for VIP users, for a switched-off slot, or for a slot whose ad was already
        // shown; in these cases the callback runs synchronously inside load().
        if (PurchaseManager.getInstance().isVip() || !AdPrefs.isAdEnabled(slot)
                || AdManager2.getInstance().isAdShown(slot)) {
            finish();
            return;
        }
        timer.postDelayed(finishTask, LOAD_TIMEOUT_MS);
        AdConfig2.AdFormat format = useBanner ? AdConfig2.AdFormat.BANNER : AdConfig2.AdFormat.NATIVE;
        AdManager2.getInstance().showBannerAd(activity, container, slot, format, BannerAdSize.BANNER_SIZE_320_50, new AdManager2.AdLoadListener() {
            @Override
            public void onLoaded(AdHandler adHandler) {
                // The handler is kept even when the splash is already closed, so pause() and
                // destroy() can still reach the ad.
                handler = adHandler;
                // A load that lands after the timeout or after destroy() is ignored, and the
                // container keeps its old visibility.
                if (closed) {
                    return;
                }
                // Marking the slot shown makes the next load() for it skip straight to finish().
                AdManager2.getInstance().setAdShowFlag(slot, true);
                container.setVisibility(View.VISIBLE);
                if (splashAdView != null) {
                    splashAdView.setVisibility(View.VISIBLE);
                }
                if (removeAdView != null) {
                    removeAdView.setVisibility(View.VISIBLE);
                }
                // Restarts the single timer: the pending load timeout is dropped and the show
                // timer begins.
                timer.removeCallbacks(finishTask);
                timer.postDelayed(finishTask, SHOW_MS);
            }

            @Override
            public void onFailed(AdHandler adHandler, int code, String msg) {
                finish();
            }
        });
    }

    private void finish() {
        if (closed) {
            return;
        }
        // closed is set before the callback runs, so a later timer, failure or second finish()
        // call returns early.
        closed = true;
        timer.removeCallbacks(finishTask);
        callback.run();
    }

    /** True once the splash is over and the callback has run (or the loader was destroyed). */
    public boolean isAdClosed() {
        return closed;
    }

    public void pause() {
        if (handler != null) {
            handler.pause();
        }
    }

    /** Stops the timers and drops the ad; the callback does not run after this. */
    public void destroy() {
        // Sets closed without calling back, so any later onLoaded, onFailed or timer run returns
        // early and the callback never fires.
        closed = true;
        timer.removeCallbacks(finishTask);
        if (handler != null) {
            handler.destroy();
            handler = null;
        }
    }
}
