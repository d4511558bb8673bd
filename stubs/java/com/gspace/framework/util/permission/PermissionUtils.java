// Replacement for the maker's utility library: runtime permission check for this app.
package com.gspace.framework.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.gspace.framework.util.AppContextHolder;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** True when this process holds the permission. */
    public static boolean hasPermission(String permission) {
        Context context = AppContextHolder.getContext();
        if (context == null || permission == null) {
            return false;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
