/*
 * Routes main ad requests. Nine slots are mapped to InsertProvider constants in the primary and
 * secondary maps and to NativeProvider constants in the third. An ad unit id is then resolved per
 * slot and scenario, and display is delegated to a cached MainAdHandler or, for interstitials
 * under one setting, to InsertAdHandlerActivity. The maps, the handler cache, getAdUnitId and
 * isSlotAvailable are inherited from AdProvider, so the constructor fills the maps before any
 * lookup.
 */
package com.galretix.primebox.data.ads.router;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.gspace.framework.util.log.Logger;
import com.huawei.hms.ads.BannerAdSize;
import com.galretix.primebox.data.ads.AdConfig2;
import com.galretix.primebox.data.ads.AdManager2;
import com.galretix.primebox.data.ads.handler.AdHandler;
import com.galretix.primebox.data.ads.handler.MainAdHandler;
import com.galretix.primebox.data.ads.InsertAdHandlerActivity;
import com.galretix.primebox.event.AppSettings;

/**
 * Unlike the fallback router, this router can show an interstitial through its own handler and
 * pass back that handler's result.
 */
public class MainAdRouter extends AdProvider {

    /**
     * The primary and secondary maps receive identical InsertProvider constants for every slot, so
     * the backup tier names the same source as the main tier.
     */
    public MainAdRouter() {
        // 初始化主显示广告源.
        primaryProviders.put(AdConfig2.AdSlot.SLOT_1, AdConfig2.InsertProvider.PROVIDER_1);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_2, AdConfig2.InsertProvider.PROVIDER_2);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_3, AdConfig2.InsertProvider.PROVIDER_3);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_4, AdConfig2.InsertProvider.PROVIDER_4);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_5, AdConfig2.InsertProvider.PROVIDER_5);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_6, AdConfig2.InsertProvider.PROVIDER_6);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_7, AdConfig2.InsertProvider.PROVIDER_7);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_8, AdConfig2.InsertProvider.PROVIDER_8);
        primaryProviders.put(AdConfig2.AdSlot.SLOT_9, AdConfig2.InsertProvider.PROVIDER_9);

        // 初始化备份广告商.
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_1, AdConfig2.InsertProvider.PROVIDER_1);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_2, AdConfig2.InsertProvider.PROVIDER_2);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_3, AdConfig2.InsertProvider.PROVIDER_3);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_4, AdConfig2.InsertProvider.PROVIDER_4);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_5, AdConfig2.InsertProvider.PROVIDER_5);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_6, AdConfig2.InsertProvider.PROVIDER_6);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_7, AdConfig2.InsertProvider.PROVIDER_7);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_8, AdConfig2.InsertProvider.PROVIDER_8);
        secondaryProviders.put(AdConfig2.AdSlot.SLOT_9, AdConfig2.InsertProvider.PROVIDER_9);

        // The third tier uses NativeProvider constants for the same nine slot keys.
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_1, AdConfig2.NativeProvider.PROVIDER_1);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_2, AdConfig2.NativeProvider.PROVIDER_2);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_3, AdConfig2.NativeProvider.PROVIDER_3);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_4, AdConfig2.NativeProvider.PROVIDER_4);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_5, AdConfig2.NativeProvider.PROVIDER_5);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_6, AdConfig2.NativeProvider.PROVIDER_6);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_7, AdConfig2.NativeProvider.PROVIDER_7);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_8, AdConfig2.NativeProvider.PROVIDER_8);
        tertiaryProviders.put(AdConfig2.AdSlot.SLOT_9, AdConfig2.NativeProvider.PROVIDER_9);
    }

    /**
     * Returns false when no id resolves or the slot check fails, true when the activity route is
     * taken, and otherwise whatever the handler's show() returns.
     */
    @Override
    public boolean showInsertAd(Context context, String slot, String scenarios) {
        // This starts false so the handler path is the default; only the setting check below
        // switches it.
        boolean isLoadMindSDK = false;
        // 获取广告id.
        String adId = getAdUnitId(slot, scenarios);

        if (TextUtils.isEmpty(adId)) {

            // An empty or null id is logged here, unlike a failed slot check, which returns
            // silently.
            Logger.debug("AdMgr", "show Insert is ad is empty");
            return false;
        }

        // 广告检测是否可展示.
        if (!isSlotAvailable(slot, adId)) {
            return false;
        }
        // 检测是否开启了强制用activity显示方式.
        if (AppSettings.getShowInsertMethod() == 1) {
            // A show-insert method of 1 forces the activity route. Any other value, such as 0,
            // keeps the handler path.
            isLoadMindSDK = true;
        }

        if (isLoadMindSDK) {
            // This reports true once the start request is made, without waiting for any ad result.
            InsertAdHandlerActivity.start("1001", adId, slot);
            return true;
        }

        // The slot is passed as the scenarios key, so repeated shows for the same slot and id
        // reuse one MainAdHandler created with the INSERT format.
        return getAdHandler(adId, AdConfig2.AdFormat.INSERT, slot).show();
    }

    /**
     * Synchronized so the check-then-put on the cache creates at most one MainAdHandler per key.
     * Later calls get the cached handler whatever type they pass.
     */
    @Override
    public synchronized AdHandler getAdHandler(String adUnitId, AdConfig2.AdFormat type, String scenarios) {
        // The key is plain concatenation: scenarios "home" and id "u1" give "homeu1".
        String key = scenarios + adUnitId;
        AdHandler impl = this.handlerCache.get(key);
        if (impl == null) {
            impl = new MainAdHandler(type, adUnitId, scenarios);
            this.handlerCache.put(key, impl);
        }
        return impl;
    }

    /**
     * Banner and native display work as in the fallback router, with the slot used as the
     * handler's scenarios key.
     */
    @Override
    public boolean showBannerAd(Context context, ViewGroup container, String slot, String scenarios, AdConfig2.AdFormat type, BannerAdSize bannerAdSize, AdManager2.AdLoadListener listener) {
        String adId = getAdUnitId(slot, scenarios);
        if (TextUtils.isEmpty(adId)) {
            // The listener may be null. When given, it gets code -1 with a null first argument,
            // and the method returns false.
            if (listener != null) {
                listener.onFailed(null, -1, "");
            }
            return false;
        }

        // Every format other than BANNER goes to the native branch and gets a handler built for
        // NATIVE.
        if (type == AdConfig2.AdFormat.BANNER) {
            // HMS Banner广告
            return getAdHandler(adId, AdConfig2.AdFormat.BANNER, slot).showBanner(context, container, bannerAdSize, listener);
        } else {
            // HMS Native广告
            return getAdHandler(adId, AdConfig2.AdFormat.NATIVE, slot).showNative(context, container, listener);
        }
    }

}
