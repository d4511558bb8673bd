/*
 * Wraps one banner container. loadAd hides the container, stops if the user is VIP or the slot is
 * off, and asks AdManager2 for a 320x50 ad; the listener keeps the returned handler and shows the
 * container and the label on success. destroy may run before a load finishes, so the destroyed
 * flag makes a late load release its own handler.
 */
package com.galretix.primebox.data.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galretix.primebox.data.ads.handler.AdHandler;
import com.galretix.primebox.vip.PurchaseManager;
import com.huawei.hms.ads.BannerAdSize;

/**
 * A screen's banner: loads the slot's ad into the container through AdManager2 and shows the
 * container and the remove-ad label only while an ad is in it.
 */
public class AdManager {
    private final Activity activity;
    private final ViewGroup container;
    private final View removeAdView;
    private final String slot;
    private final AdConfig2.AdFormat format;
    private AdHandler handler;
    /**
     * Set by destroy and never cleared, so a loadAd after destroy still requests an ad, but the
     * result is destroyed as soon as it arrives.
     */
    private boolean destroyed;

    public AdManager(Activity activity, ViewGroup container, View removeAdView, String slot, AdConfig2.AdFormat format) {
        this.activity = activity;
        this.container = container;
        this.removeAdView = removeAdView;
        this.slot = slot;
        this.format = format;
    }

    /** Loads the ad unless the slot is off or the user is VIP; until it loads, nothing shows. */
    public void loadAd() {
        // Hidden first so an old ad area never shows while loading or when the load is skipped.
        setShown(false);
        if (PurchaseManager.getInstance().isVip() || !AdPrefs.isAdEnabled(slot)) {
            return;
        }
        AdManager2.getInstance().showBannerAd(activity, container, slot, format, BannerAdSize.BANNER_SIZE_320_50, new AdManager2.AdLoadListener() {
            @Override
            public void onLoaded(AdHandler adHandler) {
                handler = adHandler;
                // A load that finishes after destroy releases the new handler instead of showing
                // it.
                if (destroyed) {
                    adHandler.destroy();
                    return;
                }
                setShown(true);
            }

            @Override
            public void onFailed(AdHandler adHandler, int code, String msg) {
                // Reached only after the fallback router has also failed, because AdManager2
                // passes this listener to the fallback router and not to the main one. Per
                // AdManager2, the handler is null when the slot has no unit.
                setShown(false);
            }
        });
    }

    private void setShown(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        container.setVisibility(visibility);
        if (removeAdView != null) {
            removeAdView.setVisibility(visibility);
        }
    }

    /** Removes the ad from the container. */
    public void destroy() {
        // The flag is set first to cover a load still in flight; the current handler, if any, is
        // destroyed and dropped, so a second destroy does nothing.
        destroyed = true;
        if (handler != null) {
            handler.destroy();
            handler = null;
        }
    }
}
