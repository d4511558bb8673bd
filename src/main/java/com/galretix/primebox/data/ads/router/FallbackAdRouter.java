/*
 * Routes fallback ad requests. Each of nine slots is mapped to provider constants, an ad unit id
 * is resolved for a slot and scenario, and display goes either to an activity or to a cached
 * FallbackAdHandler. The slot maps, the handler cache, getAdUnitId and isSlotAvailable come from
 * the AdProvider base class, so the constructor fills the maps before any show call looks up an
 * id. Interstitial requests go through InsertAdHandlerActivity, while banner and native requests
 * reuse one handler per key.
 */
package com.galretix.primebox.data.ads.router;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.huawei.hms.ads.BannerAdSize;
import com.galretix.primebox.data.ads.AdConfig2;
import com.galretix.primebox.data.ads.AdManager2;
import com.galretix.primebox.data.ads.handler.AdHandler;
import com.galretix.primebox.data.ads.handler.FallbackAdHandler;
import com.galretix.primebox.data.ads.InsertAdHandlerActivity;

/**
 * 兜底广告商.
 */
public class FallbackAdRouter extends AdProvider {

    /**
     * Fills the three inherited slot maps. The primary and secondary maps hold the same
     * FallbackProvider constant for every slot, so both tiers name one source here.
     */
    public FallbackAdRouter() {
        // 初始化主显示广告源.
        primaryProviders.put(AdConfig2.AdSlot.SLOT_1, AdConfig2.FallbackProvider.PROVIDER_1);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_2, AdConfig2.FallbackProvider.PROVIDER_2);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_3, AdConfig2.FallbackProvider.PROVIDER_3);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_4, AdConfig2.FallbackProvider.PROVIDER_4);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_5, AdConfig2.FallbackProvider.PROVIDER_5);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_6, AdConfig2.FallbackProvider.PROVIDER_6);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_7, AdConfig2.FallbackProvider.PROVIDER_7);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_8, AdConfig2.FallbackProvider.PROVIDER_8);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_9, AdConfig2.FallbackProvider.PROVIDER_9);

        // 初始化备份广告商.
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_1, AdConfig2.FallbackProvider.PROVIDER_1);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_2, AdConfig2.FallbackProvider.PROVIDER_2);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_3, AdConfig2.FallbackProvider.PROVIDER_3);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_4, AdConfig2.FallbackProvider.PROVIDER_4);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_5, AdConfig2.FallbackProvider.PROVIDER_5);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_6, AdConfig2.FallbackProvider.PROVIDER_6);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_7, AdConfig2.FallbackProvider.PROVIDER_7);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_8, AdConfig2.FallbackProvider.PROVIDER_8);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_9, AdConfig2.FallbackProvider.PROVIDER_9);

        // The third tier uses BannerProvider constants for the same nine slot keys.
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_1, AdConfig2.BannerProvider.PROVIDER_1);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_2, AdConfig2.BannerProvider.PROVIDER_2);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_3, AdConfig2.BannerProvider.PROVIDER_3);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_4, AdConfig2.BannerProvider.PROVIDER_4);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_5, AdConfig2.BannerProvider.PROVIDER_5);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_6, AdConfig2.BannerProvider.PROVIDER_6);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_7, AdConfig2.BannerProvider.PROVIDER_7);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_8, AdConfig2.BannerProvider.PROVIDER_8);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_9, AdConfig2.BannerProvider.PROVIDER_9);
    }

    /**
     * Interstitial entry point: it stops early when no id resolves or the slot check fails, and
     * otherwise hands display to the activity without touching the handler cache.
     */
    @Override
    public boolean showInsertAd(Context context, String slot, String scenarios) {
        // 获取广告id.
        String adId = getAdUnitId(slot, scenarios);

        // TextUtils.isEmpty treats both null and a zero-length id as missing, so no activity is
        // started for either.
        if (TextUtils.isEmpty(adId)) {
            return false;
        }

        // 广告检测是否可展示.
        if (!isSlotAvailable(slot, adId)) {
            return false;
        }

        // 只通过activity展示1010广告,始终返回false.
        InsertAdHandlerActivity.start("1010", adId, slot);
        // From this result alone, the caller cannot tell whether the activity was started.
        return false;
    }

    /**
     * Creates a FallbackAdHandler on the first request for a key and returns the cached one
     * afterwards. Being synchronized, two threads asking for the same key at once cannot each
     * create and store a handler.
     */
    @Override
    public synchronized AdHandler getAdHandler(String adUnitId, AdConfig2.AdFormat type, String scenarios) {
        // The key is plain concatenation: scenarios "home" and id "u1" give "homeu1". The type
        // argument only matters when the handler is first built.
        String key = scenarios + adUnitId;
        AdHandler impl = this.handlerCache.get(key);
        if (impl == null) {
            impl = new FallbackAdHandler(type, adUnitId, scenarios);
            this.handlerCache.put(key, impl);
        }
        return impl;
    }

    /**
     * Shows a banner or native ad in the container. The slot, not the scenarios argument, is
     * passed as the handler's scenarios, so these handlers are keyed by slot plus id.
     */
    @Override
    public boolean showBannerAd(Context context, ViewGroup container, String slot, String scenarios, AdConfig2.AdFormat type, BannerAdSize bannerAdSize, AdManager2.AdLoadListener listener) {
        String adId = getAdUnitId(slot, scenarios);
        if (TextUtils.isEmpty(adId)) {
            // The listener is optional. When present, it gets code -1 with a null first argument
            // before false is returned.
            if (listener != null) {
                listener.onFailed(null, -1, "");
            }
            return false;
        }
        // Any format other than BANNER, not only NATIVE, takes the native branch with a handler
        // built for NATIVE.
        if (type == AdConfig2.AdFormat.BANNER) {
            // HMS Banner广告
            return getAdHandler(adId, AdConfig2.AdFormat.BANNER, slot).showBanner(context, container, bannerAdSize, listener);
        } else {
            // HMS Native广告
            return getAdHandler(adId, AdConfig2.AdFormat.NATIVE, slot).showNative(context, container, listener);
        }
    }
}
