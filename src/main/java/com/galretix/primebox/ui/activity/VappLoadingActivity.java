/*
 * Launches an app inside the space on a background thread while a loading screen shows its icon,
 * label and animation, then closes itself. start builds the intent from the application context
 * and packs the user id and package name; onCreate reads them back, fills the views and hands the
 * launch to TaskRunner. The result comes back to the UI thread, where a failed launch shows a
 * toast and every outcome ends in finish, so the screen never outlives the launch attempt.
 */
package com.galretix.primebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.gspace.framework.util.TaskRunner;
import com.gspace.virtual.client.manager.VAppLauncher;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.util.PermissionUtils;

/**
 * Shows the app's icon and "Starting ..." while the engine launches an app of the space, then
 * closes; a failed launch is told in a toast.
 */
public class VappLoadingActivity extends BaseActivity {
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_PACKAGE = "package_name";

    public static void start(int userId, String packageName) {
        Intent intent = new Intent(GSpaceApplication.getAppContext(), VappLoadingActivity.class);
        // Android requires this flag when an activity is started from a context that is not an
        // activity, as the application context here is.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        GSpaceApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut);
        // A missing extra falls back to user 0.
        final int userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        final String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        final AppItemModel app = new AppItemModel(packageName, true);
        // With no app name, the package name is shown instead; the same label is reused in the
        // failure toast.
        final String label = app.appName != null ? app.appName : packageName;
        if (app.drawable != null) {
            ((ImageView) findViewById(R.id.iv_app_icon)).setImageDrawable(app.drawable);
        }
        ((TextView) findViewById(R.id.tv_open_text)).setText(getString(R.string.app_start, label));
        LottieAnimationView anim = findViewById(R.id.tv_open_anim_view);
        anim.setAnimation(PermissionUtils.getInstance().isDarkTheme() ? "loading_dark.json" : "loading_light.json");
        findViewById(R.id.tv_remove_ad).setVisibility(View.GONE);

        // The launch runs off the UI thread so the loading screen and animation stay responsive
        // while the engine works.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = VAppLauncher.getInstance().launchApp(userId, packageName, false);
                if (success) {
                    // Only successful launches are counted.
                    AppSettings.incrementEnterAppCount();
                }
                // The toast and finish must run on the UI thread, so the result is posted back
                // there.
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            // The application context is used because the activity finishes right
                            // after this toast is queued.
                            Toast.makeText(GSpaceApplication.getAppContext(),
                                    getString(R.string.app_launch_failed, label), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
            }
        });
    }
}
