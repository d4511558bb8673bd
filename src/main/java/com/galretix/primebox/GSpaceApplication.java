package com.galretix.primebox;

import android.app.Application;
import android.content.Context;

import com.galretix.primebox.util.crash.CrashHandler;
import com.gspace.framework.util.AppContextHolder;

/**
 * The application: holds the app context for the rest of the code and starts what runs at start.
 */
public class GSpaceApplication extends Application {
    private static GSpaceApplication instance;

    public static GSpaceApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.setContext(this);
        CrashHandler.getInstance().register();
        CrashHandler.checkAndReport();
    }
}
