/*
 * Singleton that routes ad requests. Interstitials are either preloaded on the main router, or
 * shown by trying the main router and then the fallback one; container ads chain the same way
 * through listener callbacks. It also holds process-wide state that other classes read: the
 * per-slot shown flags, the orientation InsertAdHandlerActivity applies, and the launched package
 * and source reported with each shown interstitial. routerFor maps the provider code in that
 * activity's intent back to a router instance.
 */
package com.galretix.primebox.data.ads;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.galretix.primebox.data.ads.handler.AdHandler;
import com.galretix.primebox.data.ads.router.AdProvider;
import com.galretix.primebox.data.ads.router.FallbackAdRouter;
import com.galretix.primebox.data.ads.router.MainAdRouter;
import com.galretix.primebox.util.analytics.Analytics;
import com.gspace.framework.util.log.Logger;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point for interstitials and container ads: each slot goes through MainAdRouter first and
 * through FallbackAdRouter when the main one shows nothing.
 */
public class AdManager2 {
    private static final String TAG = "AdMgr";
    /**
     * The routers take the format as a string, so the name INSERT is taken from the enum once.
     */
    private static final String INSERT = AdConfig2.AdFormat.INSERT.name();
    /** Code InsertAdHandlerActivity gets from FallbackAdRouter; any other means MainAdRouter. */
    static final String FALLBACK_CODE = "1010";

    /** While true the routing is logged; the main screen sets it while it is resumed. */
    public static boolean debugEnabled;

    /** Outcome of a banner or native load. handler is null when the slot has no ad unit. */
    public interface AdLoadListener {
        void onLoaded(AdHandler handler);

        void onFailed(AdHandler handler, int code, String msg);
    }

    private static final AdManager2 INSTANCE = new AdManager2();

    private final MainAdRouter mainRouter = new MainAdRouter();
    private final FallbackAdRouter fallbackRouter = new FallbackAdRouter();
    /** Whether each slot's ad has been shown since its flag was last reset. */
    private final Map<String, Boolean> showFlags = new ConcurrentHashMap<>();
    /**
     * Read and written only inside the synchronized init, so concurrent first calls start the SDK
     * once.
     */
    private boolean initialized;
    /**
     * Stays UNSPECIFIED until a caller reports an orientation, and the activity then leaves its
     * own alone. Volatile, so a write is visible to a later read on another thread.
     */
    private volatile int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private volatile String currentProxy;
    private volatile int proxySource;

    public static AdManager2 getInstance() {
        return INSTANCE;
    }

    /** Starts the ad SDK once. */
    public synchronized void init(Context context) {
        if (!initialized) {
            HwAds.init(context);
            initialized = true;
        }
    }

    /** Loads the slot's main interstitial ahead of showInsertAd, when the slot may show one. */
    public void preloadInsert(Context context, String slot) {
        // The unit id is looked up first and the slot is checked with it, so a slot that is off or
        // has no unit is skipped before any handler is created.
        String adId = mainRouter.getAdUnitId(slot, INSERT);
        if (!mainRouter.isSlotAvailable(slot, adId)) {
            log("preload skipped: " + slot);
            return;
        }
        mainRouter.getAdHandler(adId, AdConfig2.AdFormat.INSERT, slot).load(context);
    }

    /**
     * Shows the slot's interstitial through the main router, else through the fallback one.
     * True only when the main router reports it shown (the fallback never does).
     */
    public boolean showInsertAd(Context context, String slot) {
        // Short-circuits, so the fallback router is asked only when the main router returns false.
        boolean shown = mainRouter.showInsertAd(context, slot, INSERT)
                || fallbackRouter.showInsertAd(context, slot, INSERT);
        log("insert " + slot + " shown: " + shown);
        if (shown) {
            // The flag and the analytics event follow a shown ad only; a failure leaves any
            // earlier flag as it was.
            setAdShowFlag(slot, true);
            // The value joins slot, source and package with commas, for example
            // ad_slot_7,1,com.example.app; before any setCurrentProxy call the last two read 0 and
            // null.
            Analytics.getInstance().track("ad", "insert_show", slot + "," + proxySource + "," + currentProxy, false);
        }
        return shown;
    }

    /**
     * Loads the slot's banner (or, for any other format, native) ad into the container through
     * the main router, and through the fallback one when the main one fails.
     */
    public boolean showBannerAd(final Context context, final ViewGroup container, final String slot, final AdConfig2.AdFormat type, final BannerAdSize size, final AdLoadListener listener) {
        // The returned boolean is the main router's answer alone; the fallback outcome arrives
        // only through the listener.
        return mainRouter.showBannerAd(context, container, slot, type.name(), type, size, new AdLoadListener() {
            @Override
            public void onLoaded(AdHandler handler) {
                if (listener != null) {
                    listener.onLoaded(handler);
                }
            }

            @Override
            public void onFailed(AdHandler handler, int code, String msg) {
                log("main " + type + " failed for " + slot + ": " + code);
                // The caller's listener goes to the fallback router unwrapped, so its onFailed
                // means both routers failed, and there is no further retry.
                fallbackRouter.showBannerAd(context, container, slot, type.name(), type, size, listener);
            }
        });
    }

    /** Marks whether the slot's ad has been shown; callers reset it to false before a launch. */
    public void setAdShowFlag(String slot, boolean shown) {
        showFlags.put(slot, shown);
    }

    public boolean isAdShown(String slot) {
        // A slot that was never set reads as not shown.
        Boolean shown = showFlags.get(slot);
        return shown != null && shown;
    }

    /** The orientation the interstitial activity takes (tablets pass theirs). */
    public void onOrientationChanged(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /** The app being launched, and from where (1 main screen, 2 shortcut), for the ad events. */
    public void setCurrentProxy(String packageName, int source) {
        this.currentProxy = packageName;
        this.proxySource = source;
    }

    AdProvider routerFor(String providerCode) {
        // Any code other than FALLBACK_CODE, null included, selects the main router; equals is
        // called on the constant, so a null code does not throw.
        return FALLBACK_CODE.equals(providerCode) ? fallbackRouter : mainRouter;
    }

    private static void log(String msg) {
        // Callers build the message string even while the flag is off; only the log write is
        // skipped.
        if (debugEnabled) {
            Logger.d(TAG, msg);
        }
    }
}
