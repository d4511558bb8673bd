/*
 * SolutionConfig requests getGoogleFrameConfig with empty params and saves the reply's data object
 * as JSON text in AppSettings.
 */
package com.galretix.primebox.vapp.config;

import com.galretix.primebox.config.ConfigHandler;
import com.galretix.primebox.event.AppSettings;

import org.json.JSONObject;

/**
 * How the space provides Google's framework to its apps, as the backend configures it.
 */
public class SolutionConfigs {

    /** Stores the Google framework config as the backend sends it (AppSettings.getGoogleFrameConfig). */
    public static class SolutionConfig implements ConfigHandler {
        public static final String NAME = "getGoogleFrameConfig";

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public boolean handleResponse(boolean success, JSONObject response) {
            // A missing errno reads as 0 through optInt, so it passes this check.
            if (success && response != null && response.optInt("errno") == 0) {
                JSONObject data = response.optJSONObject("data");
                // An empty data object is ignored, so the config stored earlier is kept rather
                // than replaced by {}.
                if (data != null && data.length() > 0) {
                    AppSettings.setGoogleFrameConfig(data.toString());
                }
            }
            return true;
        }
    }
}
