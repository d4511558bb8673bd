/*
 * createTask parks the callback in a weak map keyed by the new task, and startTask takes it out
 * and runs download on TaskRunner's background pool. download streams the HTTP body into the
 * task's file and calls changed at each step. changed stamps the status on the live task and posts
 * a snapshot to every listener, and to that task's callback, on the main thread. A callback is
 * handed to exactly one run, because startTask removes it from the map.
 */
package com.galretix.primebox.feature.download.manager;

import com.gspace.framework.util.FileUtils;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.feature.download.DownloadEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files over HTTP on a background thread. Every change of a task goes to the registered
 * listeners and to the task's own callback, both on the main thread.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile DownloadManager instance;

    /**
     * A copy-on-write list lets the main-thread loop in changed iterate while addListener adds
     * from any thread.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Each created task's callback until the task starts.
     */
    private final Map<DownloadEvent, DownloadCallback> callbacks =
            Collections.synchronizedMap(new WeakHashMap<DownloadEvent, DownloadCallback>());

    /**
     * The unlocked null check skips the lock once the instance exists, and the second check inside
     * the lock stops two racing threads from both building one.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * The contains check stops duplicates, so a listener added twice still hears each change once.
     */
    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Makes a task that fetches url into filePath. With autoStart it starts at once, otherwise
     * startTask starts it.
     */
    public DownloadEvent createTask(String taskId, String url, String filePath, int showType,
                                    boolean autoStart, DownloadCallback callback) {
        DownloadEvent task = new DownloadEvent();
        task.taskId = taskId;
        task.downloadKey = url;
        task.filePath = filePath;
        task.showType = showType;
        // DownloadEvent defines no equals, so the map finds this callback only through this very
        // object, the one returned to the caller.
        callbacks.put(task, callback);
        if (autoStart) {
            startTask(task);
        }
        return task;
    }

    public void startTask(final DownloadEvent task) {
        // Removing the callback hands it to this run; a second startTask on the same task gets
        // null, and that run reports only to listeners.
        final DownloadCallback callback = callbacks.remove(task);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                download(task, callback);
            }
        });
    }

    private void download(final DownloadEvent task, final DownloadCallback callback) {
        final String id = task.taskId;
        // onStart is posted before the first changed call, and it is skipped when there is no
        // callback.
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart(id);
                }
            }
        });
        // Progress is reset so that a task that is started again reports from 0.
        task.progress = 0;
        changed(task, DownloadEvent.STATUS_DOWNLOADING, callback);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.downloadKey).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any reply other than 200 becomes an IOException, which the catch below turns into a
            // failed task.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length; then percent stays 0 and only the final
            // report shows 100.
            long total = connection.getContentLengthLong();
            File file = new File(task.filePath);
            FileUtils.ensureDir(file.getParentFile());
            // try-with-resources closes both streams before STATUS_DONE is reported, so the file
            // is complete by the time listeners hear.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int shown = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Reported once per whole percent, so a large file does not flood the main
                    // thread.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // done * 100 is computed in long, so large files do not overflow. For example,
                    // with total 200000 the first 8192 bytes give 4, so the report jumps from 0 to
                    // 4. Values of 100 are held back for the STATUS_DONE report.
                    if (percent > shown && percent < 100) {
                        shown = percent;
                        task.progress = percent;
                        changed(task, DownloadEvent.STATUS_DOWNLOADING, callback);
                    }
                }
            }
            // This is reached only when the stream ended without an exception.
            task.progress = 100;
            changed(task, DownloadEvent.STATUS_DONE, callback);
        } catch (Exception e) {
            Logger.e(TAG, "download failed " + task.downloadKey, e);
            changed(task, DownloadEvent.STATUS_FAILED, callback);
        } finally {
            // The connection is released on every path, whether the download succeeded or failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets the status and reports a copy of the task, so each report keeps the values it had when
     * it was made.
     */
    private void changed(DownloadEvent task, final int status, final DownloadCallback callback) {
        // The live task is changed as well, so a caller that kept it sees the latest status
        // through getStatus.
        task.status = status;
        // The worker keeps changing task.progress while these runnables wait in the queue, so each
        // one needs its own copy.
        final DownloadEvent copy = new DownloadEvent();
        copy.taskId = task.taskId;
        copy.downloadKey = task.downloadKey;
        copy.filePath = task.filePath;
        copy.progress = task.progress;
        copy.showType = task.showType;
        copy.status = status;
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onTaskChanged(copy);
                }
                // Listeners are told even when the task has no callback.
                if (callback == null) {
                    return;
                }
                if (status == DownloadEvent.STATUS_DOWNLOADING) {
                    // Progress goes out as a whole-number string; for example, 42.0 becomes "42".
                    callback.onProgress(copy.taskId, String.valueOf((int) copy.progress));
                } else if (status == DownloadEvent.STATUS_DONE) {
                    callback.onFinish(copy.taskId, copy.filePath, true);
                } else {
                    callback.onError(copy.taskId);
                }
            }
        });
    }

    /**
     * Told of every change of every task.
     */
    public interface DownloadListener {
        void onTaskChanged(DownloadEvent task);
    }

    /**
     * Told of the changes of one task; every call gets the task id.
     */
    public interface DownloadCallback {
        void onStart(String id);

        void onProgress(String id, String progress);

        void onError(String id);

        void onFinish(String id, String filePath, boolean success);
    }
}
