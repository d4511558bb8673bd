/*
 * Sets up process-wide state as the app starts. The static instance and AppContextHolder give
 * other code a context, the crash handler is installed, and one runtime receiver hears package add
 * and remove broadcasts from both the system and the virtual engine.
 */
package com.galretix.primebox;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.galretix.primebox.ui.AppUninstallReceiver;
import com.galretix.primebox.util.crash.CrashHandler;
import com.gspace.framework.util.AppContextHolder;
import com.gspace.virtual.client.core.VirtualCore;

/**
 * The application: holds the app context for the rest of the code and starts what runs at start.
 */
public class GSpaceApplication extends Application {
    private static GSpaceApplication instance;

    public static GSpaceApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Valid only after onCreate has set instance.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the crash handler and receiver so that code they run can reach getInstance
        // and AppContextHolder.
        instance = this;
        AppContextHolder.setContext(this);
        CrashHandler.getInstance().register();
        CrashHandler.checkAndReport();
        registerPackageReceiver();
    }

    /**
     * The host's and the engine's package broadcasts reach AppUninstallReceiver through this
     * registration: since Android 8 the host's implicit ones skip receivers only in the manifest.
     */
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(VirtualCore.ACTION_PACKAGE_ADDED);
        filter.addAction(VirtualCore.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme none would match; the
        // engine's actions must carry one too.
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the not-exported flag keeps other apps from sending to this
            // receiver.
            registerReceiver(new AppUninstallReceiver(), filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new AppUninstallReceiver(), filter);
        }
    }
}
