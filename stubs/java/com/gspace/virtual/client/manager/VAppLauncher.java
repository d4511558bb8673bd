// Stand-in for the app-virtualisation engine's launcher: starts the package's launch intent on the host.
package com.gspace.virtual.client.manager;

import android.content.Context;
import android.content.Intent;

import com.gspace.virtual.client.core.VirtualCore;

public final class VAppLauncher {
    private static final VAppLauncher INSTANCE = new VAppLauncher();

    private VAppLauncher() {
    }

    public static VAppLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the host's launch intent for the package in a new task; false when the host has none
     * or it cannot be started. userId and the flag are not used.
     */
    public boolean launchApp(int userId, String packageName, boolean flag) {
        Context context = VirtualCore.get().getContext();
        if (context == null || packageName == null) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Logs the kill ("process PACKAGE/PROCESS user N") with VirtualCore.record. */
    public void killProcess(String packageName, String processName, int userId) {
        VirtualCore.get().record("process " + packageName + "/" + processName + " user " + userId);
    }
}
