/*
 * Keeps the signed-in user as JSON in preferences, read lazily into a cache that setUserInfo
 * replaces. LoginManager fills it after sign-in, and the backend's VIP and redeem replies update
 * it. Every write goes through setUserInfo, which saves the user and then asks PurchaseManager to
 * recompute the VIP state. notifyListeners posts refreshAppList to registered screens on the UI
 * thread. login and handleActivityResult work as a pair: the callback saved by the first is used
 * by the second when the sign-in screen returns.
 */
package com.galretix.primebox.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galretix.primebox.base.AppConstants;
import com.galretix.primebox.config.ConfigHandler;
import com.galretix.primebox.config.RequestDispatcher;
import com.galretix.primebox.session.SubscribeTimeStore;
import com.galretix.primebox.util.JsonUtil;
import com.galretix.primebox.util.pref.PrefHelper;
import com.galretix.primebox.vip.PurchaseManager;
import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.function.Function;
import com.gspace.framework.util.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account session: the signed-in user and the VIP time on the account, redeem codes, the
 * subscribe guide for redeem-code users, and whether the main screen has run. Registered screens
 * are told when the account changes.
 */
public class ActivityTracker {

    /** A screen that shows the account. */
    public interface LifecycleListener {
        void refreshAppList();

        void onExtraEvent();

        Context getContext();
    }

    /** Request code of the sign-in screen. */
    private static final int REQUEST_SIGN_IN = 50001;
    private static final String KEY_USER = "key_account_user_info";
    private static final String KEY_CODE_SUB_GUIDE_POP = "key_code_sub_guide_pop";
    private static final String KEY_CODE_SUB_GUIDE_PACKAGES = "key_code_sub_guide_packages";
    /**
     * One day in ms: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long GUIDE_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String METHOD_REDEEM = "exchangeRedeemCode";

    private static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * Static and volatile so any thread sees the first resume; nothing here sets it back to false,
     * so redirection lasts only until the first markResumed in the process.
     */
    private static volatile boolean mainResumed;

    /**
     * Guarded by its own lock, separate from the monitor that guards user and userLoaded.
     */
    private final List<LifecycleListener> listeners = new ArrayList<>();
    private UserInfo user;
    /**
     * Set after the first read or after setUserInfo, so from then on even a null user comes from
     * the cache without touching preferences.
     */
    private boolean userLoaded;
    /**
     * Callback of the sign-in started by login, held until handleActivityResult takes it.
     */
    private LoginManager.LoginCallback pendingLogin;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the subscribe guide for redeem-code users is due: switched on by the backend, the
     * user redeemed a code and is not VIP, it was not shown in the last day, and one of the
     * configured packages is on the device.
     */
    public static boolean isAny() {
        if (!PrefHelper.getBoolean(KEY_CODE_SUB_GUIDE_POP, false)) {
            return false;
        }
        UserInfo current = getInstance().getUser();
        // Users who never redeemed a code, and users already VIP through PurchaseManager, never
        // get the guide.
        if (current == null || !current.hasRedeemedCode() || PurchaseManager.getInstance().isVip()) {
            return false;
        }
        // Example: last shown at 1,000,000 ms and now 50,000,000 ms gives 49,000,000, under
        // 86,400,000, so it is not due yet.
        if (System.currentTimeMillis() - SubscribeTimeStore.getLastShowTime() < GUIDE_INTERVAL) {
            return false;
        }
        try {
            // An unset list reads as "[]" and the loop finds nothing.
            JSONArray packages = new JSONArray(PrefHelper.getString(KEY_CODE_SUB_GUIDE_PACKAGES, "[]"));
            PackageManager pm = AppContextHolder.getContext().getPackageManager();
            for (int i = 0; i < packages.length(); i++) {
                try {
                    // getPackageInfo throws when the package is absent, so the first installed
                    // package from the list ends the search with true.
                    pm.getPackageInfo(packages.optString(i), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                    // not on this device
                }
            }
        } catch (JSONException e) {
            // A stored list that does not parse is logged and treated as no match.
            Logger.e("HuaweiAccount", "bad guide packages: " + e);
        }
        return false;
    }

    /** Until the main screen has resumed once, entries such as shortcuts go through it. */
    public static boolean shouldRedirectToMain() {
        return !mainResumed;
    }

    public void markResumed() {
        mainResumed = true;
    }

    /** Refreshes the signed-in account without a screen; a failure keeps the stored user. */
    public void start() {
        if (!AppConstants.isAccountFeatureEnabled()) {
            return;
        }
        LoginManager.signIn(AppContextHolder.getContext(), new LoginManager.LoginCallback() {
            @Override
            public void onFailure(Exception exception, Intent signInIntent) {
                // signInIntent is ignored: without a screen the user is not asked, and the stored
                // user stays as it was.
                Logger.d("HuaweiAccount", "silent sign-in failed: " + exception);
            }

            @Override
            public void onSuccess() {
                // LoginManager has already stored the user, so listeners are told after the new
                // data is in place.
                notifyListeners();
            }
        });
    }

    public void register(LifecycleListener listener) {
        synchronized (listeners) {
            // Registering the same listener twice keeps one entry, so it is refreshed once per
            // change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregister(LifecycleListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Signs in. When the user has to act, the callback's failure carries the sign-in screen's
     * intent; its result goes to handleActivityResult and ends in the same callback.
     */
    public void login(LoginManager.LoginCallback callback) {
        // Stored before signing in so that a result arriving through handleActivityResult finds
        // it; a silent success leaves it set until the next sign-in result or login.
        pendingLogin = callback;
        LoginManager.signIn(AppContextHolder.getContext(), callback);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes, and results with no pending login, are ignored; resultCode is not
        // read, the data intent itself decides the outcome.
        if (requestCode != REQUEST_SIGN_IN || pendingLogin == null) {
            return;
        }
        LoginManager.LoginCallback callback = pendingLogin;
        // Cleared before handling so a second delivery of the same result finds nothing pending.
        pendingLogin = null;
        LoginManager.handleSignInResult(data, callback);
    }

    public boolean isLoggedIn() {
        return getUser() != null;
    }

    public synchronized UserInfo getUser() {
        if (!userLoaded) {
            user = JsonUtil.fromJson(PrefHelper.getString(KEY_USER, ""), UserInfo.class);
            userLoaded = true;
        }
        return user;
    }

    /** Stores the signed-in user; null signs out. */
    public void setUserInfo(UserInfo userInfo) {
        synchronized (this) {
            user = userInfo;
            userLoaded = true;
            // Saved inside the lock so the cache and the stored JSON change together; a sign-out
            // is stored as an empty string.
            PrefHelper.putString(KEY_USER, userInfo == null ? "" : JsonUtil.toJson(userInfo));
        }
        // Called after the lock is released, so the VIP recompute does not run while this monitor
        // is held.
        PurchaseManager.getInstance().refreshVipState();
    }

    public boolean hasVipExpireTime() {
        UserInfo current = getUser();
        return current != null && current.getVipEndTime() > 0;
    }

    /** Whether the account's VIP time runs now, by the backend's clock. */
    public boolean isAccountVip() {
        UserInfo current = getUser();
        // timeOffset turns the device clock into the backend's: with offset 60,000 and device time
        // 1,100,000 the backend time is 1,160,000, so a vipEndTime of 1,150,000 is already over.
        return current != null && current.vip
                && current.vipEndTime > System.currentTimeMillis() + current.timeOffset;
    }

    /**
     * Keeps the VIP state that the backend gave the account (times in ms); with needProcessSkus
     * the app's VIP state is worked out again.
     */
    public void updateVipInfo(boolean isVip, boolean needProcessSkus, long vipEndTime, long systemTime) {
        UserInfo current = getUser();
        if (current == null) {
            return;
        }
        current.vip = isVip;
        current.vipEndTime = vipEndTime;
        // A systemTime of 0 or less means the backend gave no clock, and the device clock is used
        // as is. Example: backend 1,060,000 and device 1,000,000 give offset 60,000.
        current.timeOffset = systemTime > 0 ? systemTime - System.currentTimeMillis() : 0;
        // setUserInfo saves the changes and already refreshes the VIP state; needProcessSkus asks
        // for one more refresh after it.
        setUserInfo(current);
        if (needProcessSkus) {
            PurchaseManager.getInstance().refreshVipState();
        }
        notifyListeners();
    }

    /**
     * Sends the redeem code for the signed-in user to the backend. The callback gets the JSON
     * reply (errno 0 = redeemed) on the main thread, or null when there was none.
     */
    public void exchangeCode(final String code, final Function<JSONObject, Void> callback) {
        // The user is taken at call time, and a successful reply marks that same object as
        // redeemed.
        final UserInfo current = getUser();
        RequestDispatcher.getInstance().dispatch(new ConfigHandler() {
            @Override
            public String getName() {
                return METHOD_REDEEM;
            }

            @Override
            public JSONObject getParams() throws JSONException {
                // Without a signed-in user the uid goes as an empty string.
                return new JSONObject().put("code", code).put("uid", current == null ? "" : current.getUid())
                        .put("version", AppConstants.VERSION_NAME);
            }

            @Override
            public boolean handleResponse(boolean success, final JSONObject reply) {
                // A missing errno counts as -1, so only an explicit 0 with a known user marks the
                // code redeemed; the callback gets the reply either way.
                if (reply != null && reply.optInt("errno", -1) == 0 && current != null) {
                    current.redeemedCode = true;
                    setUserInfo(current);
                }
                // The callback runs on the UI thread whatever thread delivered the response.
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(reply);
                    }
                });
                return true;
            }
        });
    }

    /** Stores the backend's switch and package list for the subscribe guide. */
    public void setCodeSubGuidePop(boolean enabled, JSONArray packageNames) {
        PrefHelper.putBoolean(KEY_CODE_SUB_GUIDE_POP, enabled);
        // A null list is stored as "[]", so isAny reads an empty list rather than missing data.
        PrefHelper.putString(KEY_CODE_SUB_GUIDE_PACKAGES, packageNames == null ? "[]" : packageNames.toString());
    }

    private void notifyListeners() {
        final List<LifecycleListener> copy;
        synchronized (listeners) {
            // Copied under the lock so screens may register or unregister during the refresh, and
            // the UI-thread loop runs without the lock; the loop calls only refreshAppList.
            copy = new ArrayList<>(listeners);
        }
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (LifecycleListener listener : copy) {
                    listener.refreshAppList();
                }
            }
        });
    }
}
