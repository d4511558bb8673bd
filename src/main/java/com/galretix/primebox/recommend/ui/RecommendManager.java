/*
 * Keeps recommendation state in the custom_rec_config preference file: the floating button's
 * position and orientation, plus RecommendItem entries stored as JSON by key. checkDisplayable
 * allows a placement only when the item is present, switched on, has an icon URL, passes the VIP
 * rule and already has its icon file in DownloadCache. openItem dispatches by type to an app
 * launch, the external browser, the appwall URL loader or an in-app web page. markForDelete queues
 * replaced icon URLs, and clearPendingFiles deletes their cached files in one background pass.
 */
package com.galretix.primebox.recommend.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.data.appwall.AppUrlLoader;
import com.galretix.primebox.data.appwall.info.AppWallPrefs;
import com.galretix.primebox.data.appwall.info.DeviceInfo;
import com.galretix.primebox.feature.download.manager.DownloadCache;
import com.galretix.primebox.ui.activity.WebActivity;
import com.galretix.primebox.util.AppLauncher;
import com.galretix.primebox.util.JsonUtil;
import com.galretix.primebox.util.pref.PrefHelper;
import com.galretix.primebox.vip.PurchaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendManager {

    public static final int TYPE_APP = 1001;

    public static final int TYPE_BROWSER = 1002;

    public static final int TYPE_WEB_APPWALL = 1003;

    public static final int TYPE_WEB = 1004;

    public static final String TAG = "RecommendFunc";

    public static final String POS_TITLE_BAR = "pos_title_bar";

    public static final String POS_MAIN_FLOATING = "pos_main_floating";
    /**
     * Icon URLs whose cached files wait for deletion; guarded by locking on the list itself.
     */
    private static final List<String> pendingDeleteUrls = new ArrayList<>();
    private static final String PREF_FILE = "custom_rec_config";
    private static final String KEY_FLOAT_LAST_X = "key_main_float_last_x";
    private static final String KEY_FLOAT_LAST_Y = "key_main_float_last_y";
    private static final String KEY_LAST_SCREEN_LAND = "key_last_screen_is_land";

    /**
     * Reads with Integer.MAX_VALUE as the default when no position was saved, returned as a float.
     */
    public static float getFloatLastX() {
        return PrefHelper.get(KEY_FLOAT_LAST_X, Integer.MAX_VALUE, PREF_FILE);
    }

    public static float getFloatLastY() {
        return PrefHelper.get(KEY_FLOAT_LAST_Y, Integer.MAX_VALUE, PREF_FILE);
    }

    public static boolean isLastScreenLand() {
        return PrefHelper.get(KEY_LAST_SCREEN_LAND, false, PREF_FILE);
    }

    public static void setFloatLastX(float floatLastX) {
        PrefHelper.put(KEY_FLOAT_LAST_X, floatLastX, PREF_FILE);
    }

    public static void setFloatLastY(float floatLastY) {
        PrefHelper.put(KEY_FLOAT_LAST_Y, floatLastY, PREF_FILE);
    }

    public static void setLastScreenLand(boolean isLastScreenLand) {
        PrefHelper.put(KEY_LAST_SCREEN_LAND, isLastScreenLand, PREF_FILE);
    }

    /**
     * Writes raw JSON under any caller-chosen key in the same file; loadItem later parses it from
     * that key.
     */
    public static void savePrefString(String key, String content) {
        PrefHelper.put(key, content, PREF_FILE);
    }

    public static boolean canShowTitleBar(RecommendItem item) {
        return checkDisplayable(POS_TITLE_BAR, item);
    }

    public static boolean canShowFloating(RecommendItem item) {
        return checkDisplayable(POS_MAIN_FLOATING, item);
    }

    /**
     * tag appears only in log lines; the cheap field checks run before the file-system check.
     */
    private static boolean checkDisplayable(String tag, RecommendItem item) {
        if (item == null) {
            Logger.d(TAG, tag + " data model is null");
            return false;
        }

        if (!item.switchOn) {
            Logger.d(TAG, tag + " cloud is closed");
            return false;
        }

        if (TextUtils.isEmpty(item.iconUrl)) {
            Logger.d(TAG, tag + " iconUrl is empty");
            return false;
        }

        // A VIP user sees the item only when vipShow is set; non-VIP users are not filtered by
        // this rule.
        if (PurchaseManager.getInstance().isVip() && !item.vipShow) {
            Logger.d(TAG, tag + " vip not show");
            return false;
        }

        // Nothing here starts the icon download, so the item stays hidden until its icon file
        // exists in the cache.
        String cachePath = DownloadCache.getFilePath(item.iconUrl);
        boolean isExist = new File(cachePath).exists();
        if (!isExist) {
            Logger.d(TAG, tag + " cache img file not exists");
        }
        return isExist;
    }

    public static RecommendItem loadItem(final String prefKey) {
        // A missing or empty entry gives a default item whose switchOn is false, which
        // checkDisplayable rejects.
        String argsJson = PrefHelper.get(prefKey, "", PREF_FILE);
        if (TextUtils.isEmpty(argsJson)) {
            return new RecommendItem();
        }
        return JsonUtil.fromJson(argsJson, RecommendItem.class);
    }

    public static File getIconFile(RecommendItem item) {
        if (item == null) {
            Logger.d(TAG, "data model is null");
            return null;
        }
        return getCachedFile(item.iconUrl);
    }

    /**
     * The returned File may point at a path that does not exist yet; callers must check it
     * themselves.
     */
    private static File getCachedFile(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String cachePath = DownloadCache.getFilePath(url);
        if (TextUtils.isEmpty(cachePath)) {
            return null;
        }
        return new File(cachePath);
    }

    public static void openItem(final Activity host, RecommendItem item) {
        if (item == null) {
            return;
        }
        // Every type except TYPE_APP needs jumpUrl; an app item is opened by package name alone.
        if (item.type != TYPE_APP
                && TextUtils.isEmpty(item.jumpUrl)) {
            Logger.d(TAG, "jump url is empty!");
            return;
        }
        switch (item.type) {
            case TYPE_APP:
                if (TextUtils.isEmpty(item.packageName)) {
                    Logger.d(TAG, "package name is empty!");
                    break;
                }
                AppLauncher.openApp(AppContextHolder.getContext(), item.packageName, "com.galretix.primebox");
                break;
            case TYPE_BROWSER:
                // Any exception while parsing the URL or starting the view intent is caught and
                // printed, so openItem returns normally.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.jumpUrl));
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContextHolder.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_WEB_APPWALL:
                String url = item.jumpUrl;
                // gaid and androidId are parameter names, not values: with jumpUrl "u?a=1", gaid
                // "g" and androidId "d", the result is "u?a=1&g=<ad id>&d=<hashed
                // id>&channel=com.galretix.primebox".
                if (!TextUtils.isEmpty(item.gaid)) {
                    url = url + "&" + item.gaid + "=" + AppWallPrefs.getGoogleAdId();
                }
                if (!TextUtils.isEmpty(item.androidId)) {
                    url = url + "&" + item.androidId + "=" + DeviceInfo.getHashedId();
                }
                url = url + "&channel=com.galretix.primebox";
                // Only this branch uses the host Activity; the others start from the application
                // context.
                AppUrlLoader.checkAppUrl(host, item.packageName, url, null);
                break;
            case TYPE_WEB:
                Intent webIntent = WebActivity.createIntent(item.jumpUrl, "");
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContextHolder.getContext().startActivity(webIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Queues the stored item's icon URL only when a different, non-empty newUrl replaces it. Call
     * it before the new item is saved under prefName, because loadItem must still return the old
     * entry; once the new one is stored, the URLs match and nothing is queued.
     */
    public static void markForDelete(final String prefName, final String newUrl) {
        RecommendItem item = loadItem(prefName);
        if (item == null) return;
        if (TextUtils.isEmpty(item.iconUrl) || TextUtils.isEmpty(newUrl)) {
            return;
        }
        if (TextUtils.equals(item.iconUrl, newUrl)) {
            return;
        }
        synchronized (pendingDeleteUrls) {
            pendingDeleteUrls.add(item.iconUrl);
        }
    }

    /**
     * Deletion runs on TaskRunner under the queue's lock, and the queue is emptied after the loop.
     * A URL queued twice is harmless because existence is checked.
     */
    public static void clearPendingFiles() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // markForDelete waits on this same lock, so the list cannot change during the
                // for-each and raise ConcurrentModificationException; any URL queued before this
                // task runs is included in the pass.
                synchronized (pendingDeleteUrls) {
                    for (String url : pendingDeleteUrls) {
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        Logger.d(TAG, "delete file url:" + url);
                        String cachePath = DownloadCache.getFilePath(url);
                        File cacheFile = new File(cachePath);
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                    }
                    pendingDeleteUrls.clear();
                }
            }
        });
    }
}
