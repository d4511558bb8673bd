/*
 * Hashes a device id with HashUtil; a null or empty id short-circuits to an empty string, so
 * HashUtil never sees it.
 */
package com.galretix.primebox.util;

import android.text.TextUtils;

import com.gspace.framework.util.HashUtil;

/**
 * The device id as sent to the backend: hashed, never in plain text.
 */
public class DeviceIdUtil {
    public static String getHashedDeviceId(String deviceId) {
        return TextUtils.isEmpty(deviceId) ? "" : HashUtil.hash(deviceId);
    }
}
