/*
 * Fetches remote configuration in one batched request and spreads the results into local settings
 * stores. requestServiceConfig throttles itself, then on a TaskRunner thread builds a fresh list
 * of ConfigHandler objects and passes the whole list to RequestDispatcher. Each handler supplies a
 * request name and JSON parameters, and its handleResponse receives a success flag and the
 * response object. The handlers here check that flag and a non-null response, most also require an
 * errno of 0, and then they read the "data" field. Most move the parsing onto another TaskRunner
 * task, so stored values appear after handleResponse returns, and every handler class in this file
 * returns true.
 */
package com.galretix.primebox.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.account.ActivityTracker;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.core.SimulatorManager;
import com.galretix.primebox.recommend.ui.ApkDownloader;
import com.galretix.primebox.recommend.ui.RecommendManager;
import com.galretix.primebox.share.ShareManager;
import com.galretix.primebox.data.ads.AdConfig2;
import com.galretix.primebox.data.ads.AdPrefs;
import com.galretix.primebox.data.appwall.AppWallConfig;
import com.galretix.primebox.data.network.data.VipProductResponse;
import com.galretix.primebox.util.JsonUtil;
import com.galretix.primebox.vapp.VappSolutionManager;
import com.galretix.primebox.vapp.config.AppConfigs;
import com.galretix.primebox.vapp.config.SolutionConfigs;
import com.galretix.primebox.vapp.recommend.RecommendConfig;
import com.galretix.primebox.vip.VipProductStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHelper {

    /**
     * Log tag used by requestServiceConfig and by GlobalConfig's logging.
     */
    static final String TAG = "ConfigHelper";

    /**
     * Time in milliseconds of the most recent call to requestServiceConfig, whether or not that
     * call went ahead; it starts at 0, so the first call is never throttled.
     */
    private static long lastRequestTime;

    /**
     * Starts a background refresh of all remote configs unless another call came within the last 3
     * seconds; it returns at once and gives no result or callback.
     */
    public static void requestServiceConfig() {

        // The throttle check also records the current time, so it must run exactly once per call.
        if (isRequestedRecently()) {
            return;
        }

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {

                // Maps the server-side ad type names, which are sent as request parameters, to the
                // local AdConfig2.AdSlot keys under which CommonAdConfig saves each returned
                // entry.
                HashMap<String, String> adMap = new HashMap<>();
                adMap.put("app_boot_open_screen", AdConfig2.AdSlot.APP_BOOT_OPEN_SCREEN);
                adMap.put("double_boot_app_open_screen", AdConfig2.AdSlot.DOUBLE_BOOT_APP_OPEN_SCREEN);
                adMap.put("shortcut_open_scree", AdConfig2.AdSlot.SHORTCUT_OPEN_SCREEN);
                adMap.put("home_page_chaping", AdConfig2.AdSlot.HOME_PAGE_CHAPING);
                adMap.put("background_chaping", AdConfig2.AdSlot.BACKGROUND_CHAPING);
                adMap.put("recover_chaping", AdConfig2.AdSlot.RECOVER_CHAPING);
                adMap.put("double_open_chaping", AdConfig2.AdSlot.DOUBLE_OPEN_CHAPING);
                adMap.put("shortcut_chaping", AdConfig2.AdSlot.SHORTCUT_CHAPING);
                adMap.put("home_page_banner", AdConfig2.AdSlot.HOME_PAGE_BANNER);

                // Handler objects are created new for every request, so none carries state over
                // from an earlier refresh.
                ArrayList<ConfigHandler> handlers = new ArrayList<>();
                handlers.add(new AppConfigs.AppConfig(null));
                handlers.add(new GlobalConfig());
                handlers.add(new CommonAdConfig(adMap));
                handlers.add(new SubscriptionLifeConfig());
                handlers.add(new SimulatorConfig());
                handlers.add(new SolutionConfigs.SolutionConfig());
                handlers.add(new RecommendConfig.ChapingConfig());
                handlers.add(new AppWallConfig.AppWallHandler());
                handlers.add(new PermissionDialogConfig());
                handlers.add(new GooglePlayControlConfig());
                handlers.add(new CloneAppSelfUpdateConfig());
                handlers.add(new SpecialConfig());
                handlers.add(new VaSolutionConfig());
                handlers.add(new RecommendJumpConfig());
                handlers.add(new ShareManager.GuojiShareConfig());
                // All fifteen handlers go out in a single dispatcher call.
                RequestDispatcher.getInstance().request(handlers);

                Logger.log(TAG, "****request service config****");
            }
        });

    }

    // Returns true when the previous request was made within the last 3 seconds
    private static boolean isRequestedRecently() {
        // The stamp is overwritten even when a call is suppressed, so calls at 0 s, 2 s and 4 s
        // let only the first through: at 4 s the gap to the suppressed 2 s call is 2 s, which is
        // inside the window. A gap of exactly 3000 ms still counts as recent because the test is
        // <=.
        boolean requested = System.currentTimeMillis() - lastRequestTime <= TimeUnit.SECONDS.toMillis(3);
        lastRequestTime = System.currentTimeMillis();
        return requested;
    }

    /**
     * Reads the "getSpecial" result and stores its is_special flag through AppSettings.setPartner;
     * unlike most handlers here, it parses on the calling thread instead of posting to TaskRunner.
     */
    public static class SpecialConfig implements ConfigHandler {

        public static final String NAME = "getSpecial";

        @Override
        public JSONObject getParams() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean handleResponse(boolean success, final JSONObject response) {
            if(success && response!=null){
                // optInt yields 0 when errno is absent, so a response without errno is treated as
                // success here and in the other errno checks.
                int errno = response.optInt("errno");
                if(errno==0) {
                    try {
                        final JSONObject dataObj = response.optJSONObject("data");
                        // An empty or missing data object leaves the stored partner flag
                        // unchanged, while a present object without is_special stores false.
                        if (dataObj != null && dataObj.length() > 0) {
                            Logger.log(SpecialConfig.NAME, dataObj.toString());
                            AppSettings.setPartner(dataObj.optBoolean("is_special"));
                        }
                    }catch (Throwable e){
                        Logger.logError(SpecialConfig.NAME,e);
                    }
                }
            }
            return true;
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * Stores whether the clone app updates itself, plus the set of package names kept under the
     * "auto_update_vapp_file" key. There is no errno check here: any successful, non-null response
     * is parsed.
     */
    public static class CloneAppSelfUpdateConfig implements ConfigHandler{

        public static final String NAME = "getCloneAppSelfUpdateList";

        @Override
        public JSONObject getParams() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public boolean handleResponse(boolean success, final JSONObject response) {
            if(success && response!=null){
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject dataObj = response.optJSONObject("data");
                            if (dataObj != null && dataObj.length() > 0) {
                                Logger.log(CloneAppSelfUpdateConfig.NAME, dataObj.toString());
                                // The flag is written before the package array is read, so it
                                // stays saved even if reading the array throws and the set is
                                // never stored; the Throwable catch only logs.
                                AppSettings.setAutoUpdateSelf(dataObj.optBoolean("clone_app_self_update"));
                                JSONArray jsonArray = dataObj.optJSONArray("app_package_name");
                                // The HashSet drops duplicate package names, and the whole set
                                // replaces the value saved under that key.
                                HashSet<String> packageNames = new HashSet<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    packageNames.add(jsonArray.get(i).toString());
                                }
                                AppSettings.setAutoUpdateValue("auto_update_vapp_file", packageNames);
                            }
                        }catch (Throwable e){
                            Logger.logError(CloneAppSelfUpdateConfig.NAME,e);
                        }
                    }
                });
            }
            return true;
        }
    }

    /**
     * Stores the google_play_show number and the old_user_show_gp_icon flag; missing keys are
     * saved as 0 and false respectively. As in the handler above, errno is not checked.
     */
    public static class GooglePlayControlConfig implements ConfigHandler {

        public static final String NAME = "getGooglePlayControl";

        @Override
        public JSONObject getParams() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public boolean handleResponse(boolean success, final JSONObject response) {
            if(success && response!=null){
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject dataObj = response.optJSONObject("data");
                            if (dataObj != null && dataObj.length() > 0) {
                                Logger.log(GooglePlayControlConfig.NAME, dataObj.toString());
                                AppSettings.setGooglePlayShow(dataObj.optInt("google_play_show"));
                                AppSettings.setOldUserGooglePlayShow(dataObj.optBoolean("old_user_show_gp_icon"));
                            }
                        }catch (Throwable e){
                            Logger.logError(GooglePlayControlConfig.NAME,e);
                        }
                    }
                });

            }
            return true;
        }
    }

    /**
     * Builds a map from app package name to permission string and saves it as a whole.
     */
    public static class PermissionDialogConfig implements ConfigHandler {

        public static final String NAME = "getPermissionDialogControl";

        @Override
        public JSONObject getParams() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean handleResponse(boolean success, final JSONObject response) {
            if (success && response != null) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // There are three cases: missing data leaves the saved map alone, an empty
                        // array saves an empty map, and a non-empty array replaces the saved map.
                        JSONArray data = response.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            Logger.log("hf_PermissionDialogControlModule:" + data);
                            HashMap<String, String> map = new HashMap<>();
                            try {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    String key = jsonObject.optString("app_package_name");
                                    String value = jsonObject.optString("permission");
                                    // A repeated package name keeps the value of its last entry,
                                    // and an entry missing a field stores an empty string for that
                                    // field.
                                    map.put(key, value);
                                }
                                // The map is saved only after the whole loop succeeds, so a single
                                // malformed array element means nothing from this response is
                                // stored.
                                AppSettings.setPermissionCloudValue(map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (data != null && data.length() == 0) {
                            AppSettings.setPermissionCloudValue(new HashMap<String, String>());
                        }
                    }
                });
            }
            return true;
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * Saves one recommendation entry per placement and blanks the two known placements that the
     * server no longer lists.
     */
    public static class RecommendJumpConfig implements ConfigHandler{

        public static final String NAME = "getRecommendJump";

        @Override
        public JSONObject getParams() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public boolean handleResponse(boolean success, JSONObject response) {
            if(success && response!=null){
                int errno = response.optInt("errno");
                if(errno==0){
                    try {
                        JSONArray data = response.optJSONArray("data");
                        if(data!=null && data.length()>0){
                            Logger.log(NAME, data.toString());
                            List<String> placements = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject info = data.getJSONObject(i);
                                String placement = info.optString("placement");
                                String icon = info.optString("icon_url");
                                // The placement is recorded before the emptiness test, so an entry
                                // with a placement but no icon still keeps that placement from
                                // being blanked below, while its own stored entry stays as it was.
                                placements.add(placement);
                                if(TextUtils.isEmpty(placement)||TextUtils.isEmpty(icon)){
                                    continue;
                                }
                                // For each complete entry, markForDelete runs first with the
                                // placement and icon, then the raw entry JSON is saved under the
                                // placement, and then the icon download starts.
                                RecommendManager.markForDelete(placement,icon);
                                RecommendManager.savePrefString(placement, info.toString());
                                ApkDownloader.download(icon);
                            }
                            // Example: a response listing only POS_TITLE_BAR stores an empty
                            // string for POS_MAIN_FLOATING. Only these two placements are blanked
                            // this way; other placements missing from the response keep what they
                            // had.
                            if(!placements.contains(RecommendManager.POS_MAIN_FLOATING)){
                                RecommendManager.savePrefString(RecommendManager.POS_MAIN_FLOATING,"");
                            }
                            if(!placements.contains(RecommendManager.POS_TITLE_BAR)){
                                RecommendManager.savePrefString(RecommendManager.POS_TITLE_BAR,"");
                            }
                            // This is reached only when the loop finished without throwing. An
                            // empty or missing data array skips the whole block, including this
                            // call and the blanking above.
                            RecommendManager.clearPendingFiles();
                        }
                    }catch (Throwable e){
                        Logger.logError(NAME,e);
                    }
                }
            }
            return true;
        }

    }

    /**
     * Sends the id from SimulatorManager.getDeviceId as "int_id" and saves the returned data
     * object as a string.
     */
    public static class SimulatorConfig implements ConfigHandler {

        public static final String NAME = "getSimulatorConfig";

        @Override
        public JSONObject getParams() {
            JSONObject data = new JSONObject();
            // The JSONException is caught here, so getParams still returns an object, which is
            // empty if the put failed.
            try {
                int deviceId = SimulatorManager.getDeviceId();
                Logger.log("SimulateHuaWei", "请求模拟设备ID=" + deviceId);
                data.put("int_id", deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public boolean handleResponse(boolean success, final JSONObject response) {
            if (success && response != null) {
                int errno = response.optInt("errno");
                if (errno == 0) {
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = response.optJSONObject("data");
                            // The object must hold more than five keys to be saved; one with five
                            // or fewer is ignored, and the previously saved config remains.
                            if (data != null && data.length() > 5) {
                                Logger.log("SimulateHuaWei", "Service config=" + data.toString());
                                SimulatorManager.saveServiceConfig(data.toString());
                            }
                        }
                    });
                }

            }
            return true;
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * Requests ad settings for every key in the given map and saves each returned object under the
     * mapped slot name. The map is held by reference and read again on the worker thread when the
     * response arrives.
     */
    public static class CommonAdConfig implements ConfigHandler {

        private final HashMap<String, String> placementMap;
        public static final String NAME = "getCommonAdConfig";

        public CommonAdConfig(@NonNull HashMap<String, String> placements) {
            placementMap = placements;
        }

        @Override
        public JSONObject getParams() {
            JSONObject data = new JSONObject();
            try {
                // The "type" array lists the server names in HashMap iteration order, which is
                // unspecified.
                data.put("type", new JSONArray(placementMap.keySet()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public boolean handleResponse(boolean success, final JSONObject response) {
            if (success && response != null) {
                int errno = response.optInt("errno");
                if (errno == 0) {
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null && data.length() > 0) {
                                // Example: a data entry under "home_page_banner" is saved through
                                // AdPrefs.saveAdConfig under AdSlot.HOME_PAGE_BANNER. Names that
                                // are absent from data or hold non-object values are skipped and
                                // keep their earlier saved config, and keys in data that are not
                                // in the map are ignored.
                                Iterator<String> keys = placementMap.keySet().iterator();
                                while (keys.hasNext()) {
                                    String placement = keys.next();
                                    String key = placementMap.get(placement);
                                    JSONObject value = data.optJSONObject(placement);
                                    if (value != null) {
                                        AdPrefs.saveAdConfig(key, value.toString());
                                    }
                                }
                            }
                        }
                    });
                }
            }
            return true;
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * Converts the whole response into a VipProductResponse and stores only its data part,
     * re-serialized as JSON, through VipProductStore.saveBuyProductIds. Success here is decided by
     * isSuccess on the parsed object rather than by an errno check.
     */
    public static class SubscriptionLifeConfig implements ConfigHandler {

        @Override
        public JSONObject getParams() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getName() {
            // The name is returned inline; this handler has no NAME constant.
            return "getSubscriptionLife";
        }

        @Override
        public boolean handleResponse(boolean success, final JSONObject response) {
            if (success && response != null) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The response is turned back into a string so JsonUtil can map it onto
                        // the typed class; a null result from fromJson skips saving.
                        VipProductResponse productResponse = JsonUtil.fromJson(response.toString(), VipProductResponse.class);
                        if (productResponse != null && productResponse.isSuccess()) {
                            String data = JsonUtil.toJson(productResponse.getData());
                            VipProductStore.saveBuyProductIds(data);
                        }
                    }
                });
            }
            return true;
        }
    }

    /**
     * Applies the vapp solution switch and the per-package solution list, unless a solution time
     * was recorded within the last 10 seconds.
     */
    public static class VaSolutionConfig implements ConfigHandler {

        public static final String NAME = "vaSolution";

        @Override
        public JSONObject getParams() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean handleResponse(boolean success, final JSONObject response) {
            // Logs before the null check; string concatenation prints "null" for a missing
            // response.
            Logger.log("VappSolutionManager" + response);
            if (success && response != null) {
                int errno = response.optInt("errno");
                if (errno == 0) {
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = response.optJSONObject("data");
                            // The check runs on the worker thread, so it compares against
                            // getVappSolutionTime at the moment the task runs, not when the
                            // response arrived. If that time is under 10000 ms old, the whole
                            // response is dropped, switch included.
                            if(System.currentTimeMillis() - AppSettings.getVappSolutionTime() < TimeUnit.SECONDS.toMillis(10)) {
                                //实时性
                                return;
                            }
                            if (data != null && data.length() > 0) {
                                boolean activeState = data.optBoolean("switch");
                                // The switch is saved even when the solution array is missing or
                                // empty, and a missing "switch" key saves false.
                                AppSettings.setVappSolutionSwitch(activeState);
                                try {
                                    JSONArray array = data.optJSONArray("pkgname_and_solution");
                                    if (array != null && array.length() > 0) {
                                        // Clearing first makes the manager hold exactly the listed
                                        // pairs; an empty or missing array leaves the old
                                        // solutions untouched. If an element fails to parse
                                        // partway, the list is already cleared and partly
                                        // refilled, and saveSolutions is skipped.
                                        VappSolutionManager.getInstance().clearSolutions();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject config = array.getJSONObject(i);
                                            VappSolutionManager.getInstance().addSolution(
                                                    config.optString("pkgname"),
                                                    config.optInt("solution"));
                                        }
                                        // The list is persisted once, after all pairs are added.
                                        VappSolutionManager.getInstance().saveSolutions();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }
            }
            return true;
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * Copies app-wide switches and numbers from the data object into AppSettings and records when
     * the fetch completed.
     */
    public static class GlobalConfig implements ConfigHandler {

        public static final String NAME = "getGlobalConfig";

        @Override
        public JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public boolean handleResponse(boolean success, final JSONObject response) {
            if (success && response != null) {
                int errno = response.optInt("errno");
                if (errno == 0) {
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = response.optJSONObject("data");
                            // The data object needs at least two keys; with fewer, no setting is
                            // touched, but the request time below is still recorded.
                            if (data != null && data.length() > 1) {
                                Logger.log(TAG, "Global Config:" + data.toString());
                                // Missing keys fall back to 0, false or an empty string. The
                                // exceptions are disable_google_play, which defaults to true,
                                // insert_show_method, which defaults to 1, and the two explicit
                                // false defaults.
                                AppSettings.setHttpReqCacheTime(data.optInt("interface_cache_time"));
                                AppSettings.setNewUserAdAvoidTime(data.optInt("new_user_shield_time"));
                                AppSettings.setInsertAdInterval(data.optInt("chaping_interval_time"));
                                AppSettings.setDownload32BitUrl(data.optString("download_url_32"));
                                AppSettings.setSelfDownload32Bit(data.optBoolean("self_download"));
                                AppSettings.setShowDeviceSimulateState(data.optBoolean("model_tips"));
                                AppSettings.setDisableGooglePlay(data.optBoolean("disable_google_play",true));
                                AppSettings.setSupportMultiRedeem(data.optBoolean("support_more_use_code"));
                                AppSettings.setLogUpload(data.optBoolean("report_key_behavior_logs"));//远程打点
                                AppSettings.setRedeemCodeShow(data.optBoolean("CDK_show"));
                                AppSettings.setSupportHorizontalScreen(data.optBoolean("pad_support_horizontal_screen"));//平板横竖屏
                                AppSettings.setAdStatisticsConfig(data.optInt("ad_statistics_config"));
                                AppSettings.setShowInsertMethod(data.optInt("insert_show_method", 1));
                                AppSettings.setFeedbackEmail(data.optBoolean("use_new_feedback_email"));
                                AppSettings.setSandhookSwitch(data.optBoolean("sandhook_enable", false));
                                AppSettings.setGpAutoUpgrade(data.optBoolean("gp_auto_upgrade", false));

                                boolean codeSubGuidePopSwitch = data.optBoolean("code_sub_guidepop_switch");//兑换码成功弹窗配置开关
                                JSONArray devicePackageNames = data.optJSONArray("code_sub_guidepop_show");
                                // The switch and the raw package array, which is null if the key
                                // is absent, are handed to ActivityTracker together.
                                ActivityTracker.getInstance().setCodeSubGuidePop(codeSubGuidePopSwitch, devicePackageNames);
                            }
                            // This runs for every errno-0 response whose task gets this far,
                            // whatever the size of data.
                            AppSettings.setLastHttpReqTime(System.currentTimeMillis());
                        }
                    });

                }
            }
            return true;
        }

        @Override
        public String getName() {
            return NAME;
        }
    }
}
