/*
 * Takes a start-app request for a proxied package, checks it, shows a loading animation and hands
 * the launch to a presenter. onCreate binds the views, creates the model and presenter, then asks
 * for permissions. Once they are granted, startProxyLaunch either redirects to the splash screen,
 * closes on bad extras, or picks one of three presenter calls based on the virtual core and a
 * version check. The presenter reports back through setStatusText, hideLoading and showDialog.
 * startPluginDownload registers this screen with TaskDispatcher, and the screen closes when task
 * "10001" is done; onDestroy releases the presenter and the listener.
 */
package com.galretix.primebox.ui.proxyapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.core.VirtualCore;
import com.galretix.primebox.launch.LaunchChecker;
import com.galretix.primebox.core.update.ProxyStorage;
import com.galretix.primebox.R;
import com.galretix.primebox.base.BasePermissionActivity;
import com.galretix.primebox.data.model.ProxyAppModel;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.feature.download.DownloadEvent;
import com.galretix.primebox.event.bus.CachePaths;
import com.galretix.primebox.event.bus.TaskDispatcher;
import com.galretix.primebox.feature.download.manager.DownloadManager;
import com.galretix.primebox.util.PermissionUtils;
import com.galretix.primebox.ui.activity.SplashActivity;

public class ProxyAppTransferActivity extends BasePermissionActivity implements DownloadManager.DownloadListener, ProxyAppPresenter.ProxyAppView {
    private static final String LOG_TAG = "ProxyAppTransfer";
    public static final String FROM_PROXY_APP = "from_proxy_app";

    private static final String ACTION_START_APP = "com.galretix.primebox.action.start.app";
    private static final String EXTRA_PROXY_PACKAGE_NAME = "start_proxy_package_name";
    private static final String EXTRA_REAL_PACKAGE_NAME = "start_real_package_name";
    private static final String EXTRA_REAL_APP_VERSION = "start_real_app_version";
    private static final String EXTRA_INSTALL_APP_TYPE = "install_app_type";

    private ImageView appIconView;
    private TextView openTextView;
    private TextView waitTimeView;
    private LottieAnimationView animationView;
    private ProxyAppPresenter presenter;
    private ProxyAppModel proxyAppModel;

    /**
     * Fills proxyAppModel from the intent and returns true only when the action equals
     * ACTION_START_APP, both package names are non-empty and the version extra is above zero. A
     * missing version reads as 0, so such a request is rejected. The package names are written to
     * the model before the checks, so a rejected call can leave partial values. proxyAppModel must
     * already exist, which bindViews ensures.
     */
    private boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (!TextUtils.equals(action, ACTION_START_APP)) {
            return false;
        }
        proxyAppModel.setProxyPackageName(intent.getStringExtra(EXTRA_PROXY_PACKAGE_NAME));
        proxyAppModel.setRealPackageName(intent.getStringExtra(EXTRA_REAL_PACKAGE_NAME));
        if (TextUtils.isEmpty(proxyAppModel.getProxyPackageName()) || TextUtils.isEmpty(proxyAppModel.getRealPackageName())) {
            return false;
        }
        int appVersion = intent.getIntExtra(EXTRA_REAL_APP_VERSION, 0);
        proxyAppModel.setAppVersion(appVersion);
        Logger.info(LOG_TAG, proxyAppModel.getAppName() + " version:" + proxyAppModel.getAppVersion());
        return proxyAppModel.getAppVersion() > 0;
    }

    private void startProxyLaunch() {
        // The splash redirect is checked before the intent is read, so an invalid request still
        // goes to SplashActivity when this condition holds.
        if (!AppSettings.isFirstOpenShowGuide() || ProxyStorage.checkPluginRequired(false)) {
            SplashActivity.start(FROM_PROXY_APP);
            finish();
            return;
        }
        if (!readIntentExtras()) {
            Logger.warn(LOG_TAG, "parameter invalid");
            finish();
            return;
        }
        animationView.setVisibility(View.VISIBLE);
        if (PermissionUtils.getInstance().isDarkTheme()) {
            animationView.setAnimation("loading_dark.json");
        } else {
            animationView.setAnimation("loading_light.json");
        }
        waitTimeView.setVisibility(View.VISIBLE);
        appIconView.setImageDrawable(proxyAppModel.getLogoDrawable());

        // Three paths: the real package is not in VirtualCore, so launch with mode 1; it is
        // present and isInstalled accepts the version, so launch with mode 2; otherwise startApp.
        // For example, with version 5, the package present and isInstalled true, the call is
        // launch(model, 2).
        if (!VirtualCore.get().isAppInstalled(proxyAppModel.getRealPackageName())) {
            presenter.launch(proxyAppModel, 1);
        } else {
            boolean installed = presenter.isInstalled(proxyAppModel.getRealPackageName(), proxyAppModel.getAppVersion());
            if (installed) {
                presenter.launch(proxyAppModel, 2);
            } else {
                presenter.startApp(proxyAppModel);
            }
        }
    }

    /**
     * Creates the model and presenter along with the views. startProxyLaunch depends on all of
     * them, so this must run before checkPermissions, as onCreate does.
     */
    private void bindViews() {
        animationView = findViewById(R.id.tv_open_anim_view);
        openTextView = findViewById(R.id.tv_open_text);
        appIconView = findViewById(R.id.iv_app_icon);
        waitTimeView = findViewById(R.id.tv_wait_time);
        proxyAppModel = new ProxyAppModel();
        presenter = new ProxyAppPresenter(this);
    }

    @Override
    protected void onPermissionsGranted() {
        startProxyLaunch();
    }

    @Override
    protected void startPluginDownload() {
        // The task id "10001" must match the id checked in onTaskChanged, or a finished download is
        // never handled.
        String url = AppSettings.getDownload32BitUrl();
        DownloadEvent task = TaskDispatcher.getInstance().createTask(
                "10001", url,
                CachePaths.getDownloadFilePath(url), 0);
        TaskDispatcher.getInstance().addTask(task);
        // The listener is added after the task is queued and removed in onDestroy.
        TaskDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onPermissionDenied() {
        finish();
    }

    @Override
    public void onTaskChanged(DownloadEvent task) {
        if (TextUtils.equals(task.taskId, "10001")) {
            // Only the done state saves the file path and closes the screen. Other states for this
            // task are ignored.
            if (task.getStatus() == DownloadEvent.STATUS_DONE) {
                ProxyStorage.saveApkPath(AppContextHolder.getContext(), task.filePath);
                // dialog is inherited from the base activity and may be null when no message
                // dialog was shown.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        }
    }

    @Override
    public void onUserCancelled() {
        // A cancel by the user is handled the same as a denied permission, which closes the
        // screen.
        onPermissionDenied();
    }

    @Override
    protected void onDialogShown() {
        if (dialog == null) {
            return;
        }
        // Dismissing the dialog closes the screen. The isFinishing check skips a second finish
        // when the dismissal comes from onTaskChanged or onDestroy, which are already finishing or
        // tearing down.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_apk_manager);
        bindViews();
        checkPermissions(false);
        Logger.info(LOG_TAG, "==onCreate==");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting presenter to null after destroy means a later callback on this instance cannot
        // reuse it.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        TaskDispatcher.getInstance().removeListener(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so a later readIntentExtras sees it. This method does not start
        // the launch again by itself.
        setIntent(intent);
        Logger.info(LOG_TAG, "==onNewIntent==");
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After LaunchChecker handles its request, the screen closes whatever the result.
        if (requestCode == LaunchChecker.REQUEST_CODE) {
            LaunchChecker.onPermissionResult(this, permissions, grantResults);
            finish();
        }
    }

    @Override
    public void setStatusText(final String status) {
        openTextView.setText(status);

    }

    @Override
    public void hideLoading(final int state) {
        waitTimeView.setVisibility(View.GONE);
        // State 1 also hides the animation and status text. Any other value hides only the wait
        // time view.
        if (state == 1) {
            animationView.setVisibility(View.GONE);
            openTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDialog(String title, String message) {
        showMessageDialog(title, message);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
