/*
 * A pass-through activity that forwards to MainActivity with the main_from extra and finishes at
 * once.
 */
package com.galretix.primebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.ui.activity.main.MainActivity;

/**
 * The launcher: opens the main screen (which asks for the key while none was accepted).
 */
public class SplashActivity extends BaseActivity {
    private static final String EXTRA_FROM = "main_from";

    /** Opens the app as from the launcher, telling the main screen where it came from. */
    public static void start(String from) {
        Intent intent = new Intent(GSpaceApplication.getAppContext(), SplashActivity.class);
        // NEW_TASK is needed because the application context, not an activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FROM, from);
        GSpaceApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        String from = getIntent().getStringExtra(EXTRA_FROM);
        // With no extra, as from a plain launcher tap, the main screen gets main_from_launcher.
        intent.putExtra(EXTRA_FROM, from != null ? from : "main_from_launcher");
        startActivity(intent);
        finish();
    }
}
