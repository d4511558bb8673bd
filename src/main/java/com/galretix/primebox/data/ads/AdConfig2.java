/*
 * Constants only: the slot keys under which AdPrefs stores each slot's config, the placement and
 * screen aliases that resolve to those keys, and the per-slot field names for the ad unit ids. The
 * aliases are plain string copies, so each screen constant ends at one SLOT_n key. For example,
 * LAUNCH_AD is DOUBLE_BOOT_APP_OPEN_SCREEN, which is SLOT_2, so its config is the ad_slot_2 entry.
 * The format enum's names reach the routers as strings.
 */
package com.galretix.primebox.data.ads;

/**
 * Ad slots, the provider tables' values and the ad formats.
 * <p>
 * Each slot's config (saved by ConfigHelper's CommonAdConfig through {@link AdPrefs}) is a JSON
 * object: {@code status} 1 turns the slot on, and each provider value below names the field that
 * holds that provider's ad unit id, e.g.
 * {@code {"status":1,"insert_id":"u1","native_id":"u2","fallback_insert_id":"u3","fallback_banner_id":"u4"}}.
 */
public class AdConfig2 {

    /** Local slot keys; the named slots are the nine positions the routers' tables know. */
    public static final class AdSlot {
        /**
         * Each value is a key in AdPrefs' preference file, so changing one strands any config
         * already saved under the old key.
         */
        public static final String SLOT_1 = "ad_slot_1";
        public static final String SLOT_2 = "ad_slot_2";
        public static final String SLOT_3 = "ad_slot_3";
        public static final String SLOT_4 = "ad_slot_4";
        public static final String SLOT_5 = "ad_slot_5";
        public static final String SLOT_6 = "ad_slot_6";
        public static final String SLOT_7 = "ad_slot_7";
        public static final String SLOT_8 = "ad_slot_8";
        public static final String SLOT_9 = "ad_slot_9";

        // The server's placements (ConfigHelper's map).
        public static final String APP_BOOT_OPEN_SCREEN = SLOT_1;
        /**
         * These are aliases, not new keys: each placement equals one SLOT_n string, so a config
         * saved under the placement and one read under SLOT_n are the same entry.
         */
        public static final String DOUBLE_BOOT_APP_OPEN_SCREEN = SLOT_2;
        public static final String SHORTCUT_OPEN_SCREEN = SLOT_3;
        public static final String HOME_PAGE_CHAPING = SLOT_4;
        public static final String BACKGROUND_CHAPING = SLOT_5;
        public static final String RECOVER_CHAPING = SLOT_6;
        public static final String DOUBLE_OPEN_CHAPING = SLOT_7;
        public static final String SHORTCUT_CHAPING = SLOT_8;
        public static final String HOME_PAGE_BANNER = SLOT_9;

        // Where the screens use them.
        /** Splash before a shortcut launch. */
        public static final String SPLASH_SLOT = SHORTCUT_OPEN_SCREEN;
        /** Interstitial preloaded for a shortcut launch. */
        public static final String TYPE_SECONDARY = SHORTCUT_CHAPING;
        /** Launching an app from the main screen. */
        public static final String LAUNCH_AD = DOUBLE_BOOT_APP_OPEN_SCREEN;
        /** Interstitial preloaded for a launch from the main screen. */
        public static final String INSERT_AD = DOUBLE_OPEN_CHAPING;
        /** Main screen interstitials: shown at start, and back from the background. */
        public static final String INSERT_MAIN = HOME_PAGE_CHAPING;
        /**
         * Resolves to SLOT_5, while INSERT_MAIN resolves to SLOT_4, so the two main-screen
         * interstitials keep separate configs and shown flags.
         */
        public static final String INSERT_SUB = BACKGROUND_CHAPING;
        /** Main screen banner. */
        public static final String BANNER_MAIN = HOME_PAGE_BANNER;
    }

    /** Main network interstitial unit field, per slot. */
    public static final class InsertProvider {
        /**
         * All nine entries hold the same field name, so whichever entry a slot uses, the field
         * read is insert_id from that slot's own config; the class example gives u1.
         */
        public static final String PROVIDER_1 = "insert_id";
        public static final String PROVIDER_2 = "insert_id";
        public static final String PROVIDER_3 = "insert_id";
        public static final String PROVIDER_4 = "insert_id";
        public static final String PROVIDER_5 = "insert_id";
        public static final String PROVIDER_6 = "insert_id";
        public static final String PROVIDER_7 = "insert_id";
        public static final String PROVIDER_8 = "insert_id";
        public static final String PROVIDER_9 = "insert_id";
    }

    /** Main network banner/native unit field, per slot. */
    public static final class NativeProvider {
        /**
         * Identical for every slot: the field is native_id, which is u2 in the class example.
         */
        public static final String PROVIDER_1 = "native_id";
        public static final String PROVIDER_2 = "native_id";
        public static final String PROVIDER_3 = "native_id";
        public static final String PROVIDER_4 = "native_id";
        public static final String PROVIDER_5 = "native_id";
        public static final String PROVIDER_6 = "native_id";
        public static final String PROVIDER_7 = "native_id";
        public static final String PROVIDER_8 = "native_id";
        public static final String PROVIDER_9 = "native_id";
    }

    /** Fallback network interstitial unit field, per slot. */
    public static final class FallbackProvider {
        /**
         * Identical for every slot: the field is fallback_insert_id, which is u3 in the class
         * example.
         */
        public static final String PROVIDER_1 = "fallback_insert_id";
        public static final String PROVIDER_2 = "fallback_insert_id";
        public static final String PROVIDER_3 = "fallback_insert_id";
        public static final String PROVIDER_4 = "fallback_insert_id";
        public static final String PROVIDER_5 = "fallback_insert_id";
        public static final String PROVIDER_6 = "fallback_insert_id";
        public static final String PROVIDER_7 = "fallback_insert_id";
        public static final String PROVIDER_8 = "fallback_insert_id";
        public static final String PROVIDER_9 = "fallback_insert_id";
    }

    /** Fallback network banner/native unit field, per slot. */
    public static final class BannerProvider {
        /**
         * Identical for every slot: the field is fallback_banner_id, which is u4 in the class
         * example.
         */
        public static final String PROVIDER_1 = "fallback_banner_id";
        public static final String PROVIDER_2 = "fallback_banner_id";
        public static final String PROVIDER_3 = "fallback_banner_id";
        public static final String PROVIDER_4 = "fallback_banner_id";
        public static final String PROVIDER_5 = "fallback_banner_id";
        public static final String PROVIDER_6 = "fallback_banner_id";
        public static final String PROVIDER_7 = "fallback_banner_id";
        public static final String PROVIDER_8 = "fallback_banner_id";
        public static final String PROVIDER_9 = "fallback_banner_id";
    }

    /**
     * AdManager2 sends these to the routers as name() strings such as INSERT, so renaming a
     * constant changes the string the routers receive.
     */
    public enum AdFormat {
        INSERT, BANNER, NATIVE
    }
}
