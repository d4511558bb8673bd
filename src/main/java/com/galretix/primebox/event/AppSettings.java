/*
 * Static facade over PrefHelper that gives each app setting its storage key, default and type, so
 * callers read and write settings through typed getters and setters instead of raw key strings.
 * Most getters supply their own fallback, so a missing entry yields that default. A few methods
 * combine entries. The redeem-code check consults the partner flag. The Google Play guide decision
 * consults the stored mode, the old-user flag or PurchaseManager's VIP state. Each app-entry
 * increment also bumps a second, uncapped share counter. The sandhook state is the one value held
 * only in a static field for the running process.
 */
package com.galretix.primebox.event;

import androidx.annotation.NonNull;

import com.galretix.primebox.base.AppConstants;
import com.galretix.primebox.util.pref.PrefHelper;
import com.galretix.primebox.vip.PurchaseManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppSettings {

    /**
     * These keys are public, so code outside this class can address the same entries, for example
     * by passing one to setFlagTrue or isFlagEnabled.
     */
    public static final String showInsertMethodKey = "key_show_insert_method";
    public static final String buyProductIdsKey = "key_buy_product_ids";
    public static final String skinSaveConfigKey = "skin_key_save_config";
    public static final String pageKey = "page";
    public static final String dialogKey = "dialog";
    public static final String recordSimulateDevInfoKey = "key_record_simulate_dev_info";
    public static final String adStatisticsConfigKey = "key_ad_statistics_config";
    public static final String userVipProductStateKey = "key_user_vip_product_state";

    /**
     * Private keys are reached only through the accessors below; changing one of these strings
     * leaves whatever was stored under the old string unread.
     */
    private static final String vappSolutionTimeKey = "key_vapp_solution_time";
    private static final String newUserAdAvoidTimeKey = "key_new_user_ad_avoid_time";
    private static final String insertAdTimeKey = "key_insert_ad_time";
    private static final String insertAdIntervalKey = "key_insert_ad_interval";
    private static final String httpReqCacheTimeKey = "key_http_req_cache_time";
    private static final String firstOpenShowGuideKey = "key_first_open_show_guide";
    private static final String download32BitUrlKey = "key_32_bit_download_url";
    private static final String feedbackContactKey = "key_feedback_contact";
    private static final String feedbackEmailKey = "key_feedback_email";
    private static final String shareDialogShowKey = "key_share_dialog_show";
    private static final String deletedRecommendAppsKey = "local_del_recommend_apps";
    private static final String vappSolutionSwitchKey = "key_vapp_solution_switch";
    private static final String oldUserGooglePlayShowKey = "key_old_user_google_play_is_show";
    private static final String redeemCodeShowKey = "key_redeem_code_show";
    private static final String googleFrameConfigKey = "key_google_frame_config";
    private static final String autoUpdateSelfKey = "key_auto_update_self";
    private static final String autoUpdateValueKey = "key_auto_update_value";
    private static final String sandhookEnableKey = "key_sandhook_enable";
    private static final String googlePlayShowKey = "key_is_google_play_show";
    private static final String enterAppCountKey = "key_enter_app_count";
    private static final String enterAppCountShareKey = "key_enter_app_count_share";
    private static final String permissionCloudValueKey = "key_permission_cloud_value";
    private static final String lastHttpReqTimeKey = "key_last_http_req_time";
    private static final String shareOpenAppNumKey = "key_share_open_app_num";
    private static final String shareOpenIntervalTimeKey = "key_share_open_interval_time";
    private static final String shareOpenLastTimeKey = "key_share_open_last_time";
    private static final String showDeviceSimulateStateKey = "key_show_device_simulate_state";
    private static final String logUploadKey = "key_log_is_upload";
    private static final String showInstallGuildTipsKey = "key_show_install_guild_tips";
    private static final String showVideoGuildKey = "key_show_video_guild";
    private static final String updateDataKey = "key_update_data";
    private static final String disableGooglePlayKey = "key_is_disable_google_play";
    private static final String showDownGmsTipsKey = "key_show_down_gms_tips";
    private static final String appCurrentVersionKey = "key_app_current_version";
    private static final String supportHorizontalScreenKey = "key_support_horizontal_screen";
    private static final String gpAutoUpgradeKey = "key_gp_auto_upgrade";
    private static final String selfDownload32BitKey = "key_32_bit_self_download";
    private static final String supportMultiRedeemKey = "key_support_multi_redeem";
    private static final String permissionSetGoKey = "key_permission_set_go";
    private static final String permissionPrecondition1Key = "key_permission_precondition1";
    private static final String permissionFirstApplyKey = "key_permission_first_apply";
    private static final String partnerKey = "key_is_partner";
    private static final String sharedKey = "key_is_shared";
    private static final String shareImageSavedKey = "key_share_image_saved";


    public static final int secondaryType = 2;
    public static final int defaultIntervalCount = 3;
    /**
     * Fallback that getShowInsertMethod returns when no insert method has been stored.
     */
    public static final int defaultInsertMethod = 1;
    public static final int maxRetryCount = 4;

    /**
     * Process-lifetime flag that starts false and changes only through setSandhookEnabled; it is
     * separate from the stored entry written by setSandhookSwitch.
     */
    private static boolean sandhookEnabled;

    public static boolean isFirstOpenShowGuide() {
        // Defaults to false, and enableFirstOpenShowGuide only ever writes true, so within this
        // class the flag cannot be turned back off.
        return PrefHelper.getBoolean(firstOpenShowGuideKey, false);
    }

    public static void enableFirstOpenShowGuide() {
        PrefHelper.putBoolean(firstOpenShowGuideKey, true);
    }

    public static String getDownload32BitUrl() {
        return PrefHelper.getString(download32BitUrlKey, "");
    }

    public static void setDownload32BitUrl(String url) {
        PrefHelper.putString(download32BitUrlKey, url);
    }

    public static String getFeedbackContact() {
        return PrefHelper.getString(feedbackContactKey, "");
    }

    public static void setFeedbackContact(String contact) {
        PrefHelper.putString(feedbackContactKey, contact);
    }

    public static void setFeedbackEmail(boolean isShow) {
        PrefHelper.putBoolean(feedbackEmailKey, isShow);
    }

    public static boolean isFeedbackEmail() {
        // Defaults to true, so the email option counts as on until it is explicitly turned off.
        return PrefHelper.getBoolean(feedbackEmailKey, true);
    }

    public static boolean isShareDialogShow() {
        return PrefHelper.getBoolean(shareDialogShowKey, false);
    }

    public static void setShareDialogShow(boolean shareDialogShow) {
        PrefHelper.putBoolean(shareDialogShowKey, shareDialogShow);
    }

    /**
     * Set once the user has shared the app; after that the share prompt is not offered again.
     */
    public static void setShared(boolean shared) {
        PrefHelper.putBoolean(sharedKey, shared);
    }

    public static boolean isSharePromptDisabled() {
        // Reads the entry that setShared writes; returns false until setShared(true) has been
        // called.
        return PrefHelper.getBoolean(sharedKey, false);
    }

    public static boolean isShareImageSaved() {
        return PrefHelper.getBoolean(shareImageSavedKey, false);
    }

    public static void markShareImageSaved() {
        // One-way marker: nothing in this class writes false back to this key.
        PrefHelper.putBoolean(shareImageSavedKey, true);
    }

    /**
     * 设置本地删除推荐的app列表
     */
    public static void setDeletedRecommendApps(HashMap<String, String> mapApps) {
        // The whole map is stored under a single key, so adding one deleted app means reading the
        // map, changing it and writing it back.
        PrefHelper.putMap(deletedRecommendAppsKey, mapApps);
    }

    /**
     * 获取本地删除推荐的app列表
     */
    public static HashMap<String, String> getDeletedRecommendApps() {
        // No default is passed here, so the result when nothing was stored is decided by
        // PrefHelper.getMap.
        return PrefHelper.getMap(deletedRecommendAppsKey);
    }

    public static void setVappSolutionSwitch(boolean open) {
        PrefHelper.putBoolean(vappSolutionSwitchKey, open);
    }

    public static boolean isVappSolutionSwitch() {
        return PrefHelper.getBoolean(vappSolutionSwitchKey, false);
    }

    public static void setOldUserGooglePlayShow(boolean isShow) {
        PrefHelper.putBoolean(oldUserGooglePlayShowKey, isShow);
    }

    public static boolean isOldUserGooglePlayShow() {
        return PrefHelper.getBoolean(oldUserGooglePlayShowKey, false);
    }

    public static boolean isRedeemCodeShow() {
        // 设置兑换码只在渠道包不显示
        if(isPartner(false)){
            return false;
        }
        return PrefHelper.getBoolean(redeemCodeShowKey, false);
    }

    public static void setRedeemCodeShow(boolean isShow) {
        PrefHelper.putBoolean(redeemCodeShowKey, isShow);
    }


    public static void setGoogleFrameConfig(String value) {
        PrefHelper.putString(googleFrameConfigKey, value);
    }

    public static String getGoogleFrameConfig() {
        return PrefHelper.getString(googleFrameConfigKey, "");
    }

    public static boolean isAutoUpdateSelf() {
        return PrefHelper.getBoolean(autoUpdateSelfKey, false);
    }

    public static void setAutoUpdateSelf(boolean isAutoUpdate) {
        PrefHelper.putBoolean(autoUpdateSelfKey, isAutoUpdate);
    }

    public static void setVappSolutionTime(long time) {
        PrefHelper.putLong(vappSolutionTimeKey, time);
    }

    public static long getVappSolutionTime() {
        // Returns 0 when no solution time has been recorded.
        return PrefHelper.getLong(vappSolutionTimeKey, 0);
    }

    public static boolean isSandhookEnabled() {
        // Returns the in-memory field, not the value that setSandhookSwitch stores.
        return sandhookEnabled;
    }

    public static void setSandhookSwitch(boolean enable) {
        // Only persists the switch; isSandhookEnabled keeps its current answer until
        // setSandhookEnabled is called.
        PrefHelper.putBoolean(sandhookEnableKey, enable);
    }

    public static void setSandhookEnabled(boolean status) {
        sandhookEnabled = status;
    }

    //开启新用户不显示广告
    public static void setNewUserAdAvoidTime(int time) {
        PrefHelper.putInt(newUserAdAvoidTimeKey, time);
    }

    public static int getNewUserAdAvoidTime(int defaultTime) {
        // The caller supplies the fallback, so different call sites can assume different values
        // when nothing has been stored.
        return PrefHelper.getInt(newUserAdAvoidTimeKey, defaultTime);
    }

    public static void setInsertAdTime(long time) {
        PrefHelper.putLong(insertAdTimeKey, time);
    }

    public static long getInsertAdTime() {
        // Returns 0 when no insert ad time has been recorded.
        return PrefHelper.getLong(insertAdTimeKey, 0);
    }

    //vapp打开插页间隔时间
    public static void setInsertAdInterval(int interval) {
        PrefHelper.putInt(insertAdIntervalKey, interval);
    }

    public static int getInsertAdInterval() {
        // Returns 0 when no interval has been stored.
        return PrefHelper.getInt(insertAdIntervalKey, 0);
    }


    public static void setShowInsertMethod(int insertMethod){
        PrefHelper.putInt(showInsertMethodKey,insertMethod);
    }
    public static int getShowInsertMethod(){
        return PrefHelper.getInt(showInsertMethodKey,defaultInsertMethod);
    }



    public static int getEnterAppCount() {
        return PrefHelper.getInt(enterAppCountKey, 0);
    }

    public static void incrementEnterAppCount(){
        // The count saturates at 10. A stored 4 becomes 5, while a stored 10 becomes 11 and is
        // clamped back to 10. After any call the stored value is therefore at most 10.
        int count = getEnterAppCount();
        count ++;
        if(count > 10){
            count = 10;
        }
        PrefHelper.putInt(enterAppCountKey,count);
        // The share counter is bumped on every call, even when the entry count is already at its
        // cap.
        incrementEnterAppCountShare();
    }



    public static void setGooglePlayShow(int show) {
        PrefHelper.putInt(googlePlayShowKey, show);
    }

    public static int getGooglePlayShow() {
        // Falls back to mode 1 when unset, which sends shouldShowGooglePlayGuide to the old-user
        // check.
        return PrefHelper.getInt(googlePlayShowKey, 1);
    }

    public static boolean shouldShowGooglePlayGuide(){
        int showMode = AppSettings.getGooglePlayShow();
        // Mode 1 shows the guide unless the old-user flag is set, mode 2 shows it only to users
        // PurchaseManager reports as non-VIP, and modes 3 and 4 never show it. Any other value,
        // such as 0 or 5, falls through the switch and returns true.
        switch (showMode){
            case 1:
                return !AppSettings.isOldUserGooglePlayShow();
            case 2:
                return !PurchaseManager.getInstance().isVip();
            case 3:
            case 4:
                return false;
        }
        return true;
    }

    public static void setPermissionCloudValue(HashMap<String, String> permissionCloudValue) {
        // The setter takes a HashMap, while getPermissionCloudValue hands back a plain Map.
        PrefHelper.putMap(permissionCloudValueKey, permissionCloudValue);
    }

    public static Map<String, String> getPermissionCloudValue() {
        return PrefHelper.getMap(permissionCloudValueKey);
    }


    public static void setHttpReqCacheTime(int httpReqCacheTime) {
        PrefHelper.putInt(httpReqCacheTimeKey, httpReqCacheTime);
    }

    public static int getHttpReqCacheTime() {
        // Falls back to 240 when no cache time has been stored.
        return PrefHelper.getInt(httpReqCacheTimeKey, 240);
    }

    public static void setLastHttpReqTime(long lastHttpReqTime) {
        PrefHelper.putLong(lastHttpReqTimeKey, lastHttpReqTime);
    }

    public static long getLastHttpReqTime() {
        // Returns 0 when no request time has been recorded.
        return PrefHelper.getLong(lastHttpReqTimeKey, 0);
    }


    public static void markVersionUpdated() {
        // Records the running build's VERSION_NAME; after this, isAppVersionLatest returns true
        // until the build's version name changes.
        PrefHelper.putString(appCurrentVersionKey, AppConstants.VERSION_NAME);
    }

    public static boolean isAppVersionLatest() {
        // With nothing stored, VERSION_NAME is compared against this fallback literal. A device
        // where markVersionUpdated never ran therefore gets false, unless the build's version name
        // equals that literal.
        String lastVersion = PrefHelper.getString(appCurrentVersionKey, "1.3.9");
        return lastVersion.equals(AppConstants.VERSION_NAME);
    }


    public static void setShareOpenAppNum(int shareOpenAppNum) {
        PrefHelper.putInt(shareOpenAppNumKey, shareOpenAppNum);
    }

    public static int getShareOpenAppNum() {
        // Falls back to 20 when nothing has been stored.
        return PrefHelper.getInt(shareOpenAppNumKey, 20);//默认20
    }

    public static void setShareOpenIntervalTime(int intervalDays) {
        PrefHelper.putInt(shareOpenIntervalTimeKey, intervalDays);
    }

    public static int getShareOpenIntervalTime() {
        // Falls back to 3 when nothing has been stored.
        return PrefHelper.getInt(shareOpenIntervalTimeKey, 3);//默认3
    }

    public static void recordShareOpenTime() {
        // Stores wall-clock milliseconds from System.currentTimeMillis, so the value follows any
        // change to the device clock.
        PrefHelper.putLong(shareOpenLastTimeKey, System.currentTimeMillis());
    }

    public static long getShareOpenLastTime() {
        return PrefHelper.getLong(shareOpenLastTimeKey, 0);
    }

    public static void  incrementEnterAppCountShare(){
        // Unlike the entry count, this counter has no cap; each call adds one, so 25 becomes 26.
        int shareCount =getEnterAppCountShare();
        PrefHelper.putInt(enterAppCountShareKey,shareCount + 1);
    }
    public static int getEnterAppCountShare(){
        return PrefHelper.getInt(enterAppCountShareKey, 0);
    }

    public static void setShowDeviceSimulateState(boolean showDeviceSimulateState) {
        PrefHelper.putBoolean(showDeviceSimulateStateKey, showDeviceSimulateState);
    }

    public static boolean isShowDeviceSimulateState() {
        return PrefHelper.getBoolean(showDeviceSimulateStateKey, false);
    }

    public static void setRecordSimulateDevInfo(boolean record) {
        PrefHelper.putBoolean(recordSimulateDevInfoKey, record);
    }

    public static boolean isRecordSimulateDevInfo() {
        // Defaults to true, so recording counts as on until it is explicitly turned off.
        return PrefHelper.getBoolean(recordSimulateDevInfoKey, true);
    }

    public static void setLogUpload(boolean isLogUpload) {
        PrefHelper.putBoolean(logUploadKey, isLogUpload);
    }

    public static boolean isLogUpload() {
        return PrefHelper.getBoolean(logUploadKey, false);
    }

    public static void enableInstallGuildTips() {
        // One-way: nothing in this class writes false to this key.
        PrefHelper.putBoolean(showInstallGuildTipsKey, true);
    }

    public static boolean isShowInstallGuildTips() {
        return PrefHelper.getBoolean(showInstallGuildTipsKey, false);
    }

    public static boolean isShowVideoGuild() {
        // Defaults to true, so the video guide counts as shown until setShowVideoGuild(false) is
        // called.
        return PrefHelper.getBoolean(showVideoGuildKey, true);
    }

    public static void setShowVideoGuild(boolean isShow) {
        PrefHelper.putBoolean(showVideoGuildKey, isShow);
    }

    public static void setUpdateData(String json) {
        PrefHelper.putString(updateDataKey, json);
    }

    public static String getUpdateData() {
        return PrefHelper.getString(updateDataKey, "");
    }

    public static void setDisableGooglePlay(boolean disable) {
        PrefHelper.putBoolean(disableGooglePlayKey, disable);
    }

    public static void setShowDownGmsTips(boolean showDownGms) {
        PrefHelper.putBoolean(showDownGmsTipsKey, showDownGms);
    }

    public static boolean isShowDownGmsTips() {
        return PrefHelper.getBoolean(showDownGmsTipsKey, false);
    }

    public static void setAdStatisticsConfig(int adStatisticsConfig){
        PrefHelper.putInt(adStatisticsConfigKey,adStatisticsConfig);
    }

    public static int  getAdStatisticsConfig(){
        return PrefHelper.getInt(adStatisticsConfigKey,0);
    }

    public static void setSupportHorizontalScreen(boolean support){
        PrefHelper.putBoolean(supportHorizontalScreenKey,support);
    }
    public static boolean isSupportHorizontalScreen() {
        // Defaults to true, so horizontal screens count as supported until turned off.
        return PrefHelper.getBoolean(supportHorizontalScreenKey,true);
    }

    public static void setSupportMultiRedeem(boolean support){
        PrefHelper.putBoolean(supportMultiRedeemKey,support);
    }
    public static boolean isSupportMultiRedeem() {
        return PrefHelper.getBoolean(supportMultiRedeemKey,false);
    }

    /**
     * 设置跳转到app关于-权限界面标记
     */
    public static void setPermissionSetGo(boolean isSetGo) {
        PrefHelper.putBoolean(permissionSetGoKey, isSetGo);
    }

    /**
     * 获取跳转到app关于-权限界面标记
     */
    public static boolean isPermissionSetGo() {
        return PrefHelper.getBoolean(permissionSetGoKey, false);
    }

    public static void setPermissionPrecondition1(String value) {
        PrefHelper.putString(permissionPrecondition1Key, value);
    }

    public static String getPermissionPrecondition1() {
        return PrefHelper.getString(permissionPrecondition1Key, "");
    }

    public static void setPermissionFirstApply(@NonNull String prefFile, HashSet<String> set) {
        // Passes the caller's file name to PrefHelper along with the key, so a later read must
        // name the same file to find this set.
        PrefHelper.putSet(prefFile, permissionFirstApplyKey, set);
    }

    public static Set<String> getPermissionFirstApply(@NonNull String prefFile) {
        return PrefHelper.getSet(prefFile, permissionFirstApplyKey);
    }

    public static void setAutoUpdateValue(@NonNull String prefFile, HashSet<String> set) {
        // Scoped like setPermissionFirstApply: getAutoUpdateValue must be given the same file name
        // to read this set back.
        PrefHelper.putSet(prefFile, autoUpdateValueKey, set);
    }

    public static Set<String> getAutoUpdateValue(@NonNull String prefFile) {
        return PrefHelper.getSet(prefFile, autoUpdateValueKey);
    }

    public static void setSelfDownload32Bit(boolean isSelfDownloadBit){
        PrefHelper.putBoolean(selfDownload32BitKey,isSelfDownloadBit);
    }
    public static boolean isSelfDownload32Bit() {
        return PrefHelper.getBoolean(selfDownload32BitKey,false);
    }

    public static void setGpAutoUpgrade(boolean isAutoUpgrade) {
        PrefHelper.putBoolean(gpAutoUpgradeKey, isAutoUpgrade);
    }

    public static boolean isGpAutoUpgrade() {
        return PrefHelper.getBoolean(gpAutoUpgradeKey, false);
    }

    public static void setFlagTrue(String flagKey) {
        // Accepts any key, including the public constants above, and only ever writes true;
        // clearing a flag takes a different writer, such as the typed setter for that key.
        PrefHelper.putBoolean(flagKey, true);
    }

    public static boolean isFlagEnabled(String flagKey) {
        // Defaults to false, so a key that setFlagTrue has never touched reads as disabled.
        return PrefHelper.getBoolean(flagKey, false);
    }

    /**
     * 渠道标记
     */
    public static void setPartner(boolean partner) {
        PrefHelper.putBoolean(partnerKey, partner);
    }

    public static boolean isPartner(boolean defaultValue) {
        // The caller picks the fallback; isRedeemCodeShow passes false, so an unset partner flag
        // there counts as not a partner.
        return PrefHelper.getBoolean(partnerKey, defaultValue);
    }

}
