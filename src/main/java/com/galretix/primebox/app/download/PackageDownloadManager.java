/*
 * Finds which configured Google packages are missing or outdated in the virtual space and starts a
 * download task for each, with the id "gms_" plus the package name. Three collections describe the
 * current run, all guarded by this object's monitor: task id to package, package to its
 * AppItemModel, and the task ids now downloading, which onTaskChanged keeps up from
 * DownloadManager's reports. The caller's callback gets each task's results; stopAll clears the
 * run and calls the finish listener.
 */
package com.galretix.primebox.app.download;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.client.manager.VirtualPackageManager;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.feature.download.DownloadEvent;
import com.galretix.primebox.feature.download.manager.DownloadCache;
import com.galretix.primebox.feature.download.manager.DownloadManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Downloads the Google packages that the Google framework config (AppSettings.getGoogleFrameConfig:
 * {"packages":[{"package_name", "download_url", "version_code"}]}) lists and the space lacks or
 * runs in an older version. Each package is one DownloadManager task; the caller's callback
 * installs it, and stopAll ends the run and tells the finish listener.
 */
public class PackageDownloadManager implements DownloadManager.DownloadListener {
    private static final String TAG = "DownloadMgr";
    /**
     * Created at class load; its constructor registers it with DownloadManager for the life of the
     * process.
     */
    private static final PackageDownloadManager INSTANCE = new PackageDownloadManager();

    /** Last progress of each package being downloaded. */
    public final Map<String, Integer> progressMap = new HashMap<>();

    /**
     * Task id to package for the current run; whether a task id is here decides whether
     * onTaskChanged handles its report.
     */
    private final Map<String, String> taskPackages = new HashMap<>();
    private final Map<String, AppItemModel> items = new HashMap<>();
    /**
     * Task ids whose last reported status was downloading.
     */
    private final Set<String> downloading = new HashSet<>();
    private OnFinishListener onFinishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public static PackageDownloadManager getInstance() {
        return INSTANCE;
    }

    private PackageDownloadManager() {
        DownloadManager.getInstance().addListener(this);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    /** The configured packages, each with its download URL and the version the space should run. */
    private static List<JSONObject> configuredPackages() {
        List<JSONObject> list = new ArrayList<>();
        String config = AppSettings.getGoogleFrameConfig();
        if (TextUtils.isEmpty(config)) {
            return list;
        }
        try {
            JSONArray packages = new JSONObject(config).optJSONArray("packages");
            for (int i = 0; packages != null && i < packages.length(); i++) {
                JSONObject item = packages.optJSONObject(i);
                // Entries without a package name or a download URL are skipped.
                if (item != null && !TextUtils.isEmpty(item.optString("package_name"))
                        && !TextUtils.isEmpty(item.optString("download_url"))) {
                    list.add(item);
                }
            }
        } catch (Exception e) {
            // Config that fails to parse is logged, and the entries collected before the failure
            // are returned.
            Logger.e(TAG, "bad google frame config", e);
        }
        return list;
    }

    /** The configured packages that are not in the space or run there in an older version. */
    public List<String> getPendingPackages() {
        List<String> pending = new ArrayList<>();
        for (JSONObject item : configuredPackages()) {
            String packageName = item.optString("package_name");
            PackageInfo info = VirtualPackageManager.get().getPackageInfo(packageName, 0, 0);
            // A missing version_code reads as 0, so any installed version counts as current. With
            // version_code 300 and version 250 in the space, the package is pending.
            if (!isInstalled(packageName) || info == null || info.versionCode < item.optInt("version_code")) {
                pending.add(packageName);
            }
        }
        return pending;
    }

    public boolean isInstalled(String packageName) {
        return VirtualCore.get().isAppInstalled(packageName);
    }

    /** Starts one download per package; the callback hears each task by its id. */
    public synchronized void download(List<String> packages, DownloadManager.DownloadCallback callback) {
        for (JSONObject item : configuredPackages()) {
            String packageName = item.optString("package_name");
            // Names missing from the config are skipped, so fewer tasks may start than names were
            // given.
            if (!packages.contains(packageName)) {
                continue;
            }
            String url = item.optString("download_url");
            // The id is fixed per package, so a second call for the same package reuses it and
            // overwrites that package's entries.
            String taskId = "gms_" + packageName;
            taskPackages.put(taskId, packageName);
            items.put(packageName, new AppItemModel(packageName, false));
            DownloadManager.getInstance().createTask(taskId, url, DownloadCache.getFilePath(url), 0, true, callback);
        }
    }

    public synchronized String getPackageName(String taskId) {
        return taskPackages.get(taskId);
    }

    public synchronized AppItemModel getAppItem(String packageName) {
        return items.get(packageName);
    }

    public synchronized boolean isDownloading(String taskId) {
        return downloading.contains(taskId);
    }

    public synchronized boolean hasDownloadTasks() {
        // Entries are removed only by stopAll, so this stays true after the tasks end, until the
        // run is stopped.
        return !taskPackages.isEmpty();
    }

    /** Ends the run: the tasks are forgotten (later reports of them are dropped) and the finish listener told. */
    public void stopAll() {
        synchronized (this) {
            taskPackages.clear();
            items.clear();
            downloading.clear();
        }
        // Called after the lock is released, so the listener runs without holding this object's
        // monitor.
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
    }

    /** Keeps which tasks are running; DownloadManager tells listeners before the task's callback. */
    @Override
    public synchronized void onTaskChanged(DownloadEvent task) {
        // Reports of other downloads, and of this run's tasks after stopAll, are dropped.
        if (!taskPackages.containsKey(task.taskId)) {
            return;
        }
        if (task.getStatus() == DownloadEvent.STATUS_DOWNLOADING) {
            downloading.add(task.taskId);
        } else {
            downloading.remove(task.taskId);
        }
    }
}
