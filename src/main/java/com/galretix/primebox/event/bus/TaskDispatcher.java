/*
 * Singleton relay that registers itself with DownloadManager when first built and re-broadcasts
 * each non-null task change to its own listener list. createTask and addTask forward straight to
 * DownloadManager, with createTask passing false and a null callback. The listener list is a plain
 * ArrayList with no locking.
 */
package com.galretix.primebox.event.bus;

import com.galretix.primebox.feature.download.DownloadEvent;
import com.galretix.primebox.feature.download.manager.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class TaskDispatcher implements DownloadManager.DownloadListener {

    private static volatile TaskDispatcher instance;

    private List<DownloadManager.DownloadListener> listeners = new ArrayList<>();

    /**
     * Registering here means the relay receives events from the moment getInstance first
     * constructs it.
     */
    TaskDispatcher() {
        DownloadManager.getInstance().addListener(this);
    }

    private void dispatchToListeners(DownloadEvent task) {
        for (DownloadManager.DownloadListener listener : listeners) {
            listener.onTaskChanged(task);
        }
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls build only one
     * instance and one DownloadManager registration.
     */
    public static TaskDispatcher getInstance() {
        if (instance == null) {
            synchronized (TaskDispatcher.class) {
                if (instance == null) {
                    instance = new TaskDispatcher();
                }
            }
        }
        return instance;
    }

    public DownloadEvent createTask(String taskId, String url, String filePath, int showType) {
        return DownloadManager.getInstance().createTask(taskId, url, filePath, showType, false, null);
    }

    public void addTask(DownloadEvent event) {
        DownloadManager.getInstance().startTask(event);
    }

    /**
     * A listener already present is not added again, so it gets each event at most once.
     */
    public void addListener(DownloadManager.DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadManager.DownloadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onTaskChanged(DownloadEvent task) {
        // Null events are dropped before fan-out, so listeners never see null from this relay.
        if (task == null) {
            return;
        }
        dispatchToListeners(task);
    }
}
