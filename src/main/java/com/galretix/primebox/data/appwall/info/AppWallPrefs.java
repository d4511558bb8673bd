/*
 * Static accessors for app wall settings, each key with one getter and one setter, stored through
 * PrefHelper in the "app_wall_config" preference file. Reads fall back to defaults when a key was
 * never written. The category-show, ad-first and game-category-first flags default to true,
 * config-enable defaults to false, and the Google ad id defaults to an empty string.
 */
package com.galretix.primebox.data.appwall.info;

import com.galretix.primebox.util.pref.PrefHelper;

public class AppWallPrefs {
    private static final String PREF_NAME = "app_wall_config";
    private static final String KEY_CATEGORY_SHOW = "key_app_wall_category_show";
    private static final String KEY_CONFIG_ENABLE = "key_app_wall_config_enable";
    private static final String KEY_GOOGLE_AD_ID = "key_google_ad_id";
    private static final String KEY_AD_SHOW_FIRST_POS = "key_app_wall_ad_show_first_pos";
    private static final String KEY_GAME_CATEGORY_FIRST_POS = "key_app_wall_game_category_first_pos";

    public static void setGameCategoryFirstPos(boolean gameCategoryFirstPos) {
        PrefHelper.put(KEY_GAME_CATEGORY_FIRST_POS, gameCategoryFirstPos, PREF_NAME);
    }

    public static void setAdShowFirstPos(boolean adShowFirstPos) {
        PrefHelper.put(KEY_AD_SHOW_FIRST_POS, adShowFirstPos, PREF_NAME);
    }

    public static void setCategoryShow(boolean isShow) {
        PrefHelper.put(KEY_CATEGORY_SHOW, isShow, PREF_NAME);
    }

    public static String getGoogleAdId() {
        // Empty until setGoogleAdId runs; DeviceInfo.buildToken concatenates this value as is,
        // empty or not.
        return PrefHelper.get(KEY_GOOGLE_AD_ID, "", PREF_NAME);
    }

    public static void setConfigEnable(boolean isConfigEnable) {
        PrefHelper.put(KEY_CONFIG_ENABLE, isConfigEnable, PREF_NAME);
    }

    public static boolean isGameCategoryFirstPos() {
        return PrefHelper.get(KEY_GAME_CATEGORY_FIRST_POS, true, PREF_NAME);
    }

    public static boolean isAdShowFirstPos() {
        return PrefHelper.get(KEY_AD_SHOW_FIRST_POS, true, PREF_NAME);
    }

    public static boolean isCategoryShow() {
        return PrefHelper.get(KEY_CATEGORY_SHOW, true, PREF_NAME);
    }

    public static boolean isConfigEnable() {
        // Defaults to disabled, unlike the three layout flags.
        return PrefHelper.get(KEY_CONFIG_ENABLE, false, PREF_NAME);
    }

    public static void setGoogleAdId(String googleAdvertiseId) {
        PrefHelper.put(KEY_GOOGLE_AD_ID, googleAdvertiseId, PREF_NAME);
    }
}
