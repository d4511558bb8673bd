/*
 * Merges the engine's list of installed packages with the rows behind DaoManager to build the
 * grid. Each model is made fresh by getModel and then given the stored user id, and the stored
 * name when its live label is empty. Additions go through saveModel and AppModelNotifier, removals
 * go through DaoManager and the notifier, and the grid order comes back through saveOrder. The
 * repository lock serialises these database steps.
 */
package com.galretix.primebox.manager.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.client.manager.VirtualPackageManager;
import com.gspace.virtual.server.pm.PackageSetting;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.greendaohelper.DaoManager;
import com.galretix.primebox.util.AppModelNotifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The apps of the grid: the packages installed in the space, kept in the user's order in the
 * SQLite store behind DaoManager.
 */
public class AppRepository {
    private static final AppRepository INSTANCE = new AppRepository();

    public static AppRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The grid's apps in their stored order. Stored apps no longer in the space are dropped;
     * legal packages of the space not stored yet are stored and come last, in install order.
     */
    public synchronized List<AppItemModel> loadApps() {
        List<AppItemModel> result = new ArrayList<>();
        Set<String> known = new HashSet<>();
        // known collects every stored name, including stale ones, so the second loop skips
        // packages the first loop already handled.
        for (AppItemModel stored : DaoManager.getInstance().queryApps()) {
            known.add(stored.pkgName);
            // Rows for packages gone from the space are deleted while they are read; for example,
            // stored [a, b, c] with b uninstalled gives [a, c].
            if (!VirtualCore.get().isAppInstalled(stored.pkgName)) {
                DaoManager.getInstance().delete(stored.pkgName);
                continue;
            }
            AppItemModel model = getModel(stored.pkgName);
            model.userId = stored.userId;
            if (TextUtils.isEmpty(model.appName)) {
                model.appName = stored.appName;
            }
            result.add(model);
        }
        // New packages follow the engine's order, and each one saved here takes the next position
        // after the highest.
        for (PackageSetting ps : VirtualCore.get().getInstalledApps()) {
            if (known.contains(ps.packageName)) {
                continue;
            }
            // A null PackageInfo makes isLegal return false, so such a package is not added.
            PackageInfo pi = VirtualPackageManager.get().getPackageInfo(ps.packageName, 0, 0);
            if (isLegal(pi)) {
                AppItemModel model = getModel(ps.packageName);
                saveModel(model);
                result.add(model);
            }
        }
        return result;
    }

    /** The stored app of the package, with label and icon, or null when the grid does not hold it. */
    public synchronized AppItemModel findApp(String packageName) {
        // Every call scans all stored rows and builds the model only for the match.
        for (AppItemModel stored : DaoManager.getInstance().queryApps()) {
            if (TextUtils.equals(stored.pkgName, packageName)) {
                AppItemModel model = getModel(packageName);
                model.userId = stored.userId;
                if (TextUtils.isEmpty(model.appName)) {
                    model.appName = stored.appName;
                }
                return model;
            }
        }
        return null;
    }

    /** A model of the package in the space, label and icon loaded. */
    public AppItemModel getModel(String packageName) {
        // A new model is built on every call; nothing is cached.
        return new AppItemModel(packageName, true);
    }

    /** Whether the grid shows the package: not this app itself and not on the blocklist. */
    public boolean isLegal(PackageInfo pi) {
        if (pi == null || TextUtils.isEmpty(pi.packageName)) {
            return false;
        }
        Context context = AppContextHolder.getContext();
        // Without a context, the check that excludes this app is skipped.
        if (context != null && TextUtils.equals(pi.packageName, context.getPackageName())) {
            return false;
        }
        return !AppBlocklist.getInstance().contains(pi.packageName);
    }

    public synchronized void saveModel(AppItemModel model) {
        // A null model or an empty package name is ignored.
        if (model == null || TextUtils.isEmpty(model.pkgName)) {
            return;
        }
        DaoManager.getInstance().save(model);
    }

    /** A package the host just installed joins the grid when it is in the space and legal. */
    public void addApp(String packageName) {
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            return;
        }
        if (!isLegal(VirtualPackageManager.get().getPackageInfo(packageName, 0, 0))) {
            return;
        }
        AppItemModel model = getModel(packageName);
        saveModel(model);
        // Listeners of the notifier hear about the new model only after it has been stored.
        AppModelNotifier.getInstance().notifyChanged(model);
    }

    /**
     * Drops the app from the grid. With uninstall set it also leaves the space (the engine then
     * reports the removal, which calls this again without it).
     */
    public void removeApp(String packageName, boolean uninstall) {
        // Only the database delete runs under the lock; notifying and uninstalling happen outside
        // it.
        synchronized (this) {
            DaoManager.getInstance().delete(packageName);
        }
        // The removal is announced even when the package had no stored row.
        AppModelNotifier.getInstance().notifyRemoved(packageName);
        if (uninstall && VirtualCore.get().isAppInstalled(packageName)) {
            VirtualCore.get().uninstallPackage(packageName);
        }
    }

    /** Stores the grid order of the given list. */
    public synchronized void saveOrder(List<AppItemModel> apps) {
        // List index becomes the position; for example, [c, a, b] stores c = 0, a = 1 and b = 2.
        List<String> names = new ArrayList<>();
        for (AppItemModel model : apps) {
            names.add(model.pkgName);
        }
        DaoManager.getInstance().saveOrder(names);
    }
}
