/*
 * Fetches app-wall offers for each type from the backend and keeps them in a per-type map. load()
 * answers from the map when it can; otherwise it dispatches a request whose params name the type's
 * placement. The reply goes to onReply, which caches a parsed list and posts the outcome to the
 * main thread. refresh() empties the map and, while the wall is switched on, reloads both types
 * without a callback to refill it. jump() sends the user to an offer's store page, either directly
 * or by resolving its link through AppUrlLoader.
 */
package com.galretix.primebox.data.appwall;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.base.AppConstants;
import com.galretix.primebox.config.ConfigHandler;
import com.galretix.primebox.config.RequestDispatcher;
import com.galretix.primebox.data.appwall.callback.AppWallCallback;
import com.galretix.primebox.data.appwall.info.AppWallItem;
import com.galretix.primebox.data.appwall.info.AppWallPrefs;
import com.galretix.primebox.data.appwall.info.DeviceInfo;
import com.galretix.primebox.data.appwall.type.AppWallTypes;
import com.galretix.primebox.ui.widget.placeholder.state.PlaceholderTarget;
import com.galretix.primebox.ui.widget.placeholderview.core.PlaceholderView;
import com.galretix.primebox.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the app-wall offers of each type (TYPE_FIRST apps, TYPE_SECOND games) from the backend,
 * keeps the last list of each, and takes the user from an offer to its store page.
 */
public class AppWallManager {

    private static final String TAG = "AppWallManager";

    static final String METHOD = "getAppWallOffers";

    private static final AppWallManager INSTANCE = new AppWallManager();

    /**
     * A ConcurrentHashMap, so writes from onReply and reads from load() need no locking. A type is
     * absent until a list for it has parsed.
     */
    private final Map<Integer, List<AppWallItem>> cache = new ConcurrentHashMap<>();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the kept lists and, while the app wall is switched on, loads them again.
     */
    public void refresh() {
        // Cleared first, so a load() during the refresh goes to the backend instead of returning
        // the old list.
        cache.clear();
        if (AppWallPrefs.isConfigEnable()) {
            load(AppWallTypes.TYPE_FIRST, null);
            load(AppWallTypes.TYPE_SECOND, null);
        }
    }

    /**
     * Gives the kept list of the type, or loads it from the backend; the callback runs on the main
     * thread.
     */
    public void load(final int type, final AppWallCallback callback) {
        // A cached list is handed back synchronously on the caller's thread, through the overload
        // that has no hasMore.
        final List<AppWallItem> kept = cache.get(type);
        if (kept != null) {
            if (callback != null) {
                callback.onDataLoaded(type, kept);
            }
            return;
        }
        RequestDispatcher.getInstance().dispatch(new ConfigHandler() {
            @Override
            public String getName() {
                return METHOD;
            }

            @Override
            public JSONObject getParams() throws JSONException {
                // TYPE_SECOND uses placement ID_1002; every other type, including TYPE_FIRST, uses
                // ID_1001.
                String placementId = type == AppWallTypes.TYPE_SECOND
                        ? AppWallTypes.PlacementIds.ID_1002 : AppWallTypes.PlacementIds.ID_1001;
                JSONObject params = new JSONObject();
                params.put("placement_id", placementId);
                // The token is derived from the placement chosen above.
                params.put("token", DeviceInfo.buildToken(placementId));
                params.put("limit", DeviceInfo.getDefaultLimit());
                params.put("gaid", AppWallPrefs.getGoogleAdId());
                params.put("device_id", DeviceInfo.getHashedId());
                params.put("model", DeviceInfo.getModel());
                params.put("sdk", DeviceInfo.getSdkVersion());
                params.put("lang", AppConstants.LANG);
                return params;
            }

            @Override
            public boolean handleResponse(boolean success, JSONObject reply) {
                onReply(type, callback, reply);
                return true;
            }
        });
    }

    private void onReply(final int type, final AppWallCallback callback, final JSONObject reply) {
        // A null reply is reported through onRequestFailed with code -1, apart from backend
        // errors.
        if (reply == null) {
            Logger.e(TAG, "app wall request failed");
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRequestFailed(type, -1, "request failed");
                    }
                }
            });
            return;
        }
        // errno defaults to -1, so a reply without it counts as a failure.
        final int errno = reply.optInt("errno", -1);
        JSONObject data = reply.optJSONObject("data");
        // A list is parsed only when errno is 0 and data holds a "list" array; otherwise items
        // stays null and the failure path runs.
        final List<AppWallItem> items = errno == 0 && data != null && data.optJSONArray("list") != null
                ? JsonUtil.<List<AppWallItem>>fromJson(data.optJSONArray("list").toString(),
                        new TypeToken<List<AppWallItem>>() { }.getType())
                : null;
        // hasMore is read even on failure, but it is passed on only together with a list.
        final boolean hasMore = data != null && data.optBoolean("has_more");
        // Failures are not cached, so the next load() asks the backend again.
        if (items != null) {
            cache.put(type, items);
        }
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (items != null) {
                    callback.onDataLoaded(type, hasMore, items);
                } else {
                    // Backend failures carry the reply's own errno and msg, unlike the -1 used for
                    // a missing reply.
                    callback.onLoadFailed(type, errno, reply.optString("msg"));
                }
            }
        });
    }

    /**
     * Resolves the offer's link to the store; an offer without a link goes straight to the store
     * page of its package.
     */
    public void jump(Activity activity, AppWallItem item, PlaceholderView placeholderView) {
        // Without a link, the store page opens directly and the placeholder switches to
        // PlaceholderTarget at once; with a link, the placeholder view goes to AppUrlLoader.
        if (TextUtils.isEmpty(item.jumpUrl)) {
            AppUrlChecker.openGooglePlay(item.pkgName);
            placeholderView.show(PlaceholderTarget.class);
            return;
        }
        AppUrlLoader.checkAppUrl(activity, item.pkgName, item.jumpUrl, placeholderView);
    }
}
