/*
 * Coordinates a one-off reinstall of host-backed clones with the screens waiting on it. register
 * records the listener under its code and decides under the lock whether an update is running, due
 * or not needed. It then tells the listener onUpdating, starts the update, or ends it for that
 * listener at once. startUpdate informs every registered listener, runs the reinstall on a worker,
 * marks the version done and clears the flag, then ends every listener registered at that moment.
 * Listener state and the flag are guarded by this object's lock.
 */
package com.galretix.primebox.manager;

import android.util.SparseArray;

import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.server.pm.PackageSetting;
import com.galretix.primebox.event.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine update after this app itself was updated: the clones in the space are set up again
 * from their host packages, once per app version. Screens register a listener (one per code) to
 * show the update window while it runs and to go on when it has ended.
 */
public class VAppUpdateHelper {
    private static final String TAG = "VAppUpdateHelper";
    private static final VAppUpdateHelper INSTANCE = new VAppUpdateHelper();

    /** Hears the engine update; getCode identifies the listener, a new one replaces the old. */
    public interface VappUpdateListener {
        int getCode();

        void onUpdating();

        void onUpdateEnd();
    }

    /**
     * The array is keyed by code, so registering another listener with the same code replaces the
     * earlier one.
     */
    private final SparseArray<VappUpdateListener> listeners = new SparseArray<>();
    /** Codes of listeners that stay registered after an update has ended. */
    private final List<Integer> keptCodes = new ArrayList<>();
    /**
     * This flag is guarded by the lock; only register sets it, and only the worker in startUpdate
     * clears it.
     */
    private boolean updating = false;

    public static VAppUpdateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True while the update runs, or while it is due: this app version has not updated the engine
     * yet and the space holds apps.
     */
    public synchronized boolean isVappUpdateNeeded() {
        return updating || (!AppSettings.isAppVersionLatest()
                && !VirtualCore.get().getInstalledApps().isEmpty());
    }

    /**
     * Registers the listener and starts the update when it is due. The listener hears onUpdating
     * (at once when the update already runs) and onUpdateEnd; with nothing to update, onUpdateEnd
     * comes at once. keep leaves it registered for later updates; otherwise it is dropped after its
     * onUpdateEnd. Callbacks come on the main thread.
     */
    public void register(final VappUpdateListener listener, boolean keep) {
        final boolean start;
        final boolean running;
        synchronized (this) {
            listeners.put(listener.getCode(), listener);
            // Removing the code first keeps one entry per code, so registering again without keep
            // drops an earlier keep.
            keptCodes.remove(Integer.valueOf(listener.getCode()));
            if (keep) {
                keptCodes.add(listener.getCode());
            }
            running = updating;
            // isVappUpdateNeeded takes the same lock again, which Java allows. Deciding and
            // setting the flag in one locked step means only one of two racing registers starts
            // the update.
            start = !updating && isVappUpdateNeeded();
            if (start) {
                updating = true;
            }
        }
        // A listener that joins a running update is in the final snapshot as well, so it also gets
        // onUpdateEnd.
        if (running) {
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdating();
                }
            });
        } else if (start) {
            startUpdate();
        } else {
            // With nothing to do, only this listener is ended, and it is removed at once unless it
            // was kept.
            List<VappUpdateListener> only = new ArrayList<>();
            only.add(listener);
            notifyEnd(only);
        }
    }

    private void startUpdate() {
        Logger.i(TAG, "engine update start");
        // The snapshot already holds the listener whose register started the update.
        for (final VappUpdateListener listener : snapshot()) {
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdating();
                }
            });
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (PackageSetting setting : VirtualCore.get().getInstalledApps()) {
                        // A clone runs from its host package: it is set up again from the host's
                        // current APK. A copied APK is kept as it is.
                        if (setting.installMode == PackageSetting.MODE_HOST_APK) {
                            VirtualCore.get().installHostPackage(setting.packageName);
                        }
                    }
                } catch (Throwable t) {
                    // An error in the reinstall is only logged; the version is still marked below,
                    // so the update is not due again.
                    Logger.logError(TAG, t);
                }
                AppSettings.markVersionUpdated();
                // The flag is cleared before the listeners are notified, so a register arriving
                // now finds no running update.
                synchronized (VAppUpdateHelper.this) {
                    updating = false;
                }
                Logger.i(TAG, "engine update end");
                notifyEnd(snapshot());
            }
        });
    }

    private void notifyEnd(final List<VappUpdateListener> ended) {
        synchronized (this) {
            for (VappUpdateListener listener : ended) {
                // Kept codes stay registered; the others are removed before their onUpdateEnd is
                // posted.
                if (!keptCodes.contains(listener.getCode())) {
                    listeners.remove(listener.getCode());
                }
            }
        }
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (VappUpdateListener listener : ended) {
                    listener.onUpdateEnd();
                }
            }
        });
    }

    /**
     * The listeners are copied under the lock so that callers can iterate and post outside it
     * while the array changes.
     */
    private synchronized List<VappUpdateListener> snapshot() {
        List<VappUpdateListener> list = new ArrayList<>();
        for (int i = 0; i < listeners.size(); i++) {
            list.add(listeners.valueAt(i));
        }
        return list;
    }
}
