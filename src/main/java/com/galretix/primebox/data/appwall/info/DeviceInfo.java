/*
 * Static helpers that gather device facts for app wall requests. They cover Build fields, the Play
 * services advertising id, a cached hashed device id, the primary CPU ABI and Harmony OS detection
 * through reflective system property reads. buildToken hashes the stored ad id, hashed id,
 * instruction, SDK level and current time in that order, so two calls differ whenever the
 * millisecond clock has moved.
 */
package com.galretix.primebox.data.appwall.info;

import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.gspace.framework.util.DeviceUtil;
import com.gspace.framework.util.HashUtil;
import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.core.VirtualCore;
import com.galretix.primebox.util.DeviceIdUtil;

public class DeviceInfo {
    /**
     * Filled lazily by getHashedId; it is recomputed on each call while the result is null or
     * empty.
     */
    private static String cachedHashedId;
    private static String LOG_TAG = "AppWallManager";

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAdvertisingId() {
        try {
            // Play services rejects this lookup on the main thread; that and any other exception
            // are logged, and an empty string is returned.
            return AdvertisingIdClient.getAdvertisingIdInfo(VirtualCore.get().getContext()).
                    getId();
        } catch (Exception e) {
            Logger.info(LOG_TAG, e.getMessage());
        }
        return "";
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getHashedId() {
        if (TextUtils.isEmpty(cachedHashedId)) {
            cachedHashedId = DeviceIdUtil.getHashedDeviceId(DeviceUtil.getDeviceId());
        }
        return cachedHashedId;
    }

    public static String getDevice(Object context) {
        return Build.DEVICE;
    }

    public static String getBrand(Object context) {
        return Build.BRAND;
    }

    public static String buildToken(String instruction) {
        // The parts are concatenated before hashing, e.g. stored ad id + hashed id + "load" + 30 +
        // current millis, so the token is not reproducible later.
        return HashUtil.hash(AppWallPrefs.getGoogleAdId() + getHashedId() + instruction + getSdkVersion() + System.currentTimeMillis());
    }

    public static int getDefaultLimit() {
        return 50;
    }

    /** The machine id sent with reports: the hashed device id. */
    public static String getMid() {
        return getHashedId();
    }

    public static String getDeviceId() {
        return DeviceUtil.getDeviceId();
    }

    public static boolean isX86() {
        // Only the preferred ABI is tested, so "x86" and "x86_64" both match; an empty ABI list
        // gives false.
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86");
    }

    public static boolean isHarmonyOs() {
        // Either signal suffices: a platform name equal to "harmony" in any case, or any non-empty
        // platform version.
        return "harmony".equalsIgnoreCase(systemProperty("hw_sc.build.platform.name"))
                || !TextUtils.isEmpty(getHarmonyOsVersion());
    }

    public static String getHarmonyOsVersion() {
        return systemProperty("hw_sc.build.platform.version");
    }

    private static String systemProperty(String key) {
        try {
            // SystemProperties.get(String) is static, hence the null receiver; a null value or any
            // reflection failure becomes an empty string.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
