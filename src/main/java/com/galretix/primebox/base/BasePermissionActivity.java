/*
 * Runs a fixed gate before a screen's main content. loadMainData shows the agreement until it is
 * accepted once, checkPermissions requests what missingPermissions finds, and onPermissionsReady
 * either offers the 32-bit plugin or calls onPermissionsGranted. The checkPlugin choice is kept in
 * a field so the permission result and the retry button carry it on. Every dialog goes through
 * showDialog, which does nothing when the screen is finishing or destroyed, and otherwise records
 * the dialog before onDialogShown. Subclasses supply initMainContent, onPermissionDenied and
 * startPluginDownload.
 */
package com.galretix.primebox.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galretix.primebox.R;
import com.galretix.primebox.core.update.ProxyStorage;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.ui.dialog.PromptDialog;
import com.galretix.primebox.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The start of the screens that lead into the space: the user agreement on first open, then the
 * permissions the app needs, then, where asked, the 32-bit plugin; when all is there
 * onPermissionsGranted runs (by default initMainContent). The dialog on screen is kept in
 * dialog, and onDialogShown lets a screen hook it.
 */
public abstract class BasePermissionActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult; results with other codes pass through untouched.
     */
    protected static final int REQUEST_PERMISSIONS = 1001;
    /** The permission, plugin or message dialog now on screen, if any. */
    protected Dialog dialog;
    protected Dialog agreementDialog;
    private boolean paused;
    private boolean checkPlugin;

    /** Agreement first (once), then checkPermissions(checkPlugin). */
    protected void loadMainData(boolean checkPlugin) {
        // onAgreementAccepted sets this flag, so once the user accepts, the agreement is not shown
        // again.
        if (!AppSettings.isFirstOpenShowGuide()) {
            showAgreementDialog();
            return;
        }
        checkPermissions(checkPlugin);
    }

    private void showAgreementDialog() {
        // Built once and reused on later calls.
        if (agreementDialog == null) {
            // Not cancelable: only Start or Exit closes it, and Exit finishes the screen.
            agreementDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.agreement_title)
                    .setMessage(R.string.agreement_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.agreement_start, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            onAgreementAccepted(0);
                        }
                    })
                    .setNegativeButton(R.string.agreement_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            finish();
                        }
                    })
                    .create();
        }
        // The isShowing check keeps a second call from showing the dialog twice or logging the
        // show event again.
        if (!agreementDialog.isShowing()) {
            agreementDialog.show();
            Analytics.getInstance().track("user_agreement", "show", false);
        }
    }

    /** The user accepted the agreement (pos: the control used, 0 the start button). */
    public void onAgreementAccepted(int pos) {
        AppSettings.enableFirstOpenShowGuide();
        Analytics.getInstance().track("user_agreement", "click_start_button", false);
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        // Continues with checkPlugin false, so this pass skips the plugin check whatever
        // loadMainData was given.
        checkPermissions(false);
    }

    /**
     * Requests the permissions that are missing; with all granted, goes on to the plugin check
     * (when checkPlugin is set) and onPermissionsGranted.
     */
    protected void checkPermissions(boolean checkPlugin) {
        // Kept for the retry button and onRequestPermissionsResult, which run later and need the
        // same choice.
        this.checkPlugin = checkPlugin;
        List<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            onPermissionsReady();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        // Shared storage, where downloads go, needs the permission only before Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // On API 23 to 28 without the grant the list has this one entry; on any other level it
            // is empty and checkPermissions goes straight on.
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return missing;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // The grant state is read again instead of from grantResults; if anything is still
        // missing, the explanation dialog is shown.
        if (missingPermissions().isEmpty()) {
            onPermissionsReady();
        } else {
            showPermissionDialog();
        }
    }

    /** Says why the permissions are needed: Allow asks again, Cancel gives up. */
    private void showPermissionDialog() {
        final PromptDialog permissionDialog = new PromptDialog(this);
        permissionDialog.setTexts(R.string.permission_title, R.string.permission_message, R.string.cancel, R.string.permission_retry);
        // Not cancelable, so the user must pick Allow or Cancel; Allow asks again with the stored
        // checkPlugin, which can repeat until the permission is granted or the user cancels.
        permissionDialog.setCancelable(false);
        permissionDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                checkPermissions(checkPlugin);
            }
        });
        permissionDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                onPermissionDenied();
            }
        });
        showDialog(permissionDialog);
    }

    private void onPermissionsReady() {
        // The plugin check runs only when checkPlugin was asked for.
        if (checkPlugin && ProxyStorage.checkPluginRequired(false)) {
            showPluginDialog();
        } else {
            onPermissionsGranted();
        }
    }

    /** Offers the 32-bit plugin: Download runs startPluginDownload, Cancel gives up. */
    private void showPluginDialog() {
        final PromptDialog pluginDialog = new PromptDialog(this);
        pluginDialog.setTexts(R.string.plugin_title, R.string.plugin_message, R.string.cancel, R.string.plugin_download);
        pluginDialog.setCancelable(false);
        pluginDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled so a second tap cannot start another download; the dialog
                // is not dismissed here.
                v.setEnabled(false);
                startPluginDownload();
            }
        });
        pluginDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginDialog.dismiss();
                onPermissionDenied();
            }
        });
        showDialog(pluginDialog);
    }

    private void showDialog(Dialog d) {
        // A finishing or destroyed screen shows nothing, and dialog keeps its previous value.
        if (!isActive()) {
            return;
        }
        // Replaces the reference without dismissing any dialog it held before.
        dialog = d;
        dialog.show();
        onDialogShown();
    }

    /** Everything is there: by default the main content starts. */
    protected void onPermissionsGranted() {
        // Subclasses that override this without calling super do not get initMainContent.
        initMainContent();
    }

    public void initMainContent() {
    }

    /** The user refused a permission or the plugin. */
    protected void onPermissionDenied() {
    }

    /** Downloads the 32-bit plugin (the screens that offer it start the task). */
    protected void startPluginDownload() {
    }

    /** Called after the permission, plugin or message dialog was shown, with it in dialog. */
    protected void onDialogShown() {
    }

    /** A plain message with an OK button. */
    protected void showMessageDialog(String title, String message) {
        showDialog(new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create());
    }

    /**
     * The app is also on the host as its own copy, which the user opened before: that copy is
     * opened instead.
     */
    protected void onLaunchIntercepted(String appName, String packageName) {
        // Null when the host has no launch entry for the package; a message naming the app is
        // shown instead.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        } else {
            showMessageDialog(appName, getString(R.string.app_launch_failed, appName));
        }
    }

    /** Whether the screen may show things: false once finishing or destroyed. */
    protected boolean canShowUi() {
        return isActive();
    }

    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    public boolean isPaused() {
        return paused;
    }

    /** True once the screen is destroyed: late callbacks do nothing then. */
    public boolean isBlocked() {
        // Unlike isActive, a screen that is finishing but not yet destroyed is not blocked.
        return isDestroyed();
    }

    public boolean isDestroyedOrFinishing() {
        // Same test as BaseActivity.isFinishedState.
        return isFinishing() || isDestroyed();
    }

    protected Context getActivityContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after the base onResume, so refreshUi, called inside BaseActivity.onResume, still
        // sees isPaused() as true.
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }
}
