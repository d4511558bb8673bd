/*
 * Keeps the backend's simulator config as one raw string in preferences. saveServiceConfig stores
 * it without checking it, and getDeviceId parses it again on every call to read int_id.
 */
package com.galretix.primebox.core;

import com.galretix.primebox.util.pref.PrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The simulated device that the backend configures: its config is kept as the backend sent it.
 */
public class SimulatorManager {
    private static final String KEY_SERVICE_CONFIG = "key_simulator_service_config";

    /** The simulated device's id from the saved config ("int_id"), 0 while none is saved. */
    public static int getDeviceId() {
        try {
            // optInt gives 0 when int_id is missing or not a number, and a string that is not JSON
            // is caught below, so every bad input yields 0.
            return new JSONObject(PrefHelper.getString(KEY_SERVICE_CONFIG, "{}")).optInt("int_id");
        } catch (JSONException e) {
            return 0;
        }
    }

    public static void saveServiceConfig(String config) {
        PrefHelper.putString(KEY_SERVICE_CONFIG, config);
    }
}
