/*
 * A pass-through activity that opens a market details page, first in the space for the given user
 * and then on the device, and then finishes.
 */
package com.galretix.primebox.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gspace.virtual.client.manager.VirtualActivityManager;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.util.MarketUtil;

/**
 * Opens the app's page in the Play Store of the space, where it can be upgraded; without it, in
 * the device's market.
 */
public class UpgradeGPActivity extends BaseActivity {
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_PACKAGE = "package_name";

    public static void start(int userId, String packageName) {
        Intent intent = new Intent(GSpaceApplication.getAppContext(), UpgradeGPActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        GSpaceApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        // A missing user id means user 0.
        int userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Naming the Play Store package keeps other market apps in the space from taking the
        // intent.
        intent.setPackage("com.android.vending");
        // A false result is taken to mean the space could not open it, and the device's market is
        // tried instead.
        if (!VirtualActivityManager.get().startActivity(intent, userId)) {
            MarketUtil.openMarket(this, packageName);
        }
        // Finishes on either path, so this screen never stays on top.
        finish();
    }
}
