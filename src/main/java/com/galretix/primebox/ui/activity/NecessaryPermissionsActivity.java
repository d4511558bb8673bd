/*
 * onCreate links each row's state text to its settings page. onResume runs again when the user
 * comes back from settings; it decides which rows show and refreshes their text, so a permission
 * granted in settings reads as enabled on return.
 */
package com.galretix.primebox.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.util.DeviceUtil;

/**
 * The permissions the main screen's banner asks for: installing unknown apps (Android 11 and up)
 * and running without battery optimisation. Each row shows whether it is granted or leads to its
 * system setting.
 */
public class NecessaryPermissionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_necessary_permissions);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_install_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "page" marker tells the main screen the user went to settings from here.
                AppSettings.setPermissionPrecondition1(AppSettings.pageKey);
                // The package: URI opens this app's own entry on the unknown-sources page.
                openSetting(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName())));
            }
        });
        findViewById(R.id.tv_battery_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This action asks the system to exempt only this app from battery optimisation;
                // if nothing handles it, openSetting falls back.
                openSetting(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + getPackageName())));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The install row shows only on Android 11 and up, matching the check used for its state
        // below.
        findViewById(R.id.ll_install_permission).setVisibility(DeviceUtil.isAndroidR() ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_battery_permission).setVisibility(DeviceUtil.isBatteryCheckRequired() ? View.VISIBLE : View.GONE);
        // Below Android 11 the install state is false, but that row is hidden by the line above.
        showState(R.id.tv_install_state, DeviceUtil.isAndroidR() && getPackageManager().canRequestPackageInstalls());
        showState(R.id.tv_battery_state, DeviceUtil.isIgnoringBatteryOptimizations(this));
    }

    /** A granted permission reads "Enabled" and no longer opens its setting. */
    private void showState(int viewId, boolean granted) {
        TextView view = findViewById(viewId);
        view.setText(granted ? R.string.permission_enabled : R.string.permission_go_enable);
        view.setEnabled(!granted);
    }

    private void openSetting(Intent intent) {
        // Some devices have no screen for the specific action; the app's own details page is the
        // fallback.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName())));
        }
    }
}
