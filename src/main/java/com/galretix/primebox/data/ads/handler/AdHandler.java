/*
 * Wraps one HMS ad unit and offers three independent show paths. Interstitials go through
 * loadInterstitial, which builds one InterstitialAd lazily and tracks an in-flight load, and
 * through showInterstitial. showInActivity adds a pending onDone: it shows the ad as soon as a
 * load finishes, and done() consumes it at most once on close or failure. Banners and native ads
 * are loaded on each call, placed in the caller's container on success and reported through
 * AdManager2.AdLoadListener. destroy() releases the banner and forgets any waiting onDone, while
 * subclasses decide whether load() and show() use the interstitial path.
 */
package com.galretix.primebox.data.ads.handler;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galretix.primebox.data.ads.AdConfig2;
import com.galretix.primebox.data.ads.AdManager2;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.BannerView;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;

/**
 * One ad unit in one scenario: loads and shows its interstitial, or its banner or native ad in a
 * container, through the HMS Ads SDK. The routers cache one per scenario and unit.
 */
public abstract class AdHandler {

    protected final AdConfig2.AdFormat format;
    /**
     * The HMS unit id given to every InterstitialAd, BannerView and NativeAdLoader this handler
     * creates.
     */
    protected final String adUnitId;
    protected final String scenarios;

    /**
     * Created once per handler, then reused for every later load and show.
     */
    private InterstitialAd interstitial;
    /**
     * Stops a second loadAd while one is in flight; both onAdLoaded and onAdFailed clear it.
     */
    private boolean loading;
    /** Set while an activity waits for the interstitial; run when it closes or fails. */
    private Runnable onDone;
    /**
     * The banner this handler currently owns; showBanner destroys the previous one before
     * replacing it.
     */
    private BannerView bannerView;

    protected AdHandler(AdConfig2.AdFormat format, String adUnitId, String scenarios) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.scenarios = scenarios;
    }

    /** Loads the interstitial ahead of its show. */
    public abstract void load(Context context);

    /** Shows the interstitial now; false when none is ready. */
    public abstract boolean show();

    /** Starts loading the interstitial unless it is loaded or loading. */
    protected void loadInterstitial(Context context) {
        // The listener is attached once, with the application context, so it serves every load of
        // this handler.
        if (interstitial == null) {
            interstitial = new InterstitialAd(context.getApplicationContext());
            interstitial.setAdId(adUnitId);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loading = false;
                    // Shows the ad at once only when an activity is waiting through
                    // showInActivity; a plain preload just leaves the ad loaded for show().
                    if (onDone != null) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdFailed(int errorCode) {
                    // A failed load releases a waiting activity at once; when none is waiting,
                    // done() does nothing.
                    loading = false;
                    done();
                }

                @Override
                public void onAdClosed() {
                    // Closing the shown ad hands control back to the waiting activity, if there is
                    // one.
                    done();
                }
            });
        }
        // Example: a second call while the first load is pending sees loading true and returns
        // without a new request; once the ad is loaded, isLoaded() also blocks a reload.
        if (!loading && !interstitial.isLoaded()) {
            loading = true;
            interstitial.loadAd(new AdParam.Builder().build());
        }
    }

    /** Shows a loaded interstitial; false when none is. */
    protected boolean showInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }
        return false;
    }

    /**
     * For InsertAdHandlerActivity: shows the interstitial, loading it first when needed, and runs
     * onDone once it is closed or could not load.
     */
    public void showInActivity(Activity activity, Runnable onDone) {
        // onDone is set before the show attempt, so that onAdClosed, or the onAdLoaded of a load
        // started here, can find it.
        this.onDone = onDone;
        if (!showInterstitial()) {
            loadInterstitial(activity);
        }
    }

    private void done() {
        // onDone is cleared before it runs, so a re-entrant close or failure cannot run the
        // callback twice.
        Runnable callback = onDone;
        onDone = null;
        if (callback != null) {
            callback.run();
        }
    }

    /** Loads a banner; once loaded it replaces the container's views. */
    public boolean showBanner(Context context, final ViewGroup container, BannerAdSize size, final AdManager2.AdLoadListener listener) {
        // A handler owns one banner at a time: the previous view is detached and destroyed first.
        destroyBanner();
        final BannerView view = new BannerView(context);
        view.setAdId(adUnitId);
        view.setBannerAdSize(size);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container's old content is replaced only on success, so a failed load leaves
                // it untouched.
                container.removeAllViews();
                container.addView(view);
                if (listener != null) {
                    listener.onLoaded(AdHandler.this);
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                if (listener != null) {
                    listener.onFailed(AdHandler.this, errorCode, "banner not loaded");
                }
            }
        });
        // Stored before loadAd, so pause() and destroy() reach the view even while it is still
        // loading.
        bannerView = view;
        view.loadAd(new AdParam.Builder().build());
        // Always true: the real outcome arrives later through the listener.
        return true;
    }

    /** Loads a native ad; once loaded its title replaces the container's views. */
    public boolean showNative(final Context context, final ViewGroup container, final AdManager2.AdLoadListener listener) {
        NativeAdLoader loader = new NativeAdLoader.Builder(context, adUnitId)
                .setNativeAdLoadedListener(new NativeAdLoader.NativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Only the native ad's title is rendered, as plain text.
                        TextView view = new TextView(context);
                        view.setText(nativeAd.getTitle());
                        container.removeAllViews();
                        container.addView(view);
                        if (listener != null) {
                            listener.onLoaded(AdHandler.this);
                        }
                    }
                })
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdFailed(int errorCode) {
                        if (listener != null) {
                            listener.onFailed(AdHandler.this, errorCode, "native not loaded");
                        }
                    }
                })
                .build();
        loader.loadAd(new AdParam.Builder().build());
        return true;
    }

    public void pause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    /** Drops the banner and any activity waiting for the interstitial. */
    public void destroy() {
        destroyBanner();
        // Without this, a later onAdClosed or onAdFailed would still run the dropped callback.
        onDone = null;
    }

    private void destroyBanner() {
        if (bannerView == null) {
            return;
        }
        // Removes the view from whatever parent it was added to before destroying it, so the
        // container does not keep a dead view.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView.destroy();
        bannerView = null;
    }
}
