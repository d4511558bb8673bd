/*
 * Wraps SharedPreferences in private mode, opened from the application context on each call. The
 * three-argument get and put overloads take the file name last. The default-file helpers route to
 * those overloads or to the preferences directly. The set methods take the file first. Maps are
 * kept as a JSON string in the default file through JsonUtil.
 */
package com.galretix.primebox.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences access: the default file, or a named file given last (get/put) or first (sets).
 */
public class PrefHelper {
    private static final String DEFAULT_FILE = "gspace_settings";

    private static SharedPreferences prefs(String file) {
        return GSpaceApplication.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String get(String key, String defValue, String file) {
        return prefs(file).getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue, String file) {
        return prefs(file).getBoolean(key, defValue);
    }

    public static float get(String key, float defValue, String file) {
        return prefs(file).getFloat(key, defValue);
    }

    public static void put(String key, String value, String file) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the new value even before it is saved.
        prefs(file).edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value, String file) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, float value, String file) {
        prefs(file).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Resolves to the boolean get overload because defValue is a boolean.
        return get(key, defValue, DEFAULT_FILE);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value, DEFAULT_FILE);
    }

    public static String getString(String key, String defValue) {
        return get(key, defValue, DEFAULT_FILE);
    }

    public static void putString(String key, String value) {
        put(key, value, DEFAULT_FILE);
    }

    public static int getInt(String key, int defValue) {
        return prefs(DEFAULT_FILE).getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs(DEFAULT_FILE).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs(DEFAULT_FILE).getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs(DEFAULT_FILE).edit().putLong(key, value).apply();
    }

    /** Stored as JSON; an unset or unreadable value gives an empty map. */
    public static HashMap<String, String> getMap(String key) {
        // An unset key yields "", which JsonUtil turns into null without parsing; e.g. a stored
        // {"a":"1"} gives a map with a mapped to "1".
        HashMap<String, String> map = JsonUtil.fromJson(getString(key, ""),
                new TypeToken<HashMap<String, String>>() { }.getType());
        return map == null ? new HashMap<>() : map;
    }

    public static void putMap(String key, HashMap<String, String> map) {
        // Replaces the whole stored map; there is no per-entry update, so callers read with
        // getMap, change the map and write it back.
        putString(key, JsonUtil.toJson(map));
    }

    public static Set<String> getSet(String file, String key) {
        // The stored set is copied because SharedPreferences does not allow changes to the set it
        // returns; the copy can be changed freely.
        return new HashSet<>(prefs(file).getStringSet(key, new HashSet<>()));
    }

    public static void putSet(String file, String key, Set<String> set) {
        prefs(file).edit().putStringSet(key, set).apply();
    }
}
