/*
 * Stores each slot's backend JSON as a string in a preference file of its own, keyed by the local
 * slot key. Readers parse it again on every call, and isAdEnabled reduces it to the status check
 * that AdManager makes before loading.
 */
package com.galretix.primebox.data.ads;

import android.text.TextUtils;

import com.galretix.primebox.util.pref.PrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad configs of the slots, as the backend sent them (see {@link AdConfig2} for the fields).
 */
public class AdPrefs {
    /**
     * A separate preference file, so slot keys never meet other preference keys.
     */
    private static final String FILE = "ad_config";

    /** Saves one slot's config JSON under its local slot key. */
    public static void saveAdConfig(String slot, String config) {
        PrefHelper.put(slot, config, FILE);
    }

    /** The slot's saved config, or null when none was saved or it is not valid JSON. */
    public static JSONObject getAdConfig(String slot) {
        String config = PrefHelper.get(slot, "", FILE);
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            return new JSONObject(config);
        } catch (JSONException e) {
            return null;
        }
    }

    /** True when the slot's config has status 1; a slot with no config is off. */
    public static boolean isAdEnabled(String slot) {
        JSONObject config = getAdConfig(slot);
        // optInt yields 0 for a missing or non-numeric status, so only the value 1 turns the slot
        // on; status 2, for example, is off.
        return config != null && config.optInt("status") == 1;
    }
}
