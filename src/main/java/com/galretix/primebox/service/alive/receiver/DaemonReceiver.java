/*
 * Reacts to any broadcast it receives by starting SuperBoostService with a tag of "receiver_for_"
 * plus the intent's action, or the bare prefix when the action is null. It then calls
 * MainProcessPullAliveService.pullAlive with the same context.
 */
package com.galretix.primebox.service.alive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galretix.primebox.service.SuperBoostService;
import com.galretix.primebox.service.alive.MainProcessPullAliveService;

public class DaemonReceiver extends BroadcastReceiver {

    private static final String TAG = "DaemonReceiver";

    private static final String RECEIVER_PREFIX = "receiver_for_";

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder builder = new StringBuilder(RECEIVER_PREFIX);
        if(intent.getAction() != null)
            builder.append(intent.getAction());

        SuperBoostService.start(context, builder.toString());
        MainProcessPullAliveService.pullAlive(context);
    }
}
