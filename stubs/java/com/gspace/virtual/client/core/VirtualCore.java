// Stand-in for the app-virtualisation engine's core: an in-memory registry of packages installed "in the space".
package com.gspace.virtual.client.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.FileUtils;
import com.gspace.virtual.client.env.AbiUtils;
import com.gspace.virtual.client.manager.VAppPackageManager;
import com.gspace.virtual.client.manager.VirtualPackageManager;
import com.gspace.virtual.server.pm.PackageSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing really runs virtualised: the registry only remembers what was installed, with which mode
 * and from which APK, and sends the engine's PACKAGE_ADDED / PACKAGE_REMOVED broadcasts to this app.
 * The registry lives in memory and is empty again after a process restart. Kills are only logged.
 */
public final class VirtualCore {
    private static final String TAG = "VirtualCore";

    public static final String ACTION_PACKAGE_ADDED = "com.gspace.virtual.client.pm.PACKAGE_ADDED";
    public static final String ACTION_PACKAGE_REMOVED = "com.gspace.virtual.client.pm.PACKAGE_REMOVED";
    /** Boolean: the install replaced an earlier version in the space. */
    public static final String EXTRA_UPDATE = "apk.install.update";
    /** Integer: versionCode before the install, 0 for a first install. */
    public static final String EXTRA_OLD_VERSION_CODE = "apk.install.old_versioncode";
    /** int: PackageSetting.installMode of the package. */
    public static final String EXTRA_INSTALL_MODE = "apk.install.mode";

    /** Legacy launcher action used where ShortcutManager is not available. */
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private static final VirtualCore INSTANCE = new VirtualCore();

    private final Map<String, PackageSetting> packages = new LinkedHashMap<>();

    /** Label and icon for a shortcut of a package in the space. */
    public interface ShortcutListener {
        Bitmap getIcon(Bitmap currentIcon);

        String getLabel(String label);
    }

    private VirtualCore() {
    }

    public static VirtualCore get() {
        return INSTANCE;
    }

    /** The host application context (from AppContextHolder). */
    public Context getContext() {
        return AppContextHolder.getContext();
    }

    public PackageManager getHostPackageManager() {
        Context context = getContext();
        return context == null ? null : context.getPackageManager();
    }

    // ---- registry ----

    public synchronized boolean isAppInstalled(String packageName) {
        return packageName != null && packages.containsKey(packageName);
    }

    /** The record of the package in the space, or null. */
    public synchronized PackageSetting getPackageSetting(String packageName) {
        return packageName == null ? null : packages.get(packageName);
    }

    /** Same record as getPackageSetting: null when the package is not in the space. */
    public PackageSetting getInstalledAppInfo(String packageName) {
        return getPackageSetting(packageName);
    }

    /** All packages in the space, in install order. */
    public synchronized List<PackageSetting> getInstalledApps() {
        return new ArrayList<>(packages.values());
    }

    /**
     * Installs the APK file in the space (mode MODE_COPY_APK): the file is parsed with
     * getPackageArchiveInfo and copied under files/virtual/app/PACKAGE/base.apk, so the original
     * may be deleted afterwards. Returns the record, or null when the file is no valid APK.
     */
    public PackageSetting installPackage(String apkPath) {
        Context context = getContext();
        if (context == null || apkPath == null || !new File(apkPath).isFile()) {
            return null;
        }
        PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (archive == null || archive.packageName == null) {
            return null;
        }
        String packageName = archive.packageName;
        File dir = new File(new File(context.getFilesDir(), "virtual/app"), packageName);
        File target = new File(dir, "base.apk");
        if (!new File(apkPath).getAbsoluteFile().equals(target.getAbsoluteFile())) {
            File tmp = new File(dir, "base.apk.tmp");
            if (FileUtils.ensureDir(dir) == null || !copy(new File(apkPath), tmp) || !replace(tmp, target)) {
                FileUtils.delete(tmp);
                return null;
            }
        }
        return register(new PackageSetting(packageName, PackageSetting.MODE_COPY_APK, target.getAbsolutePath()));
    }

    /**
     * Installs a package of the host in the space (mode MODE_HOST_APK), running from the host's
     * APK. Returns the record, or null when the host does not have the package.
     */
    public PackageSetting installHostPackage(String packageName) {
        PackageManager pm = getHostPackageManager();
        if (pm == null || packageName == null) {
            return null;
        }
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return register(new PackageSetting(packageName, PackageSetting.MODE_HOST_APK, ai.sourceDir));
    }

    /** Removes the package from the space (and its copied APK); false when it was not there. */
    public boolean uninstallPackage(String packageName) {
        PackageSetting removed;
        synchronized (this) {
            removed = packageName == null ? null : packages.remove(packageName);
        }
        if (removed == null) {
            return false;
        }
        Context context = getContext();
        if (removed.installMode == PackageSetting.MODE_COPY_APK && removed.apkPath != null) {
            FileUtils.delete(new File(removed.apkPath).getParentFile());
        }
        if (context != null) {
            Intent intent = packageIntent(context, ACTION_PACKAGE_REMOVED, packageName);
            intent.putExtra(EXTRA_INSTALL_MODE, removed.installMode);
            context.sendBroadcast(intent);
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private PackageSetting register(PackageSetting setting) {
        PackageInfo old = VirtualPackageManager.get().getPackageInfo(setting.packageName, 0, 0);
        boolean update;
        synchronized (this) {
            update = packages.containsKey(setting.packageName);
            packages.put(setting.packageName, setting);
        }
        Context context = getContext();
        if (context != null) {
            Intent intent = packageIntent(context, ACTION_PACKAGE_ADDED, setting.packageName);
            intent.putExtra(EXTRA_UPDATE, update);
            intent.putExtra(EXTRA_OLD_VERSION_CODE, update && old != null ? old.versionCode : 0);
            intent.putExtra(EXTRA_INSTALL_MODE, setting.installMode);
            context.sendBroadcast(intent);
        }
        return setting;
    }

    /** The package name travels as the URI authority (package://NAME), sent to this app only. */
    private static Intent packageIntent(Context context, String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package://" + packageName));
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /** The folder a package keeps its data in for the user: files/virtual/data/user/USER/PACKAGE. */
    public File getDataDir(String packageName, int userId) {
        return new File(getContext().getFilesDir(), "virtual/data/user/" + userId + "/" + packageName);
    }

    // ---- processes ----

    /** Always false: no code runs inside a virtual process here. */
    public boolean isVirtualProcess() {
        return false;
    }

    /** True in the process named like the host package (not in ":suffix" processes). */
    public boolean isMainProcess() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            try (InputStream in = new FileInputStream("/proc/self/cmdline")) {
                byte[] buf = new byte[256];
                int n = in.read(buf);
                int end = 0;
                while (end < n && buf[end] != 0) {
                    end++;
                }
                name = new String(buf, 0, Math.max(end, 0));
            } catch (Exception ignored) {
                // unknown: treated as main below
            }
        }
        return name == null || name.isEmpty() || name.equals(context.getPackageName());
    }

    /** True when this process is 64-bit and the package's APK carries 32-bit native code only. */
    public boolean needs32BitPlugin(String packageName) {
        if (!AbiUtils.is64Bit() || !isAppInstalled(packageName)) {
            return false;
        }
        return AbiUtils.isOnly32Bit(VAppPackageManager.getInstance().getApkPath(packageName, 0, 0));
    }

    /** Logs the kill ("app PACKAGE user N"); nothing runs to be killed. */
    public void killApp(String packageName, int userId) {
        record("app " + packageName + " user " + userId);
    }

    /** Logs one kill or process call; used by the managers too. */
    public void record(String entry) {
        Log.i(TAG, "kill " + entry);
    }

    // ---- shortcuts ----

    /** The id a shortcut for the package and user has on the host launcher. */
    public static String shortcutId(int userId, String packageName) {
        return packageName + "@" + userId;
    }

    /**
     * Removes the package's launcher shortcut: through ShortcutManager (dynamic ones removed,
     * pinned ones disabled) from API 25, otherwise the legacy UNINSTALL_SHORTCUT broadcast with
     * the label from the listener and the given intent (the package's launch intent when null).
     */
    @SuppressWarnings("deprecation")
    public boolean removeShortcut(int userId, String packageName, Intent splash, ShortcutListener listener) {
        Context context = getContext();
        if (context == null || packageName == null) {
            return false;
        }
        String id = shortcutId(userId, packageName);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager sm = context.getSystemService(ShortcutManager.class);
                if (sm == null) {
                    return false;
                }
                List<String> ids = Collections.singletonList(id);
                sm.removeDynamicShortcuts(ids);
                sm.disableShortcuts(ids);
                return true;
            }
            String label = packageName;
            PackageInfo pi = VirtualPackageManager.get().getPackageInfo(packageName, 0, userId);
            if (pi != null && pi.applicationInfo != null) {
                label = String.valueOf(pi.applicationInfo.loadLabel(context.getPackageManager()));
            }
            if (listener != null) {
                label = listener.getLabel(label);
            }
            Intent target = splash != null ? splash
                    : context.getPackageManager().getLaunchIntentForPackage(packageName);
            Intent intent = new Intent(ACTION_UNINSTALL_SHORTCUT);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            if (target != null) {
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
            }
            context.sendBroadcast(intent);
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "removeShortcut " + id, e);
            return false;
        }
    }

    // ---- files ----

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "copy " + from + " failed", e);
            return false;
        }
    }

    private static boolean replace(File from, File to) {
        if (from.renameTo(to)) {
            return true;
        }
        FileUtils.delete(to);
        return from.renameTo(to);
    }
}
