/*
 * Records crashes as text files and uploads them later as JSON crash reports. Crash paths (the
 * default-handler callback and logCrash) turn a throwable into a header of fields joined by
 * DIVIDER plus a cleaned stack trace, and write it to crash_report in the crash directory. A later
 * checkAndReport call reads that file and, if it differs from the copy saved after the last
 * successful upload, sends it through CrashLogModule. After a successful response, the report is
 * moved to crash_reported, and a counter stored in preferences limits how many uploads happen.
 */
package com.galretix.primebox.util.crash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.gspace.framework.util.AppUtils;
import com.gspace.framework.util.FileUtils;
import com.gspace.framework.util.NetworkUtil;
import com.gspace.framework.util.TimeUtils;
import com.gspace.framework.util.function.Function;
import com.gspace.framework.util.log.Logger;
import com.gspace.framework.util.permission.PermissionUtils;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.client.env.AbiUtils;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.config.ConfigHandler;
import com.galretix.primebox.config.RequestDispatcher;
import com.galretix.primebox.app.update.log.UpdateLogManager;
import com.galretix.primebox.util.DebugFlags;
import com.galretix.primebox.data.appwall.info.DeviceInfo;
import com.galretix.primebox.base.AppConstants;
import com.galretix.primebox.util.report.ReportUploader;
import com.galretix.primebox.util.pref.PrefHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final int MAX_STACK_LINES = 200; // 限制最大堆栈行数
    private CrashHandler() {
    }

    private static CrashHandler instance;

    /**
     * Creates the single shared handler lazily on first call and returns the same instance after
     * that.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Request module that RequestDispatcher sends: getParams builds the body from the saved crash
     * text, and handleResponse passes the reply to the callback.
     */
    public static class CrashLogModule implements ConfigHandler {
        private static final String MODULE_TAG = "CrashLogModule";
        public static final String CRASH_LOG_TYPE = "crashLog";
        private Function<JSONObject, Void> callback;
        private String crashInfo;

        public CrashLogModule(Function<JSONObject, Void> callback, String crashInfo) {
            this.callback = callback;
            this.crashInfo = crashInfo;
        }

        @Override
        public JSONObject getParams() {
            // Splitting on DIVIDER gives the header fields, so the number of fields decides which
            // writer produced the text. Any "===" inside the stack text adds fields and sends the
            // text to the fallback branch.
            JSONObject postObj = new JSONObject();
            try {
                crashInfo = crashInfo.trim();
                String[] infoList = crashInfo.split(DIVIDER);
                String versionCode = "";
                String myAppInfo;
                String logInfo = "";
                String vappPkgName = "";
                String vappAppVer = "";
                String vappAppBit = "";
                // Three fields come from uncaughtException, for example "50", app info, and the
                // trace; the virtual-app fields stay empty.
                if (infoList.length == 3) {
                    versionCode = infoList[0];
                    myAppInfo = infoList[1];
                    logInfo = infoList[2];
                } else if (infoList.length == 6) {
                    versionCode = infoList[0];
                    myAppInfo = infoList[1];
                    vappPkgName = infoList[2];
                    vappAppVer = infoList[3];
                    vappAppBit = infoList[4];
                    logInfo = infoList[5];
                } else {
                    versionCode = "50";
                    myAppInfo = AppConstants.MY_APP_INFO;
                    logInfo = crashInfo;
                }
                // The writers put "NULL" in place of empty app info, which is not empty here, so
                // it is sent unchanged. Only an empty field falls back to the constant.
                if (TextUtils.isEmpty(myAppInfo)) {
                    myAppInfo = AppConstants.MY_APP_INFO;
                }
                postObj.put("pname", "sstart_guojiban");
                postObj.put("area", AppConstants.AREA);
                postObj.put("lang", AppConstants.LANG);
                // appVer is always 50, while APP_VERSION_CODE carries the code parsed from the
                // saved header, for example "53" from logCrash.
                postObj.put("appVer", 50);
                postObj.put("my_app_info", myAppInfo);
                postObj.put("MID", DeviceInfo.getMid());
                postObj.put("BRAND", Build.BRAND);
                postObj.put("PHONE_MODEL", Build.MODEL);
                postObj.put("ANDROID_VERSION", Build.VERSION.RELEASE);
                postObj.put("harmonyOS_version",
                        DeviceInfo.isHarmonyOs() ? DeviceInfo.getHarmonyOsVersion() : "");
                postObj.put("APP_VERSION_NAME", AppUtils.getVersionName());
                postObj.put("APP_VERSION_CODE", versionCode);
                postObj.put("vapp_pkg", vappPkgName);
                postObj.put("vapp_version", vappAppVer);
                postObj.put("vapp_bit", vappAppBit);
                postObj.put("app_bit", AbiUtils.is64Bit() ? "64" : "32");
                postObj.put("update_log", UpdateLogManager.getInstance().getUpdateLog());
                postObj.put("LOGCAT", logInfo);
            } catch (JSONException e) {
                Logger.d(MODULE_TAG, Log.getStackTraceString(e));
            }
            return postObj;
        }

        /**
         * Passes the result on whether or not the request succeeded, and always reports the
         * response as handled. The callback checks errno itself.
         */
        @Override
        public boolean handleResponse(boolean success, JSONObject result) {
            if (callback != null) {
                callback.apply(result);
            }
            return true;
        }

        @Override
        public String getName() {
            return CRASH_LOG_TYPE;
        }
    }

    /**
     * Logs a caught throwable together with the virtual app's package, version and bitness, and
     * does not end the process.
     */
    public void logCrash(Throwable throwable, int versionCode, String vappPkgName, String vappAppVer, String vappAppBit) {
        Logger.d(TAG, "Crash Log BEGIN");
        Logger.logThrowable(TAG, throwable);
        Logger.d(TAG, "Crash Log END");
        // versionCode + 50 is added as ints before any string is joined, so 3 becomes "53". The
        // text splits into six fields on DIVIDER, matching the six-part branch in getParams.
        String info = versionCode + 50 + DIVIDER
                + (TextUtils.isEmpty(AppConstants.MY_APP_INFO) ? "NULL" : AppConstants.MY_APP_INFO)
                + DIVIDER + vappPkgName + DIVIDER + vappAppVer + DIVIDER + vappAppBit + DIVIDER;
        String crashLog = stackTraceToString(throwable);
        Logger.d(TAG, "=====crashLog=" + crashLog);
        // The header ends with DIVIDER, so the trace becomes the sixth field that getParams reads.
        saveCrashLog(info + crashLog);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.d(TAG, "Crash Log BEGIN");
        Logger.logThrowable(TAG, ex);
        Logger.d(TAG, "Crash Log END");
        // This text splits into three fields on DIVIDER, matching the three-part branch in
        // getParams.
        String info = 50 + DIVIDER
                + (TextUtils.isEmpty(AppConstants.MY_APP_INFO) ? "NULL" : AppConstants.MY_APP_INFO)
                + DIVIDER;
        String crashLog = stackTraceToString(ex);
        saveCrashLog(info + crashLog);
        // Ends the process with status 1 after the file write has returned.
        System.exit(1);
    }

    private static void saveCrashLog(String crashLog) {
        // Without storage write permission the report is dropped, so nothing is left for
        // checkAndReport to upload.
        if (!hasStoragePermission()) return;
        File reportFile = new File(getCrashDir(), crashReportFileName);
        FileUtils.writeText(crashLog, reportFile);
    }

    private static final String crashDirName = "crash";
    private static final String crashReportFileName = "crash_report";
    private static final String crashReportedFileName = "crash_reported";
    private static final String reportCrashCountKey = "report_crash_count";
    private static final String lastReportCrashTimeKey = "last_report_crash_time";

    /**
     * Uses the CRASH_DIR folder on external storage, creating it if needed. If that fails, it
     * falls back to a "crash" folder under the app's files directory, or returns null when that
     * directory is unavailable.
     */
    private static File getCrashDir() {
        File crashDir = new File(Environment.getExternalStorageDirectory(), AppConstants.Storage.CRASH_DIR);
        if (crashDir.exists()) {
            return crashDir;
        }

        if (crashDir.mkdirs()) {
            return crashDir;
        }
        File dataDir = GSpaceApplication.getInstance().getFilesDir();
        return dataDir == null ? null : FileUtils.ensureDir(new File(dataDir.getAbsolutePath(), crashDirName));
    }

    /**
     * Allows an upload when nothing has been reported yet, when TimeUtils.daysSince gives more
     * than zero for the stored time, or when fewer than 10 uploads are counted. For example, a
     * count of 10 within the same window returns false.
     */
    private static boolean shouldReport() {
        long lastReportTime = PrefHelper.getLong(lastReportCrashTimeKey, 0L);
        if (lastReportTime == 0
                || TimeUtils.daysSince(lastReportTime) > 0
                || PrefHelper.getInt(reportCrashCountKey, 0) < 10) {
            return true;
        }
        return false;
    }

    public static void checkAndReport() {
        // Both the network check and the rate limit must pass before any file is read or deleted.
        if (NetworkUtil.isNetworkAvailable() && shouldReport()) {
            File reportFile = new File(getCrashDir(), crashReportFileName);
            String reportText = FileUtils.readText(reportFile);
            String reportedText = FileUtils.readText(new File(getCrashDir(), crashReportedFileName));
            // Equal text means this report was already uploaded, so the else branch deletes it
            // instead of sending it again.
            if (!TextUtils.isEmpty(reportText) && !TextUtils.equals(reportText, reportedText)) {
                uploadCrashLog(reportText);
            } else {
                FileUtils.delete(reportFile);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private static void uploadCrashLog(String crashLog) {
        if (TextUtils.isEmpty(crashLog)) {
            return;
        }
        CrashLogModule module = new CrashLogModule(new Function<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject response) {
                // Only errno 0 counts as success. Any other reply leaves crash_report in place to
                // be tried on the next check.
                if (response != null && response.optInt("errno") == 0) {
                    updateReportCount();
                    String result = "";
                    try {
                        // The "data" field is parsed as a string that holds JSON. A non-empty
                        // "result" inside it is forwarded to ReportUploader.
                        JSONObject data = new JSONObject(response.optString("data"));
                        result = data.optString("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.log("sendCrashLog:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        ReportUploader.getInstance().upload("crashLog", result, null);
                    }
                }
                return null;
            }
        }, crashLog);
        RequestDispatcher.getInstance().dispatch(module);
    }

    /**
     * Moves the uploaded report to crash_reported so the next checkAndReport can recognise it. If
     * the rename fails, the report is deleted so it is not sent again.
     */
    private static void updateReportCount() {
        File reportedFile = new File(getCrashDir(), crashReportedFileName);
        FileUtils.delete(reportedFile);
        File reportFile = new File(getCrashDir(), crashReportFileName);
        if (reportFile.exists() && !reportFile.renameTo(reportedFile)) {
            FileUtils.delete(reportFile);
        }
        long firstReportTime = PrefHelper.getLong(lastReportCrashTimeKey, 0L);
        //距离上次报告crash时间超过一天，或者从未上报过，就重置计数器
        if (firstReportTime == 0 || TimeUtils.daysSince(firstReportTime) > 0) {
            PrefHelper.putInt(reportCrashCountKey, 1);
            PrefHelper.putLong(lastReportCrashTimeKey, System.currentTimeMillis());
        } else {
            // Within a window, each success adds one, up to the limit of 10 that shouldReport
            // enforces.
            PrefHelper.putInt(reportCrashCountKey, PrefHelper.getInt(reportCrashCountKey, 0) + 1);
        }
    }

    /**
     * String.split treats this as a regular expression, and "===" has no special characters, so it
     * matches literally.
     */
    private static final String DIVIDER = "===";

 /**
  * Walks the cause chain, writing each throwable's toString followed by its frames. The whole text
  * is cleaned once at the end.
  */
 private String stackTraceToString(Throwable throwable) {
     StringBuilder sb = new StringBuilder();
     while (throwable != null) {
         String message = throwable.toString();
         if (!TextUtils.isEmpty(message)) {
             sb.append(message).append("\n");
         }

         StackTraceElement[] stackTrace = throwable.getStackTrace();
         // 检查是否为堆栈溢出错误
         if (throwable instanceof StackOverflowError) {
             if( stackTrace.length > MAX_STACK_LINES) {
                 Logger.i(TAG, "处理栈溢出日志，截取日志前后各" + MAX_STACK_LINES / 2 +
                         "行 原来日志总长=" + stackTrace.length + " 需要截取一半日志长度=" + MAX_STACK_LINES / 2);
                 // 创建一个新的堆栈跟踪数组，只包含前后各100行
                 StackTraceElement[] newStackTrace = new StackTraceElement[MAX_STACK_LINES];
                 // With 1000 frames, startIndex is 900: frames 0 to 99 fill slots 0 to 99, and
                 // frames 900 to 999 fill slots 100 to 199, leaving 200 frames with the middle cut
                 // out.
                 int startIndex = stackTrace.length - MAX_STACK_LINES / 2;
                 int endIndex = MAX_STACK_LINES / 2;
                 for (int i = 0, j = startIndex, k = endIndex; i < MAX_STACK_LINES / 2 && j < stackTrace.length; i++, j++, k++) {
                     newStackTrace[i] = stackTrace[i];
                     newStackTrace[k] = stackTrace[j];
                 }
                 stackTrace = newStackTrace;
                 Logger.i(TAG, "处理栈溢出日志，截取后日志总长=" + newStackTrace.length);
             }
         }
         for (StackTraceElement element : stackTrace) {
             String elementStr = element.toString();
             if (!TextUtils.isEmpty(elementStr)) {
                 sb.append(elementStr).append("\n");
             }
         }
         throwable = throwable.getCause();
     }
     return sanitize(sb.toString());
 }

    private String sanitize(String log) {
        if (TextUtils.isEmpty(log)) {
            return log;
        }
        // Masks process and user identifiers, so "pid=1234, uid=10087" becomes "pid=1, uid=2", and
        // "user 10" becomes "user 3".
        return log.replaceAll("pid=\\d+, uid=\\d+", "pid=1, uid=2")
                .replaceAll("user \\d+", "user 3")
                .replaceAll("uid \\d+", "uid 4");
    }

    private static boolean hasStoragePermission() {
        // Inside a virtual process, the check goes to the host's PackageManager for the fixed
        // package name. If no PackageManager is returned, permission is assumed.
        boolean isVirtualApp = VirtualCore.get().isVirtualProcess();
        if (isVirtualApp) {
            PackageManager pm = VirtualCore.get().getHostPackageManager();
            if (pm != null) {
                int permissionState = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.galretix.primebox");
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return false;
            }
        }
        return true;
    }

    public void register() {
        // Installs the handler only in debug or test builds, or in the main process, so crashes in
        // other processes are left to the existing handler.
        if (DebugFlags.isDebug() || DebugFlags.isTestMode() || VirtualCore.get().isMainProcess()) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }
}
