// Stand-in for the app-virtualisation engine's activity manager: starts activities on the host.
package com.gspace.virtual.client.manager;

import android.content.Context;
import android.content.Intent;

import com.gspace.virtual.client.core.VirtualCore;

public final class VirtualActivityManager {
    private static final VirtualActivityManager INSTANCE = new VirtualActivityManager();

    private VirtualActivityManager() {
    }

    public static VirtualActivityManager get() {
        return INSTANCE;
    }

    /** Starts the intent on the host in a new task; false when nothing handles it. userId is not used. */
    public boolean startActivity(Intent intent, int userId) {
        Context context = VirtualCore.get().getContext();
        if (context == null || intent == null) {
            return false;
        }
        Intent copy = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(copy);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
