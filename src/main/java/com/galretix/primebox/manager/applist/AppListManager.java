/*
 * Keeps the app grid's list in memory and in step with the repository, with drag reordering and
 * with install and removal events. getCachedApps fills the list from AppRepository. moveItem and
 * removeApp change it in place. onAppChanged and onAppRemoved, reached through the
 * AppModelNotifier listener that the constructor registers, patch single entries. Every change
 * except moveItem ends in dispatch, which posts to the main thread and gives each registered
 * callback a fresh copy. The app list and the callback list are both guarded by the instance
 * monitor, and callers only ever receive copies of the list, though the AppItemModel objects
 * inside are shared.
 */
package com.galretix.primebox.manager.applist;

import android.text.TextUtils;

import com.gspace.framework.util.TaskRunner;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.manager.app.AppRepository;
import com.galretix.primebox.util.AppModelNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The app grid's list in memory: read from AppRepository, reordered by dragging, and kept in step
 * with installs and removals that AppModelNotifier reports. Registered callbacks get each new
 * list on the main thread.
 */
public class AppListManager implements AppModelNotifier.Listener {
    private static final AppListManager INSTANCE = new AppListManager();
    /**
     * Guarded by this instance's lock and only handed out as a copy, so outside code cannot change
     * its size or order directly.
     */
    private final List<AppItemModel> apps = new ArrayList<>();
    private final List<AppListCallback> callbacks = new ArrayList<>();
    /** True once the list has been read from the repository. */
    public volatile boolean hasCachedApps = false;

    public interface AppListCallback {
        void updateAppList(List<AppItemModel> list);
    }

    private AppListManager() {
        // The singleton registers itself once, when it is created, so it receives install and
        // removal events from then on.
        AppModelNotifier.getInstance().addListener(this);
    }

    public static AppListManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(AppListCallback callback) {
        // A callback registered twice is stored once, so it is called once per dispatch.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregister(AppListCallback callback) {
        callbacks.remove(callback);
    }

    /** A copy of the list in memory. */
    public synchronized List<AppItemModel> getAppList() {
        return new ArrayList<>(apps);
    }

    /** Reads the list from the repository (call off the main thread) and returns a copy. */
    public synchronized List<AppItemModel> getCachedApps() {
        // Clearing first makes this a replace, not a merge: moves not yet written through
        // saveOrder are lost. The lock is held during the whole load, so other callers wait until
        // the repository returns.
        apps.clear();
        apps.addAll(AppRepository.getInstance().loadApps());
        hasCachedApps = true;
        return new ArrayList<>(apps);
    }

    /** Reads the list again in the background and hands it to the callbacks. */
    public void reloadApps() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                getCachedApps();
                dispatch();
            }
        });
    }

    public synchronized AppItemModel getAppAt(int pos) {
        if (pos < 0 || pos >= apps.size()) {
            return null;
        }
        return apps.get(pos);
    }

    public synchronized void moveItem(int oldIndex, int newIndex) {
        if (oldIndex < 0 || oldIndex >= apps.size() || newIndex < 0 || newIndex >= apps.size()) {
            return;
        }
        // remove shifts later items left before add runs, so newIndex counts in the shortened
        // list; e.g. [A,B,C,D] moving 0 to 2 gives [B,C,A,D]. A move sends no callback and reaches
        // storage only through saveOrder.
        apps.add(newIndex, apps.remove(oldIndex));
    }

    public void saveOrder() {
        // Works on a copy, so the list can keep changing while the repository saves.
        AppRepository.getInstance().saveOrder(getAppList());
    }

    /** Removes the app at the position from the grid and from the space. */
    public void removeApp(int pos) {
        AppItemModel model;
        synchronized (this) {
            if (pos < 0 || pos >= apps.size()) {
                return;
            }
            // The item is taken out under the lock, but the repository removal below runs outside
            // it, so other callers are not held up by that call.
            model = apps.remove(pos);
        }
        AppRepository.getInstance().removeApp(model.pkgName, true);
        dispatch();
    }

    @Override
    public void onAppChanged(AppItemModel model) {
        synchronized (this) {
            // Matches by package name: a known app is replaced at its current grid position, and
            // an unknown one is appended at the end.
            int index = indexOf(model.pkgName);
            if (index >= 0) {
                apps.set(index, model);
            } else {
                apps.add(model);
            }
        }
        dispatch();
    }

    @Override
    public void onAppRemoved(String packageName) {
        synchronized (this) {
            int index = indexOf(packageName);
            // An unknown package changes nothing and triggers no callback.
            if (index < 0) {
                return;
            }
            apps.remove(index);
        }
        dispatch();
    }

    /**
     * Callers must hold the lock. This is a linear scan, and TextUtils.equals also counts two
     * nulls as equal.
     */
    private int indexOf(String packageName) {
        for (int i = 0; i < apps.size(); i++) {
            if (TextUtils.equals(apps.get(i).pkgName, packageName)) {
                return i;
            }
        }
        return -1;
    }

    private void dispatch() {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The copy is taken when the posted task runs, not when dispatch was called, so
                // several quick changes can each deliver the latest state.
                List<AppItemModel> list = getAppList();
                List<AppListCallback> targets;
                synchronized (AppListManager.this) {
                    // Callbacks are copied under the lock and called outside it, so a callback may
                    // register or unregister without a ConcurrentModificationException.
                    targets = new ArrayList<>(callbacks);
                }
                for (AppListCallback callback : targets) {
                    callback.updateAppList(list);
                }
            }
        });
    }
}
