/*
 * Holds the update decisions and the plugin bookkeeping as static methods over preferences and
 * files. For the app update, loadUpdateInfo feeds isUpdateAllowed, and shouldShowUpdate builds on
 * it together with the time that markUpdateShown saves. canJump and openOtherApp handle a move to
 * another installed package. shouldDownloadApk and canInstallCachedApk split on whether the APK
 * for the URL is already on disk, before installApk hands the file over. For the plugin,
 * saveApkPath stores the APK path and its package, recordInstall deletes the APK once that package
 * is installed, and checkPluginRequired reads the stored package to decide whether the plugin is
 * still missing.
 */
package com.galretix.primebox.core.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.FileUtils;
import com.gspace.framework.util.PackageUtils;
import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.client.env.RuntimeEnv;
import com.gspace.virtual.server.pm.PackageSetting;
import com.galretix.primebox.base.AppConstants;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.event.bus.CachePaths;
import com.galretix.primebox.util.JsonUtil;
import com.galretix.primebox.util.pref.PrefHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * What is stored about updates: the app's own update (the UpdateInfo kept in AppSettings, when its
 * dialog was last shown, installing the downloaded APK) and the 32-bit plugin (its downloaded APK
 * and package, and whether the space still needs it).
 */
public class ProxyStorage {
    private static final String TAG = "UpdateHelper";
    /** Authority of the FileProvider that hands downloaded APKs to the system installer. */
    public static final String INSTALL_AUTHORITY = "com.galretix.primebox.fileprovider.install";
    /**
     * Holds the wall-clock millis of the last markUpdateShown; it reads 0 until then, so the first
     * check is always due.
     */
    private static final String KEY_UPDATE_SHOWN_TIME = "key_update_dialog_shown_time";
    /**
     * saveApkPath writes the path and the package together. recordInstall clears only the path and
     * keeps the package, so checkPluginRequired can still test whether that package is installed.
     */
    private static final String KEY_PLUGIN_APK = "key_plugin_apk_path";
    private static final String KEY_PLUGIN_PACKAGE = "key_plugin_package";
    /** The dialog shown at start comes back at most once a day, unless the update is forced. */
    private static final long SHOW_INTERVAL = TimeUnit.DAYS.toMillis(1);

    /** The stored update info, or null when none is stored or it does not parse. */
    public static UpdateInfo loadUpdateInfo() {
        return JsonUtil.fromJson(AppSettings.getUpdateData(), UpdateInfo.class);
    }

    /**
     * True when the info offers a newer version than the installed one and says where to get it.
     * explore marks the user's own request (the menu), which every due update answers.
     */
    public static boolean isUpdateAllowed(UpdateInfo info, boolean explore) {
        // A null info, or a versionCode at or below the installed one, is never due; for example
        // 42 offered while 42 is installed gives false. getVersionCode yields 0 when the lookup
        // fails, and then any positive code counts as newer.
        if (info == null || info.versionCode <= getVersionCode()) {
            return false;
        }
        // A way to act is required: a download URL to install from, or a package name to open or
        // jump to. With neither there is nothing to offer.
        return !TextUtils.isEmpty(info.downloadUrl) || !TextUtils.isEmpty(info.packageName);
    }

    /** Whether the dialog opens by itself: a due update, forced or not shown for a day. */
    public static boolean shouldShowUpdate(UpdateInfo info, boolean explore) {
        if (!isUpdateAllowed(info, explore)) {
            return false;
        }
        // The user's own request and a forced update both skip the daily limit.
        if (explore || info.forceUpdate) {
            return true;
        }
        long last = PrefHelper.getLong(KEY_UPDATE_SHOWN_TIME, 0L);
        // Shown 23 hours ago gives false and 25 hours ago gives true. Because of Math.abs, a
        // stored time that is a day or more ahead of the clock also counts as due.
        return Math.abs(System.currentTimeMillis() - last) >= SHOW_INTERVAL;
    }

    public static void markUpdateShown() {
        // Without this call the day limit in shouldShowUpdate never starts counting, and the
        // dialog would be due at every check.
        PrefHelper.putLong(KEY_UPDATE_SHOWN_TIME, System.currentTimeMillis());
    }

    /**
     * True when the update moves to another package that the device already has, so that app is
     * opened instead. onlyJump (before any dialog) jumps only for a forced update.
     */
    public static boolean canJump(UpdateInfo info, boolean onlyJump) {
        // The target must be a package other than this app; an update to this app's own package is
        // an in-place upgrade, not a move.
        if (info == null || TextUtils.isEmpty(info.packageName)
                || TextUtils.equals(info.packageName, AppContextHolder.getContext().getPackageName())) {
            return false;
        }
        if (onlyJump && !info.forceUpdate) {
            return false;
        }
        return PackageUtils.isInstalled(info.packageName);
    }

    /** Starts the package's launcher activity; false when it has none. */
    public static boolean openOtherApp(Activity activity, String packageName) {
        // getLaunchIntentForPackage returns null for a package with no launcher entry or none
        // installed, and that case is reported as false instead of throwing.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    /** Opens the package's page in the store app (the caller has checked that it is installed). */
    public static void openInAppStore(Activity activity, int installType, String packageName) {
        Logger.i(TAG, "open store, installType " + installType);
        // The details link is pinned to one store package, so no chooser appears; if that store is
        // absent, startActivity throws and the failure is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.huawei.appmarket");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, e);
        }
    }

    /** The APK still has to be downloaded: there is a URL and no downloaded file yet. */
    public static boolean shouldDownloadApk(UpdateInfo info, boolean explore) {
        // This check and canInstallCachedApk are exact opposites on the file's presence for a
        // given URL. The file is looked up at the path that CachePaths derives from the URL.
        return info != null && !TextUtils.isEmpty(info.downloadUrl)
                && !new File(getUpdateFilePath(info.downloadUrl)).isFile();
    }

    /** The APK of this update was downloaded before and can be installed at once. */
    public static boolean canInstallCachedApk(UpdateInfo info, boolean explore) {
        return info != null && !TextUtils.isEmpty(info.downloadUrl)
                && new File(getUpdateFilePath(info.downloadUrl)).isFile();
    }

    /** Where the update APK of the URL is downloaded to. */
    public static String getUpdateFilePath(String url) {
        return CachePaths.getUpdateFilePath(url);
    }

    /**
     * The text for the user: a plain string as it is, or from a JSON object keyed by language the
     * entry of the device language, else the English one.
     */
    public static String getUpdateContent(String content) {
        // Only text that starts with a brace after trimming is tried as JSON; null and plain text
        // come back unchanged.
        if (content == null || !content.trim().startsWith("{")) {
            return content;
        }
        try {
            JSONObject texts = new JSONObject(content);
            String text = texts.optString(AppConstants.LANG);
            // optString returns an empty string for a missing key, which falls back to en. For
            // example, {"en":"Fixes"} on a device whose language key is absent returns Fixes; if
            // en is missing too, the result is empty.
            return TextUtils.isEmpty(text) ? texts.optString("en") : text;
        } catch (Exception e) {
            // Text that starts with a brace but is not valid JSON is shown raw.
            return content;
        }
    }

    /** Hands the APK file to the system installer. */
    public static void installApk(Context context, String filePath) {
        // A missing path, or one that is not a regular file, is logged and skipped, so the
        // installer is never started without an APK.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            Logger.w(TAG, "no apk to install: " + filePath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, INSTALL_AUTHORITY, new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a context that is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, e);
        }
    }

    /** Keeps the downloaded plugin APK and the package it holds. */
    public static void saveApkPath(Context context, String filePath) {
        // getPackageArchiveInfo reads the package name from the APK file. If the path is empty or
        // the archive does not parse, an empty package is stored, which turns off recordInstall's
        // cleanup and checkPluginRequired's installed test.
        PackageInfo info = TextUtils.isEmpty(filePath) ? null
                : context.getPackageManager().getPackageArchiveInfo(filePath, 0);
        PrefHelper.putString(KEY_PLUGIN_APK, filePath);
        PrefHelper.putString(KEY_PLUGIN_PACKAGE, info == null ? "" : info.packageName);
    }

    /** Keeps the downloaded plugin APK and installs it. */
    public static void installPlugin(Context context, String filePath) {
        // The path and package are saved before the installer starts, so recordInstall can match
        // the package once the install completes.
        saveApkPath(context, filePath);
        installApk(context, filePath);
    }

    /** A package was installed on the device: once it is the plugin, its downloaded APK goes. */
    public static void recordInstall(String packageName) {
        String plugin = PrefHelper.getString(KEY_PLUGIN_PACKAGE, "");
        // Called for any installed package; only the stored plugin package matches, and anything
        // else returns with nothing changed.
        if (TextUtils.isEmpty(plugin) || !TextUtils.equals(plugin, packageName)) {
            return;
        }
        String apk = PrefHelper.getString(KEY_PLUGIN_APK, "");
        if (!TextUtils.isEmpty(apk)) {
            // Deletes the downloaded APK and clears its path; the stored package stays.
            FileUtils.delete(new File(apk));
        }
        PrefHelper.putString(KEY_PLUGIN_APK, "");
    }

    /**
     * True while the 32-bit plugin must be installed first: the device is 64-bit, the plugin's
     * download is configured, and it is not installed. Without anyApp, only when an app in the
     * space needs it; with anyApp, whatever the space holds.
     */
    public static boolean checkPluginRequired(boolean anyApp) {
        // Only a 64-bit runtime that has a configured 32-bit download URL can need the plugin;
        // otherwise the answer is false at once.
        if (!RuntimeEnv.is64Bit() || TextUtils.isEmpty(AppSettings.getDownload32BitUrl())) {
            return false;
        }
        String plugin = PrefHelper.getString(KEY_PLUGIN_PACKAGE, "");
        // An empty stored package (nothing downloaded yet, or an archive that did not parse) does
        // not count as installed, so the check goes on.
        if (!TextUtils.isEmpty(plugin) && PackageUtils.isInstalled(plugin)) {
            return false;
        }
        if (anyApp) {
            return true;
        }
        // Stops at the first app in the space that VirtualCore says needs the plugin; an empty
        // space gives false.
        for (PackageSetting setting : VirtualCore.get().getInstalledApps()) {
            if (VirtualCore.get().needs32BitPlugin(setting.packageName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static int getVersionCode() {
        Context context = AppContextHolder.getContext();
        try {
            // Reads the deprecated int versionCode, hence the suppression; any lookup failure
            // becomes 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
