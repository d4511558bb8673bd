/*
 * Holds a config handler for the request dispatcher. AppConfig requests getAppConfig with empty
 * params. On a successful reply with errno 0 and a data object, it stores that object's JSON text
 * in AppSettings, then passes the raw response on.
 */
package com.galretix.primebox.vapp.config;

import com.galretix.primebox.config.ConfigHandler;
import com.galretix.primebox.event.AppSettings;
import com.gspace.framework.util.function.Function;

import org.json.JSONObject;

/**
 * The app's own config from the backend.
 */
public class AppConfigs {

    /**
     * The app's update info: what the backend sends is stored as is (AppSettings.getUpdateData),
     * and the reply is handed on to the callback, when there is one.
     */
    public static class AppConfig implements ConfigHandler {
        public static final String NAME = "getAppConfig";
        private final Function<JSONObject, Void> callback;

        public AppConfig(Function<JSONObject, Void> callback) {
            this.callback = callback;
        }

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
            // optInt returns 0 when errno is missing, so a reply without errno counts as a success
            // here.
            if (success && response != null && response.optInt("errno") == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    AppSettings.setUpdateData(data.toString());
                }
            }
            // The callback runs on every reply, including failures and a null response.
            if (callback != null) {
                callback.apply(response);
            }
            return true;
        }
    }
}
