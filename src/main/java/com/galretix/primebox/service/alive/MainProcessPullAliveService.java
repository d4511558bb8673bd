/*
 * A service used only for the side effect of starting the main process; pullAlive is the entry
 * point from other processes, and any start failure is logged and swallowed.
 */
package com.galretix.primebox.service.alive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.gspace.framework.util.log.Logger;

/**
 * Runs in the main process: starting it from another process brings the main process up. It
 * stops again at once.
 */
public class MainProcessPullAliveService extends Service {
    private static final String TAG = "PullAlive";

    public static void pullAlive(Context context) {
        try {
            context.startService(new Intent(context, MainProcessPullAliveService.class));
        } catch (RuntimeException e) {
            // Not allowed while the app is in the background (Android 8 and later).
            Logger.w(TAG, "pull alive", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "main process alive");
        // Stopping with startId leaves the service running if a newer start has already arrived,
        // and START_NOT_STICKY keeps the system from recreating it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
