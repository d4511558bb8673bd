/*
 * Fallback handler whose load() does nothing and whose show() reports no ad, so its interstitial
 * appears only through the inherited showInActivity path.
 */
package com.galretix.primebox.data.ads.handler;

import android.content.Context;

import com.galretix.primebox.data.ads.AdConfig2;

/**
 * The fallback network's handler: its interstitial is only loaded and shown inside
 * InsertAdHandlerActivity, so it is neither preloaded nor shown directly.
 */
public class FallbackAdHandler extends AdHandler {

    public FallbackAdHandler(AdConfig2.AdFormat format, String adUnitId, String scenarios) {
        super(format, adUnitId, scenarios);
    }

    /**
     * Left empty, so the fallback unit is never preloaded.
     */
    @Override
    public void load(Context context) {
    }

    @Override
    public boolean show() {
        return false;
    }
}
