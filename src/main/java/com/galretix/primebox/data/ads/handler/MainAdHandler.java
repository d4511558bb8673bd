/*
 * Main-network handler that maps load() and show() straight onto the inherited interstitial
 * preload and show.
 */
package com.galretix.primebox.data.ads.handler;

import android.content.Context;

import com.galretix.primebox.data.ads.AdConfig2;

/**
 * The main network's handler: its interstitial is preloaded and shown directly.
 */
public class MainAdHandler extends AdHandler {

    public MainAdHandler(AdConfig2.AdFormat format, String adUnitId, String scenarios) {
        super(format, adUnitId, scenarios);
    }

    @Override
    public void load(Context context) {
        // Repeated calls cost little: loadInterstitial skips while a load is in flight or the ad
        // is already loaded.
        loadInterstitial(context);
    }

    /** Shows the preloaded interstitial; false when none is loaded. */
    @Override
    public boolean show() {
        return showInterstitial();
    }
}
