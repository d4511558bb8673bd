/*
 * Exposes a ContentProvider whose only working entry point is call, used as a channel for
 * "transact_event" commands. Callers put a command code, a package name and an Intent into the
 * extras. Command 1 opens DownAppActivity for the given package, but only when the Play Store
 * package is tracked as installed. Command 2 opens it in plugin mode. The CRUD methods return null
 * or 0.
 */
package com.galretix.primebox.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.manager.InstalledAppsHelper;
import com.galretix.primebox.ui.activity.DownAppActivity;
import com.galretix.primebox.util.IntentFormatter;

public class TransactProvider extends ContentProvider {

    private static final boolean DEBUG = true;
    private static final String TAG = TransactProvider.class.getSimpleName();

    private static final String VENDING_PACKAGE = "com.android.vending";

    private static final String METHOD_EVENT = "transact_event";

    private static final String EXTRA_EVENT_CMD = "transact_event_cmd";
    private static final int CMD_OUT_ACTION_VIEW = 1;
    private static final int CMD_CHROME_NEED_PLUGIN = 2;

    public static final String EXTRA_PACKAGE = "transact_package";

    public static final String EXTRA_INTENT = "transact_intent";

    public static final String EXTRA_NEED_PLUGIN = "transact_need_plugin";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Bundle call(String method, String arg, Bundle extras) {
        if (DEBUG) {
            if (extras != null) {
                // Calling size() unparcels the bundle, so the log line below prints its entries
                // instead of only the parcel size.
                extras.size();
            }
            Log.d(TAG, "m:" + method + " arg:" + arg + " extras:" + extras);
        }

        if (TextUtils.equals(method, METHOD_EVENT)) {
            // Setting the class loader before getParcelable lets the bundle rebuild parcelable
            // values such as the passed Intent.
            extras.setClassLoader(TransactProvider.class.getClassLoader());
            // getInt returns 0 when the command key is absent, which matches no case, so the call
            // falls through to the base result.
            int cmd = extras.getInt(EXTRA_EVENT_CMD);

            switch (cmd) {
                case CMD_OUT_ACTION_VIEW:
                    Logger.d(TAG, "TRANSACT_CMD_OUT_ACTION_VIEW");
                    String vendingPackage = extras.getString(EXTRA_PACKAGE);
                    Intent intent = extras.getParcelable(EXTRA_INTENT);
                    // The received Intent is only logged here; its data is dereferenced, so
                    // command 1 expects a non-null Intent.
                    Log.d(TAG, "pkg " + vendingPackage + "->" + intent + ", data " + intent.getData());
                    Log.d(TAG, "pkg " + vendingPackage + "->" + IntentFormatter.format(intent));
                    if (InstalledAppsHelper.getInstance().isInstalled(VENDING_PACKAGE)) {
                        startDownAppActivity(false, vendingPackage);
                    }
                    break;
                case CMD_CHROME_NEED_PLUGIN:
                    Logger.d(TAG, "TRANSACT_CMD_CHROME_NEED_PLUGIN");
                    String chromePackage = extras.getString(EXTRA_PACKAGE);
                    Intent chromeIntent = extras.getParcelable(EXTRA_INTENT);
                    boolean needPlugin = extras.getBoolean(EXTRA_NEED_PLUGIN);
                    Log.d(TAG, "pkg " + chromePackage + "->" + chromeIntent + ", needPlugin " + needPlugin);
                    // Unlike command 1, this path has no installed-app check. The needPlugin value
                    // read above is logged only; true is always passed.
                    startDownAppActivity(true, chromePackage);
                    break;
            }
        }

        // Every method, including handled events, returns the base class's result, so callers get
        // no reply data from this provider.
        return super.call(method, arg, extras);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    public void startDownAppActivity(boolean needPlugin, String pkg) {
        Logger.d(TAG, "startDownAppActivity");
        Intent intent = new Intent(AppContextHolder.getContext(), DownAppActivity.class);
        intent.putExtra(EXTRA_NEED_PLUGIN, needPlugin);
        // The package extra is sent only in non-plugin mode, so command 2's package name never
        // reaches DownAppActivity.
        if (!needPlugin)
            intent.putExtra(EXTRA_PACKAGE, pkg);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GSpaceApplication.getAppContext().startActivity(intent);
    }
}
