/*
 * A process-wide listener registry guarded by the instance lock. Notifications are posted to the
 * UI thread and then walk a copy of the list. A listener may therefore add or remove listeners
 * while being called without breaking the loop.
 */
package com.galretix.primebox.util;

import com.gspace.framework.util.TaskRunner;
import com.galretix.primebox.data.model.AppItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners (the app list) on the main thread that an app of the space was added,
 * updated or removed.
 */
public class AppModelNotifier {
    private static final AppModelNotifier INSTANCE = new AppModelNotifier();
    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onAppChanged(AppItemModel model);

        void onAppRemoved(String packageName);
    }

    public static AppModelNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(Listener listener) {
        // Duplicates are ignored, so a listener is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The copy is made under the lock; callers iterate it without holding the lock.
     */
    private synchronized List<Listener> snapshot() {
        return new ArrayList<>(listeners);
    }

    public void notifyChanged(final AppItemModel model) {
        // A null model is dropped without posting anything; notifyRemoved has no such check and
        // passes a null name on.
        if (model == null) {
            return;
        }
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken when the posted task runs, so a listener removed before
                // then is not called.
                for (Listener listener : snapshot()) {
                    listener.onAppChanged(model);
                }
            }
        });
    }

    public void notifyRemoved(final String packageName) {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : snapshot()) {
                    listener.onAppRemoved(packageName);
                }
            }
        });
    }
}
