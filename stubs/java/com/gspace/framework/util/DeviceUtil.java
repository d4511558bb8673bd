// Replacement for the maker's utility library: the device id (Settings.Secure.ANDROID_ID).
package com.gspace.framework.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    /** The ANDROID_ID of this device and app signer, or "" when unavailable. */
    public static String getDeviceId() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
