/*
 * Handles the backend's app-wall config request and copies its switches into AppWallPrefs.
 */
package com.galretix.primebox.data.appwall;

import com.galretix.primebox.config.ConfigHandler;
import com.galretix.primebox.data.appwall.info.AppWallPrefs;

import org.json.JSONObject;

/**
 * The app wall's switches from the backend.
 */
public class AppWallConfig {

    /** Stores the switches that decide whether and how the app gallery shows (AppWallPrefs). */
    public static class AppWallHandler implements ConfigHandler {
        public static final String NAME = "getAppWallConfig";

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public JSONObject getParams() {
            // The request sends no parameters.
            return new JSONObject();
        }

        @Override
        public boolean handleResponse(boolean success, JSONObject response) {
            // Only a successful reply with errno 0 and a non-empty data object changes the prefs;
            // otherwise the stored switches stay as they were.
            if (success && response != null && response.optInt("errno") == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null && data.length() > 0) {
                    // A missing "switch" reads as false and turns the wall off, while the three
                    // layout flags default to true when absent.
                    AppWallPrefs.setConfigEnable(data.optBoolean("switch"));
                    AppWallPrefs.setCategoryShow(data.optBoolean("category_show", true));
                    AppWallPrefs.setGameCategoryFirstPos(data.optBoolean("game_category_first_pos", true));
                    AppWallPrefs.setAdShowFirstPos(data.optBoolean("ad_show_first_pos", true));
                }
            }
            // Returns true even when nothing was stored.
            return true;
        }
    }
}
