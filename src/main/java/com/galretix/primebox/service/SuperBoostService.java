/*
 * A started service whose only work is to log why it was started and to ask the system to keep it
 * running.
 */
package com.galretix.primebox.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.gspace.framework.util.log.Logger;

/**
 * The keep-alive service: started with the reason it was woken for, and restarted by the system
 * when its process is killed.
 */
public class SuperBoostService extends Service {
    private static final String TAG = "SuperBoostService";
    public static final String EXTRA_REASON = "reason";

    public static void start(Context context, String reason) {
        try {
            // A failed start is only logged, so callers never see the exception.
            context.startService(new Intent(context, SuperBoostService.class).putExtra(EXTRA_REASON, reason));
        } catch (RuntimeException e) {
            // Not allowed while the app is in the background (Android 8 and later).
            Logger.w(TAG, "start " + reason, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system recreated the service after killing it, because
        // START_STICKY restarts it without redelivering the last intent.
        Logger.i(TAG, "started for " + (intent == null ? "restart" : intent.getStringExtra(EXTRA_REASON)));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
