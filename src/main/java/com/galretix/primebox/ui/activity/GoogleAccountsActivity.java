/*
 * A screen with one button that starts the system add-account flow for Google accounts inside the
 * space, not on the device.
 */
package com.galretix.primebox.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.client.manager.VirtualActivityManager;
import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.util.ToastUtil;

/**
 * Google accounts of the space: adding one opens the account screen of the Google services
 * installed in the space.
 */
public class GoogleAccountsActivity extends BaseActivity {
    private static final String GMS_PACKAGE = "com.google.android.gms";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GoogleAccountsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_accounts);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the space's apps, not the device's: the add-account screen must come from
                // the Google services package in the space. Without that package, a toast is shown
                // and nothing starts.
                if (!VirtualCore.get().isAppInstalled(GMS_PACKAGE)) {
                    ToastUtil.show(getString(R.string.google_accounts_no_gms));
                    return;
                }
                Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                // Limiting the account types to com.google keeps the flow to Google accounts only.
                intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
                // Started through the space's activity manager with user 0, so the intent resolves
                // among apps installed in the space.
                VirtualActivityManager.get().startActivity(intent, 0);
            }
        });
    }
}
