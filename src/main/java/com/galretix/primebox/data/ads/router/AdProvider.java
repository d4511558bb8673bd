/*
 * Shared base of the ad routers. Subclasses fill the three slot-to-field tables, and getAdUnitId
 * uses them to read the unit id from the slot's saved JSON config. isSlotAvailable gates
 * interstitials on that id, the slot switch and VIP status. handlerCache lets a router reuse one
 * AdHandler per scenario and unit, while the abstract methods leave showing and handler creation
 * to each router.
 */
package com.galretix.primebox.data.ads.router;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.galretix.primebox.data.ads.AdConfig2;
import com.galretix.primebox.data.ads.AdManager2;
import com.galretix.primebox.data.ads.AdPrefs;
import com.galretix.primebox.data.ads.handler.AdHandler;
import com.galretix.primebox.vip.PurchaseManager;
import com.huawei.hms.ads.BannerAdSize;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the ad routers: three tables from slot to the config field of a provider's ad unit id,
 * one cached handler per scenario and unit, and the show calls each router makes its own way.
 */
public abstract class AdProvider {

    /** Interstitial units: the primary table, then the backup one. */
    protected final Map<String, String> primaryProviders = new HashMap<>();
    protected final Map<String, String> secondaryProviders = new HashMap<>();
    /** Banner and native units. */
    protected final Map<String, String> tertiaryProviders = new HashMap<>();
    /** Handlers by scenarios + ad unit id. */
    protected final Map<String, AdHandler> handlerCache = new HashMap<>();

    /**
     * The ad unit id for the slot from its saved config, or null. scenarios is the format asked
     * for: INSERT reads the primary table, then the backup; any other format reads the third.
     */
    public String getAdUnitId(String slot, String scenarios) {
        // With no saved config for the slot there is no unit id at all, whatever the tables hold.
        JSONObject config = AdPrefs.getAdConfig(slot);
        if (config == null) {
            return null;
        }
        // Example: scenarios "BANNER" or "NATIVE" reads tertiaryProviders; only the exact INSERT
        // enum name reads the two interstitial tables.
        if (!AdConfig2.AdFormat.INSERT.name().equals(scenarios)) {
            return unitOf(config, tertiaryProviders.get(slot));
        }
        String adId = unitOf(config, primaryProviders.get(slot));
        // An empty or missing primary id falls back to the field named in the secondary table.
        return TextUtils.isEmpty(adId) ? unitOf(config, secondaryProviders.get(slot)) : adId;
    }

    private static String unitOf(JSONObject config, String field) {
        // A slot missing from the table yields null without reading the config; optString with a
        // null default also gives null when the config lacks the field.
        return field == null ? null : config.optString(field, null);
    }

    /** An interstitial may show when its slot is on and the user has not bought VIP (no ads). */
    public boolean isSlotAvailable(String slot, String adId) {
        // The empty-id test comes first, so the prefs and purchase state are read only for slots
        // that have a unit.
        return !TextUtils.isEmpty(adId) && AdPrefs.isAdEnabled(slot)
                && !PurchaseManager.getInstance().isVip();
    }

    public abstract boolean showInsertAd(Context context, String slot, String scenarios);

    public abstract AdHandler getAdHandler(String adUnitId, AdConfig2.AdFormat type, String scenarios);

    public abstract boolean showBannerAd(Context context, ViewGroup container, String slot, String scenarios, AdConfig2.AdFormat type, BannerAdSize bannerAdSize, AdManager2.AdLoadListener listener);
}
