/*
 * Drives a proxy app's launch screen through two asynchronous stages. The first is an install or
 * update through InstalledAppsHelper. The second is a launch through VAppLauncher on a worker
 * thread, with the result handed back to the UI thread. Both stages report to one ProxyAppView,
 * and the callbacks check it against null because destroy clears it while work may still be
 * running. The shared proxyAppPackages set is filled here before an install starts, so it already
 * names the package when the install reports back.
 */
package com.galretix.primebox.ui.proxyapp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gspace.framework.util.TaskRunner;
import com.gspace.virtual.client.manager.VAppLauncher;
import com.galretix.primebox.R;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.data.model.ProxyAppModel;
import com.galretix.primebox.manager.InstalledAppsHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs the real package of a proxy app in the space: launch installs it (mode 1) or updates it
 * (mode 2) from the host's copy of the package and then starts it; startApp starts what the space
 * holds. The view shows each step and closes once the app runs.
 */
public class ProxyAppPresenter {
    /** Real packages installed in the space for a proxy app; their installs count as proxy-app installs. */
    public static final Set<String> proxyAppPackages = Collections.synchronizedSet(new HashSet<String>());

    /** The screen that shows the launch. */
    public interface ProxyAppView {
        void setStatusText(String status);

        /** The install wait is over; state 1: the launch is over too. */
        void hideLoading(int state);

        void showDialog(String title, String message);

        Activity getActivity();

        /** The user gave up the launch. */
        void onUserCancelled();
    }

    private ProxyAppView view;

    public ProxyAppPresenter(ProxyAppView view) {
        this.view = view;
    }

    /** True when the host has the package at this version or newer, and newer than the space runs. */
    public boolean isInstalled(String packageName, int version) {
        try {
            PackageInfo pi = view.getActivity().getPackageManager().getPackageInfo(packageName, 0);
            // Both conditions must hold: a host version at or above the given one, and the space
            // saying the package needs an update. For example, host 12 with version 10 gives true
            // only when needsUpdate is also true. A host without the package ends in the catch and
            // gives false.
            return pi.versionCode >= version && InstalledAppsHelper.getInstance().needsUpdate(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void launch(final ProxyAppModel model, int mode) {
        final String appName = model.getAppName();
        // Mode 2 picks the update text; any other mode, 1 included, shows the installing text.
        view.setStatusText(view.getActivity().getString(mode == 2 ? R.string.update_app : R.string.app_installing, appName));
        // A null path ends the launch with the install-failed dialog before anything is added to
        // proxyAppPackages.
        String apk = new AppItemModel(model.getRealPackageName(), false).getSourceDir();
        if (apk == null) {
            fail(appName, R.string.app_install_failed);
            return;
        }
        // Added before installApk so the package is already marked when the install reports;
        // nothing in this class removes it again.
        proxyAppPackages.add(model.getRealPackageName());
        // mode == 2 is passed as the update flag; the callbacks can arrive after destroy, hence
        // the null checks on view.
        InstalledAppsHelper.getInstance().installApk(apk, mode == 2, new InstalledAppsHelper.InstallCallback() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    // State 0 ends only the install wait; startApp then shows its own status and
                    // either finishes the activity or fails.
                    view.hideLoading(0);
                    startApp(model);
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    fail(appName, R.string.app_install_failed);
                }
            }
        });
    }

    public void startApp(final ProxyAppModel model) {
        final String appName = model.getAppName();
        view.setStatusText(view.getActivity().getString(R.string.app_start, appName));
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // launchApp runs on a TaskRunner worker, and its result reaches the UI thread
                // through the final success flag.
                final boolean success = VAppLauncher.getInstance().launchApp(0, model.getRealPackageName(), false);
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been destroyed while the launch ran.
                        if (view == null) {
                            return;
                        }
                        if (success) {
                            // A successful launch closes the screen instead of calling
                            // hideLoading.
                            view.getActivity().finish();
                        } else {
                            fail(appName, R.string.app_launch_failed);
                        }
                    }
                });
            }
        });
    }

    private void fail(String appName, int message) {
        // State 1 ends the whole launch; the message resource is formatted with the app name,
        // which is also the dialog title.
        view.hideLoading(1);
        view.showDialog(appName, view.getActivity().getString(message, appName));
    }

    /** The screen is gone: results that come later are dropped. */
    public void destroy() {
        // Later callbacks check view before use, but the public methods do not, so launch and
        // startApp must not be called after this.
        view = null;
    }
}
