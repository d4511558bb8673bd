/*
 * ChapingConfig requests getChapingConfig with empty params and copies chaping_interval_time from
 * the reply into AppSettings.
 */
package com.galretix.primebox.vapp.recommend;

import com.galretix.primebox.config.ConfigHandler;
import com.galretix.primebox.event.AppSettings;

import org.json.JSONObject;

/**
 * Configs of what the app recommends between launches.
 */
public class RecommendConfig {

    /** The interval between interstitials ("chaping") when opening apps of the space. */
    public static class ChapingConfig implements ConfigHandler {
        public static final String NAME = "getChapingConfig";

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
            if (success && response != null && response.optInt("errno") == 0) {
                JSONObject data = response.optJSONObject("data");
                // has is checked first, so a missing field leaves the stored interval as it was
                // instead of writing optInt's default of 0; a field that is present but not
                // numeric still becomes 0.
                if (data != null && data.has("chaping_interval_time")) {
                    AppSettings.setInsertAdInterval(data.optInt("chaping_interval_time"));
                }
            }
            return true;
        }
    }
}
