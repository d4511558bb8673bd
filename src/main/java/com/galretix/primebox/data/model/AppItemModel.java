/*
 * Describes one app of the grid that is installed in the virtual space. The package name and user
 * id identify it. loadInfo fills in the label and icon from VirtualPackageManager's
 * ApplicationInfo, and getSourceDir picks the APK to install from.
 */
package com.galretix.primebox.data.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.virtual.client.manager.VAppPackageManager;
import com.gspace.virtual.client.manager.VirtualPackageManager;

/**
 * One app of the grid: a package installed in the space, with its label, icon and the user it
 * runs as.
 */
public class AppItemModel {
    public String pkgName;
    public String appName;
    /**
     * Defaults to 0. The loading constructor cannot set it before loadInfo runs, so that lookup
     * always uses user 0.
     */
    public int userId;
    public Drawable drawable;
    public String iconUrl;

    public AppItemModel() {
    }

    /** With load set, the label and icon are read from the package in the space. */
    public AppItemModel(String pkgName, boolean load) {
        this.pkgName = pkgName;
        if (load) {
            loadInfo();
        }
    }

    private void loadInfo() {
        Context context = AppContextHolder.getContext();
        ApplicationInfo ai = VirtualPackageManager.get().getApplicationInfo(pkgName, 0, userId);
        // With no context, or no such package in the space, the name and icon stay null.
        if (context == null || ai == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        // The label and icon come from the host PackageManager, but from the space's
        // ApplicationInfo.
        appName = String.valueOf(pm.getApplicationLabel(ai));
        drawable = pm.getApplicationIcon(ai);
    }

    public String getPackageName() {
        return pkgName;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * The APK to (re)install the app from: the host's copy when the host has the package,
     * otherwise the APK the space runs it from.
     */
    public String getSourceDir() {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            try {
                // Example: a package that is also installed on the host returns the host's
                // sourceDir, even when the space has its own copy.
                return context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException ignored) {
                // not on the host
            }
        }
        return VAppPackageManager.getInstance().getApkPath(pkgName, userId, 0);
    }
}
