/*
 * Decides whether an app in the space may start now by comparing the permissions its package
 * requests, filtered to the host's runtime list, with those the host already holds. checkLaunch
 * requests the missing ones and parks the app in a static field. The activity must pass the
 * REQUEST_CODE result to onPermissionResult, which clears the field and either opens the loading
 * screen or shows a toast.
 */
package com.galretix.primebox.launch;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gspace.virtual.client.manager.VirtualPackageManager;
import com.galretix.primebox.R;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.ui.activity.VappLoadingActivity;
import com.galretix.primebox.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Before an app of the space starts: the runtime permissions it asks for have to be granted to
 * this host, which holds them for it. Missing ones are requested under request code 1003; the
 * activity passes the result to onPermissionResult, which then starts the app.
 */
public class LaunchChecker {
    public static final int REQUEST_CODE = 1003;
    /** The runtime permissions the host declares for the apps it runs. */
    static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    /**
     * There is a single slot, so a second checkLaunch before the result arrives replaces the
     * waiting app.
     */
    private static AppItemModel pendingApp;

    /**
     * True when the app can start now. Otherwise the missing permissions are requested, the app is
     * kept for onPermissionResult, and false is returned.
     */
    public static boolean checkLaunch(AppItemModel item, Activity activity) {
        List<String> missing = missingPermissions(item, activity);
        if (missing.isEmpty()) {
            return true;
        }
        pendingApp = item;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    private static List<String> missingPermissions(AppItemModel item, Activity activity) {
        List<String> missing = new ArrayList<>();
        // The requested permissions are read from the package as installed in the space, for the
        // item's user.
        PackageInfo pi = VirtualPackageManager.get().getPackageInfo(item.pkgName, PackageManager.GET_PERMISSIONS, item.userId);
        // An unknown package, or one that requests nothing, gives an empty list, so checkLaunch
        // lets it start at once.
        if (pi == null || pi.requestedPermissions == null) {
            return missing;
        }
        for (String permission : pi.requestedPermissions) {
            // Permissions outside the host's list and repeated entries are ignored. For example,
            // an app requesting CAMERA and READ_CONTACTS, with CAMERA not yet held, yields only
            // CAMERA.
            if (RUNTIME_PERMISSIONS.contains(permission) && !missing.contains(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Starts the kept app when every requested permission was granted; otherwise says it was denied. */
    public static void onPermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        AppItemModel app = pendingApp;
        // The slot is cleared before anything else, so a second result for the same request does
        // nothing.
        pendingApp = null;
        if (app == null) {
            return;
        }
        // An empty result array, as given when the request is interrupted, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            // Every requested permission must be granted; one denial out of two is enough to block
            // the start.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            VappLoadingActivity.start(app.userId, app.pkgName);
        } else {
            ToastUtil.show(activity.getString(R.string.permission_denied));
        }
    }
}
