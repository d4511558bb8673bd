/*
 * Handles a home-screen shortcut aimed at an app hosted inside the virtual environment. Once the
 * base class's permission check grants access, it reads the target package and user id from the
 * launching intent and either sends the user to the main screen or shows a launch screen. From
 * there routeLaunch waits for an engine update, reinstalls the app first, or launches after a
 * short delay. A splash ad may come first, and its callback can defer the launch to onResume
 * through pendingLaunch. A separate download-listener path installs a plugin and closes the
 * activity when its task completes.
 */
package com.galretix.primebox.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.client.env.RuntimeEnv;
import com.gspace.virtual.client.manager.VAppLauncher;
import com.gspace.virtual.client.manager.VAppPackageManager;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.R;
import com.galretix.primebox.base.BasePermissionActivity;
import com.galretix.primebox.data.ads.AdConfig2;
import com.galretix.primebox.data.ads.AdFinishCallback;
import com.galretix.primebox.data.ads.AdManager2;
import com.galretix.primebox.data.ads.AdPrefs;
import com.galretix.primebox.data.ads.SplashAdLoader;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.config.ConfigHelper;
import com.galretix.primebox.feature.download.DownloadEvent;
import com.galretix.primebox.event.bus.CachePaths;
import com.galretix.primebox.feature.download.manager.DownloadManager;
import com.galretix.primebox.event.bus.TaskDispatcher;
import com.galretix.primebox.launch.LaunchChecker;
import com.galretix.primebox.account.ActivityTracker;
import com.galretix.primebox.ui.activity.main.MainActivity;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.manager.InstalledAppsHelper;
import com.galretix.primebox.manager.VAppUpdateHelper;
import com.galretix.primebox.core.update.ProxyStorage;
import com.galretix.primebox.manager.app.AppRepository;
import com.galretix.primebox.vip.PurchaseManager;

import java.net.URISyntaxException;

public class ShortcutHandleActivity extends BasePermissionActivity implements DownloadManager.DownloadListener {
    /**
     * Set from the shortcut intent in parseLaunchIntent and read by every later launch step,
     * including the deferred one in launchWhenReady.
     */
    private String packageName;
    private int userId;
    /**
     * Filled by loadAppInfo or loadArchiveLabelIcon and left null if both fail, in which case
     * bindLaunchViews keeps the layout's own icon.
     */
    private Drawable appIcon;
    private String appName;
    private SplashAdLoader splashAdLoader;
    /**
     * Set only by the splash ad callback when it fires while the activity is paused;
     * launchWhenReady clears it so the deferred launch runs once.
     */
    private boolean pendingLaunch = false;
    LottieAnimationView loadingAnimView;

    /**
     * parseLaunchIntent may already finish the activity or start the launch before purchase and
     * tracker setup run, since the calls are made in this order.
     */
    @Override
    protected void onPermissionsGranted() {
        ConfigHelper.requestServiceConfig();
        parseLaunchIntent();
        initAppSettings();
    }

    public void initAppSettings() {
        PurchaseManager.init(this);
        ActivityTracker.getInstance().start();
    }

    /**
     * The task id "10001" is the same string onTaskChanged filters on, so the two must stay equal
     * for the completed download to be installed. The listener registered here is removed in
     * onDestroy.
     */
    @Override
    protected void startPluginDownload() {

        String download32bitUrl = AppSettings.getDownload32BitUrl();

        DownloadEvent download32BitEvent = TaskDispatcher.getInstance().createTask("10001",
                download32bitUrl,
                CachePaths.getDownloadFilePath(download32bitUrl),
                0);
        TaskDispatcher.getInstance().addTask(download32BitEvent);
        TaskDispatcher.getInstance().addListener(this);

    }

    @Override
    protected void onPermissionDenied() {
        this.finish();
    }

    /**
     * Closing the base class's dialog also closes this screen, because the shortcut activity has
     * nothing else to show.
     */
    @Override
    protected void onDialogShown() {

        if (dialog == null) {
            return;
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });

    }

    /**
     * On Android O (API 26) the screen setup and portrait lock are skipped. Tablets still report
     * their requested orientation to the ad manager. checkPermissions hands control to the base
     * class, which later calls onPermissionsGranted or onPermissionDenied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            DeviceUtil.setupScreen(this);
            if (!DeviceUtil.isTablet(this)) {
                // For Phone
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        if (DeviceUtil.isTablet(this)) {
            AdManager2.getInstance().onOrientationChanged(getRequestedOrientation());
        }
        checkPermissions(true);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        TaskDispatcher.getInstance().removeListener(this);
        // The dialog reference is cleared only when it was still showing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        // splashAdLoader exists only when the splash ad was enabled.
        if (splashAdLoader != null) {
            splashAdLoader.destroy();
        }
    }

    /**
     * Fallback used by launchVirtualApp when the virtual launch fails or throws.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LaunchChecker's request finishes the activity whether or not the permissions were
        // granted.
        if (requestCode == LaunchChecker.REQUEST_CODE) {
            // 申请权限返回判断是否成功
            LaunchChecker.onPermissionResult(this, permissions, grantResults);
            finish();
        }
    }

    /**
     * Resumes a launch that the splash ad callback deferred while the activity was paused.
     */
    @Override
    protected void onResume() {

        super.onResume();

        launchWhenReady();

    }

    @Override
    protected void onStop() {

        super.onStop();
        // The loader exists only when the splash ad was enabled in showLaunchScreen.
        if (splashAdLoader != null) {
            splashAdLoader.pause();
        }

    }


    /**
     * The user id defaults to 0 when the extra is absent. A missing intent, a missing shortcut URI
     * or one that fails to parse finishes the activity before any UI is set. The target package is
     * taken from the parsed intent's package field.
     */
    private void parseLaunchIntent() {

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        userId = intent.getIntExtra("_VA_|_user_id_", 0);

        String splashIntentUri = intent.getStringExtra("_VA_|_splash_");
        String shortCutIntentUri = intent.getStringExtra("_VA_|_uri_");

        Intent shortcutIntent = null;

        if (splashIntentUri != null) {
            try {
                Intent.parseUri(splashIntentUri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        if (shortCutIntentUri != null) {
            try {
                shortcutIntent = Intent.parseUri(shortCutIntentUri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        if (shortcutIntent == null) {
            finish();
            return;
        }
        packageName = shortcutIntent.getPackage();

        // 获取到应用程序信息统计点击
        Analytics.getInstance().track("shortcut", "launch_shortcut", packageName, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            shortcutIntent.setSelector(null);
        }

        // The user goes to the main screen when the package is not installed in the virtual
        // environment, when the plugin check reports it is required, or when the tracker asks for
        // a redirect.
        if (!VirtualCore.get().isAppInstalled(packageName) || ProxyStorage.checkPluginRequired(false) || ActivityTracker.shouldRedirectToMain()) {
            MainActivity.startMainActivity("main_from_shortcut");
            finish();
        } else {

            // The ad manager is set up and the secondary insert ad is preloaded before either
            // launch path, so both the update path and the normal path start with it ready.
            AdManager2.getInstance().init(AppContextHolder.getContext());
            AdManager2.getInstance().preloadInsert(AppContextHolder.getContext(), AdConfig2.AdSlot.TYPE_SECONDARY);

            // The update path skips loadAppInfo, so only the name is looked up here.
            if (InstalledAppsHelper.getInstance().needsUpdate(packageName)) {

                try {
                    // If the host package manager does not know the package, it throws
                    // NameNotFoundException and appName stays empty for the archive fallback
                    // below.
                    appName = (String) getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(appName) && VirtualCore.get().isAppInstalled(packageName)) {
                    loadArchiveLabelIcon(packageName);
                }

                // The layout must be inflated before bindLaunchViews and updateThenLaunch look up
                // its views.
                setContentView(R.layout.activity_shortcut);
                bindLaunchViews(packageName);
                updateThenLaunch(userId, packageName);
                // This path bypasses LaunchChecker and the splash ad entirely.
                return;
            }

            loadAppInfo();
            AppItemModel appItemModel = new AppItemModel();
            appItemModel.pkgName = packageName;
            appItemModel.appName = appName;
            // A false result returns without finishing and without showing the launch screen.
            if (!LaunchChecker.checkLaunch(appItemModel, this)) {
                return;
            }
            showLaunchScreen(userId, packageName);
        }
    }

    /**
     * Loads the name and icon from the host package manager. When no label comes back, it falls
     * back to the APK the virtual environment stores for the package.
     */
    private void loadAppInfo() {

        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
            appName = (String) applicationInfo.loadLabel(getPackageManager());
            appIcon = applicationInfo.loadIcon(getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(appName) && VirtualCore.get().isAppInstalled(packageName)) {
            loadArchiveLabelIcon(packageName);
        }

    }


    /**
     * The splash flag is cleared before the layout is set. The splash ad is loaded only when
     * AdPrefs enables that slot; otherwise routeLaunch runs at once with splashAdIsSuccess false.
     */
    private void showLaunchScreen(int userId, String packageName) {

        AdManager2.getInstance().setAdShowFlag(AdConfig2.AdSlot.SPLASH_SLOT, false);
        setContentView(R.layout.activity_shortcut);
        bindLaunchViews(packageName);

        //确定启动页广告展示
        if (AdPrefs.isAdEnabled(AdConfig2.AdSlot.SPLASH_SLOT)) {
            loadSplashAd(userId, packageName);
            // This must follow loadSplashAd, which is the only place splashAdLoader is assigned.
            splashAdLoader.load();
        } else {
            routeLaunch(userId, packageName, false);
        }

    }


    /**
     * The launch runs inside a TaskRunner task. Launching the maps package first kills a named
     * Google services process. Analytics sorts each launch into one of three buckets: 32-bit
     * plugin, 64-bit runtime, or plain 32-bit. Only a successful launch increments the enter count
     * before finishing.
     */
    private void launchVirtualApp(int userId, String packageName) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.equals(packageName, "com.google.android.maps"))
                        VAppLauncher.getInstance().killProcess("com.google.android.gms", "com.google.android.gms.persistent", 0);
                    boolean success = VAppLauncher.getInstance().launchApp(userId, packageName, false);
                    if (VirtualCore.get().needs32BitPlugin(packageName)) {
                        Analytics.getInstance().track("32bit_plugin", "32bit_plugin", success ? "launch_success" : "launch_failure", false);
                        Analytics.getInstance().track("launch_vapp", "launch_32bit_plugin", packageName, false);
                    } else if (RuntimeEnv.is64Bit()) {
                        Analytics.getInstance().track("launch_vapp", "launch_64bit", packageName, false);
                    } else {
                        Analytics.getInstance().track("launch_vapp", "launch_32bit", packageName, false);
                    }
                    // A failed launch, or a thrown error, goes back to the main screen and skips
                    // incrementEnterAppCount.
                    if (!success) {
                        openMainActivity();
                        finish();
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    openMainActivity();
                    finish();
                    return;
                }
                AppSettings.incrementEnterAppCount();
                finish();
            }
        });
    }


    /**
     * Reads appName and appIcon, so it must run after they are loaded. The text uses update_app
     * when either the app or the engine needs an update and app_start otherwise; an empty name
     * leaves the layout text untouched.
     */
    private void bindLaunchViews(String packageName) {

        if (appIcon != null) {
            ((ImageView) findViewById(R.id.iv_app_icon)).setImageDrawable(appIcon);
        }

        if (!TextUtils.isEmpty(appName)) {
            if (InstalledAppsHelper.getInstance().needsUpdate(packageName) || VAppUpdateHelper.getInstance().isVappUpdateNeeded()) {
                ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(getString(R.string.update_app), appName));
            } else {
                ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(getString(R.string.app_start), appName));
            }
        }

        loadingAnimView = findViewById(R.id.tv_open_anim_view);

        // The loading animation file is picked by theme: loading_dark.json or loading_light.json.
        if (PermissionUtils.getInstance().isDarkTheme()) {
            loadingAnimView.setAnimation("loading_dark.json");
        } else {
            loadingAnimView.setAnimation("loading_light.json");
        }

    }

    /**
     * Must run after setContentView, because it looks up the ad views. The callback does nothing
     * once the activity is no longer active.
     */
    private void loadSplashAd(int userId, String packageName) {
        splashAdLoader = new SplashAdLoader(this,
                findViewById(R.id.ad_container),
                findViewById(R.id.splash_ad_view),
                findViewById(R.id.tv_remove_ad),
                AdConfig2.AdSlot.SPLASH_SLOT,
                false,
                new AdFinishCallback() {
                    @Override
                    public void run() {
                        super.run();
                        if (!isActive()) {
                            return;
                        }
                        // While paused, the launch is only flagged for onResume. Otherwise
                        // routeLaunch gets true, which hides the ad container and the remove-ad
                        // button.
                        if (isPaused()) {
                            pendingLaunch = true;
                        } else {
                            routeLaunch(userId, packageName, true);
                        }
                    }
                });
    }


    /**
     * Returns without finishing when the device environment is flagged abnormal. Checks run in
     * priority order: an engine update first, then an app update, then a plain launch. For
     * example, with both updates pending, only the listener is registered, and its onUpdateEnd
     * rechecks the app update.
     */
    private void routeLaunch(int userId, String packageName, boolean splashAdIsSuccess) {

        if (DeviceEnvCheck.isAbnormal()) return;

        Logger.d("ShortcutHandleActivity" + ":" + splashAdIsSuccess);

        if (splashAdIsSuccess) {
            findViewById(R.id.ad_container).setVisibility(View.GONE);
            findViewById(R.id.tv_remove_ad).setVisibility(View.GONE);
        }
        Logger.i("VAppUpdateHelper", "SNeedUpdate:" + VAppUpdateHelper.getInstance().isVappUpdateNeeded());
        //如果需要更新虚拟引擎
        if (VAppUpdateHelper.getInstance().isVappUpdateNeeded()) {
            //只是注册监听，等待更新完再运行
            registerUpdateListener(userId, packageName);
        } else {

            if (InstalledAppsHelper.getInstance().needsUpdate(packageName)) {
                updateThenLaunch(userId, packageName);
            } else {
                launchAfterDelay(userId, packageName);
            }

        }

    }

    /**
     * Uses the host package manager on the APK path the virtual environment reports; an empty path
     * returns with nothing changed.
     */
    private void loadArchiveLabelIcon(String packageName) {
        String apkPath = VAppPackageManager.getInstance().getApkPath(packageName, 0, 0);
        if (TextUtils.isEmpty(apkPath)) return;
        PackageManager pm = GSpaceApplication.getAppContext().getPackageManager();
        PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(apkPath, 0);
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageArchiveInfo.applicationInfo;
            // getPackageArchiveInfo leaves the source paths unset, and the label and icon are
            // resolved from those resources, so both paths are pointed at the archive.
            applicationInfo.sourceDir = apkPath;
            applicationInfo.publicSourceDir = apkPath;
            appName = pm.getApplicationLabel(applicationInfo).toString();
            appIcon = pm.getApplicationIcon(applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the layout already set, since it writes tv_open_text. A package missing from
     * AppRepository finishes the activity. The app's stored source dir is reinstalled; success
     * moves on to launchAfterDelay, while failure shows a toast and finishes.
     */
    protected void updateThenLaunch(int userId, String packageName) {

        AppItemModel itemInfo = AppRepository.getInstance().findApp(packageName);
        if (itemInfo == null) {
            Logger.e("ShortcutHandleActivity", "updateLaunchApp info is null");
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(String.format(this.getString(R.string.update_app), appName)));
        InstalledAppsHelper.getInstance()
                .installApk(itemInfo.getSourceDir(), true, new InstalledAppsHelper.InstallCallback() {
                    @Override
                    public void onSuccess() {
                        // Install callbacks can arrive after the activity has gone, so each one
                        // checks isActive before touching views.
                        if (!isActive()) {
                            return;
                        }
                        Analytics.getInstance().track(
                                "main_click", "main_app_item_update", false);
                        launchAfterDelay(userId, packageName);
                    }

                    @Override
                    public void onFailure() {
                        if (!isActive()) {
                            return;
                        }
                        Toast.makeText(ShortcutHandleActivity.this,
                                String.format(ShortcutHandleActivity.this.getString(R.string.app_install_failed),
                                        itemInfo.getAppName()), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void launchWhenReady() {
        // Runs once, only for a launch deferred while paused: a package is known or the splash ad
        // has been closed. A launch that the ad's callback started itself does not run again.
        if (pendingLaunch && (!TextUtils.isEmpty(packageName)
                || splashAdLoader != null && splashAdLoader.isAdClosed())) {
            pendingLaunch = false;
            routeLaunch(userId, packageName, false);
        }
    }


    /**
     * Records the package with the ad manager and then starts the virtual launch 50 ms later
     * through TaskRunner.
     */
    private void launchAfterDelay(int userId, String packageName) {

        ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(String.format(this.getString(R.string.app_start), appName)));
        AdManager2.getInstance().setCurrentProxy(packageName, 2);
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchVirtualApp(userId, packageName);
            }
        }, 50L);

    }

    /**
     * Created once by registerUpdateListener and reused, so repeated registrations hand the helper
     * the same instance.
     */
    VAppUpdateHelper.VappUpdateListener updateListener;

    public void registerUpdateListener(int userId, String packageName) {

        Logger.i("VAppUpdateHelper", "ShortcutHandleActivity onVappUpdate");

        if (updateListener == null) {

            updateListener = new VAppUpdateHelper.VappUpdateListener() {
                @Override
                public int getCode() {
                    return 102;
                }

                @Override
                public void onUpdating() {
                    // The update helper can call back after the activity has closed, so both
                    // callbacks return early when it is no longer active.
                    if (!isActive()) {
                        return;
                    }
                    Logger.i("VAppUpdateHelper", "ShortcutHandleActivity onUpdating");
                    ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(String.format(ShortcutHandleActivity.this.getString(R.string.update_app), appName)));
                }

                @Override
                public void onUpdateEnd() {
                    if (!isActive()) {
                        return;
                    }
                    Logger.i("VAppUpdateHelper", "ShortcutHandleActivity onUpdateEnd");
                    // Rechecks the app-level update only after the engine update ends, so an
                    // engine update and an app update run one after the other.
                    if (InstalledAppsHelper.getInstance().needsUpdate(packageName)) {
                        updateThenLaunch(userId, packageName);
                    } else {
                        launchAfterDelay(userId, packageName);
                    }
                }
            };
        }

        //这里不需要强制监听，因为就是需要等待更新完，只需要更新时显示下进度就可以了
        VAppUpdateHelper.getInstance().register(updateListener, false);

    }


    /**
     * Only the status STATUS_DONE of task "10001" is acted on; other tasks and statuses are
     * ignored. The downloaded file is installed as the plugin, any showing dialog is dismissed,
     * and the activity finishes.
     */
    @Override
    public void onTaskChanged(DownloadEvent event) {

        if (TextUtils.equals(event.taskId, "10001")) {

            switch (event.getStatus()) {
                case DownloadEvent.STATUS_DONE:
                    // 下载完成
                    ProxyStorage.installPlugin(AppContextHolder.getContext(), event.filePath);
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    finish();
                    break;
            }

        }

    }

}
