/*
 * Downloads a URL into its DownloadCache path on TaskRunner, skipping URLs whose file already
 * exists or that are already in flight. The static downloading set records in-flight URLs.
 * download adds the URL before scheduling work, and the callbacks remove it on finish or error. On
 * error the cached file is also deleted, so a partial file cannot make isDownloaded report true.
 */
package com.galretix.primebox.recommend.ui;

import android.text.TextUtils;

import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.feature.download.DownloadEvent;
import com.galretix.primebox.feature.download.manager.DownloadCache;
import com.galretix.primebox.feature.download.manager.DownloadManager;

import java.io.File;
import java.util.HashSet;

public class ApkDownloader {

    private static final String DOWNLOAD_TAG = "DownloadUnity";

    /**
     * In-flight URLs; every access in this class synchronizes on the set itself.
     */
    public static final HashSet<String> downloading = new HashSet<>();

    public static boolean isDownloaded(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the file's existence is checked, not whether its contents are complete.
        return new File(DownloadCache.getFilePath(url)).exists();
    }

    public static void download(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (isDownloaded(url)) {
            return;
        }
        // The check and the insert share one lock, so two concurrent calls for the same URL start
        // only one task.
        synchronized (downloading) {
            if (downloading.contains(url)) {
                Logger.d(RecommendManager.TAG, "downloading " + url);
                return;
            } else {
                downloading.add(url);
            }
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The URL doubles as the task id, and the file goes to the same DownloadCache path
                // that isDownloaded checks.
                DownloadEvent task = DownloadManager.getInstance().createTask(
                        url, url,
                        DownloadCache.getFilePath(url), 0,
                        false, new DownloadManager.DownloadCallback() {
                        @Override
                        public void onProgress(String id, String progress) {
                        }

                        @Override
                        public void onError(String id) {
                            synchronized (downloading) {
                                if (downloading.contains(url)) {
                                    downloading.remove(url);
                                }
                            }
                            String cachePath = DownloadCache.getFilePath(url);
                            File cacheFile = new File(cachePath);
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                            }
                        }

                        @Override
                        public void onFinish(String id, String filePath, boolean success) {
                            Logger.d(RecommendManager.TAG, "down finish url:" + url);
                            synchronized (downloading) {
                                // The mark is cleared whatever success is, so a later call can
                                // retry the URL; unlike onError, no file is deleted here.
                                if (downloading.contains(url)) {
                                    downloading.remove(url);
                                }
                            }
                        }

                        @Override
                        public void onStart(String id) {
                            Logger.d(RecommendManager.TAG, "start down url:" + url);
                        }
                    });
                DownloadManager.getInstance().startTask(task);
            }
        });
    }
}
