/*
 * Keeps the app's records in step with package changes from two sources: the host system's package
 * added and removed broadcasts, and the virtual engine's own "com.gspace.virtual.client.pm" added
 * and removed actions. Each path updates AppRepository, InstalledAppsHelper or AppBlocklist and
 * sends reports and analytics events. A separate check after the if-chain handles the system ADDED
 * broadcast sent while a package is being replaced. That check may register with VAppUpdateHelper,
 * records the install in ProxyStorage and can kill a virtual WhatsApp copy.
 */
package com.galretix.primebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.manager.VirtualPackageManager;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.server.pm.PackageSetting;
import com.galretix.primebox.manager.app.AppBlocklist;
import com.galretix.primebox.manager.app.AppRepository;
import com.galretix.primebox.manager.InstalledAppsHelper;
import com.galretix.primebox.manager.VAppUpdateHelper;
import com.galretix.primebox.core.update.ProxyStorage;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.event.VendingCacheHelper;
import com.galretix.primebox.ui.proxyapp.ProxyAppPresenter;
import com.galretix.primebox.util.AppModelNotifier;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.util.report.VappReporter;

public class AppUninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // EXTRA_REPLACING is true when a removal or addition is part of an update; the first two
        // branches ignore those, so replacement is handled only by the block at the end.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        //解决覆盖安装时触发的广播
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !replacing) {
            // System package broadcasts carry a "package:" URI, so the package name is its
            // scheme-specific part.
            String packageName = intent.getData().getSchemeSpecificPart();
            PackageSetting ps = VirtualCore.get().getPackageSetting(packageName);
            // A package that the virtual space holds as its own copied APK is kept when the host's
            // copy is removed, so nothing is uninstalled or reported.
            if (ps != null && ps.installMode == PackageSetting.MODE_COPY_APK) {
                Logger.d("jdoe", "是copy apk不去卸载");
                return;
            }

            Logger.d("jdoe", "卸载=" + packageName);

            InstalledAppsHelper.getInstance().onAppUninstalled(packageName);
            VappReporter.report("vapp sys uninstall", packageName, 0, 0);
            // This system-removal path passes true to removeApp, while the virtual-removal path
            // further down passes false.
            AppRepository.getInstance().removeApp(packageName, true);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !replacing) {
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.d("jdoe", "add pkg=" + packageName);
            ProxyStorage.recordInstall(packageName);

            AppRepository.getInstance().addApp(packageName);
        } else if (intent.getAction().equals("com.gspace.virtual.client.pm.PACKAGE_ADDED")) {
            // The engine's broadcasts carry the package name as the URI authority, not as the
            // scheme-specific part.
            String packageName = intent.getData().getAuthority();
            Logger.d("jdoe", "va install packageName=" + packageName);
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // Both extras are cast directly, so the engine broadcast must include
            // "apk.install.update"; a missing flag fails on unboxing.
            boolean update = (Boolean) intent.getExtras().get("apk.install.update");
            Integer oldVersionCode = (Integer) intent.getExtras().get("apk.install.old_versioncode");
            if (update) {
                VappReporter.report("vapp update", packageName, 0, oldVersionCode);

                // The new version is read back from the virtual package manager so the three
                // Google packages can be tracked with both versions, e.g. "oldver=100,newver=120".
                PackageInfo pi = VirtualPackageManager.get().getPackageInfo(packageName, 0, 0);
                if (TextUtils.equals(packageName, "com.google.android.gms")) {
                    Analytics.getInstance().track("gms_update", "com.google.android.gms", "oldver=" + oldVersionCode + ",newver=" + pi.versionCode, false);
                } else if (TextUtils.equals(packageName, "com.google.android.gsf")) {
                    Analytics.getInstance().track("gms_update", "com.google.android.gsf", "oldver=" + oldVersionCode + ",newver=" + pi.versionCode, false);
                } else if (TextUtils.equals(packageName, "com.android.vending")) {
                    Analytics.getInstance().track("gms_update", "com.android.vending", "oldver=" + oldVersionCode + ",newver=" + pi.versionCode, false);
                }

            } else {
                VappReporter.report("vapp install", packageName, 0, oldVersionCode);
            }

            // Each Play Store install or update inside the virtual space clears the vending cache.
            if (TextUtils.equals(packageName, "com.android.vending")) {
                VendingCacheHelper.clearCache();
            }

            PackageInfo pi = VirtualPackageManager.get().getPackageInfo(packageName, 0, 0);
            PackageSetting ps = VirtualCore.get().getPackageSetting(packageName);
            // Only copy-APK installs are tracked as "install_vapp_new" and get their model saved.
            // The version falls back to 0 when no PackageInfo is found.
            if (ps != null && ps.installMode == PackageSetting.MODE_COPY_APK) {
                int version = 0;
                if (pi != null) {
                    version = pi.versionCode;
                }
                // Packages listed in ProxyAppPresenter.proxyAppPackages are labelled
                // "proxy_app_install"; every other copy-APK install is labelled
                // "install_googleplay".
                if (ProxyAppPresenter.proxyAppPackages.contains(packageName)) {
                    Analytics.getInstance().track("install_vapp_new", "proxy_app_install", new String[]{packageName, String.valueOf(version)}, false);
                } else {
                    Analytics.getInstance().track("install_vapp_new", "install_googleplay", new String[]{packageName, String.valueOf(version)}, false);
                }
                // The model is saved and observers are notified only when a PackageInfo exists and
                // AppRepository accepts it as legal; otherwise the install is only logged.
                if (pi != null && AppRepository.getInstance().isLegal(pi)) {
                    AppItemModel info = AppRepository.getInstance().getModel(packageName);
                    AppRepository.getInstance().saveModel(info);
                    AppModelNotifier.getInstance().notifyChanged(info);
                } else {
                    Logger.e("jdoe", "packageName=" + packageName + " is not Legal");
                }
            }

        } else if (intent.getAction().equals("com.gspace.virtual.client.pm.PACKAGE_REMOVED")) {
            String packageName = intent.getData().getAuthority();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // -1 stands for "unknown" when the extras or the key are missing; then neither
            // tracking nor removeApp runs, but the blocklist entry is still cleared.
            int installMode = -1;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                installMode = bundle.getInt("apk.install.mode", -1);
            }
            Logger.d("jdoe", "va remove packageName=" + packageName + " model=" + installMode);
            if (installMode == PackageSetting.MODE_COPY_APK) {
                Analytics.getInstance().track("uninstall_vapp_new", "uninstall_googleplay", packageName, false);
                AppRepository.getInstance().removeApp(packageName, false);
            } else if (installMode == PackageSetting.MODE_HOST_APK) {
                Analytics.getInstance().track("uninstall_vapp_new", "clone_apk", packageName, false);
                AppRepository.getInstance().removeApp(packageName, false);
            }

            if (AppBlocklist.getInstance().contains(packageName)) {
                AppBlocklist.getInstance().remove(packageName);
            }

        }

        // This block runs after the if-chain, not as part of it. For a system ADDED broadcast with
        // replacing true, no earlier branch matched, so this is the only work done for that
        // update.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && replacing) {
            Logger.d("VAppUpdateHelper", "BNeedUpdate:" + VAppUpdateHelper.getInstance().isVappUpdateNeeded());
            String packageName = intent.getData().getSchemeSpecificPart();
            if (!TextUtils.isEmpty(packageName) &&
                    InstalledAppsHelper.getInstance().isInstalled(packageName) &&
                    VAppUpdateHelper.getInstance().isVappUpdateNeeded()) {
                // When the updated package is tracked and the engine update is due, it registers
                // with the engine update (which starts it) using code 103 and empty callbacks.
                VAppUpdateHelper.getInstance().register(new VAppUpdateHelper.VappUpdateListener() {
                    @Override
                    public void onUpdating() {

                    }

                    @Override
                    public void onUpdateEnd() {

                    }

                    @Override
                    public int getCode() {
                        return 103;
                    }
                }, false);
            }

            // Throwable is caught so that a failure in recording or killing the app does not
            // escape onReceive.
            try {
                String pkg = intent.getData().getSchemeSpecificPart();
                ProxyStorage.recordInstall(pkg);

                // When the host's com.whatsapp is replaced while the virtual space runs its own
                // copied APK, that virtual copy is killed.
                if ("com.whatsapp".equals(pkg)) {
                    PackageSetting pkgSetting = VirtualCore.get().getPackageSetting(pkg);
                    if (pkgSetting != null && pkgSetting.installMode == PackageSetting.MODE_COPY_APK) {
                        VirtualCore.get().killApp(pkg, -1);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
