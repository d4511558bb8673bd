/*
 * Keeps the dark-theme flag in the default preferences file through PrefHelper and wraps
 * ContextCompat to load drawables and colours. getInstance and getStatusBarHelper return the same
 * single instance, which holds no state of its own.
 */
package com.galretix.primebox.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.galretix.primebox.util.pref.PrefHelper;

/**
 * The app's theme: dark mode as DarkModeActivity sets it, the avatar and the status bar colour.
 */
public class PermissionUtils {
    private static final String KEY_DARK_THEME = "key_dark_theme";
    private static final PermissionUtils INSTANCE = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return INSTANCE;
    }

    public static PermissionUtils getStatusBarHelper() {
        return INSTANCE;
    }

    public boolean isDarkTheme() {
        // Defaults to false, so the light theme applies until the flag is written.
        return PrefHelper.getBoolean(KEY_DARK_THEME, false);
    }

    public void setDarkTheme(boolean dark) {
        PrefHelper.putBoolean(KEY_DARK_THEME, dark);
    }

    public Drawable getAvatarDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
