/*
 * Runs the main launcher screen: a grid of cloned apps, a side drawer menu, login and logout,
 * banner and interstitial ads, and the update dialogs. onCreate sets up the window, builds the
 * MainActivityViewHelper coordinator, binds views and calls loadMainData. initMainContent then
 * builds the grid, shows the app list, and either starts package downloads or handles the launch
 * intent and ads. AppListManager holds the shared app list; this activity registers as its
 * callback and redraws the grid in updateAppList. Every resume goes either through the virtual-app
 * update flow or straight to refreshAfterUpdate. Late callbacks are stopped by canShowUi(), which
 * turns false once onDestroy nulls mainCoordinator.
 */
package com.galretix.primebox.ui.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.NetworkUtil;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.core.VirtualCore;
import com.huawei.hms.common.ApiException;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.account.ActivityTracker;
import com.galretix.primebox.account.LoginManager.LoginCallback;
import com.galretix.primebox.R;
import com.galretix.primebox.data.ads.AdConfig2;
import com.galretix.primebox.data.ads.AdManager;
import com.galretix.primebox.data.ads.AdManager2;
import com.galretix.primebox.data.appwall.AppWallManager;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.greendaohelper.DaoManager;
import com.galretix.primebox.launch.LaunchChecker;
import com.galretix.primebox.manager.InstalledAppsHelper;
import com.galretix.primebox.manager.VAppUpdateHelper;
import com.galretix.primebox.manager.VAppUpdateHelper.VappUpdateListener;
import com.galretix.primebox.manager.applist.AppListManager;
import com.galretix.primebox.manager.applist.AppListManager.AppListCallback;
import com.galretix.primebox.manager.settings.RedDotSettings;
import com.galretix.primebox.report.ReportHelper;
import com.galretix.primebox.share.ShareChannelDialog;
import com.galretix.primebox.share.ShareManager;
import com.galretix.primebox.base.AppConstants;
import com.galretix.primebox.ui.dialog.EggDialog;
import com.galretix.primebox.ui.dialog.PromptDialog;
import com.galretix.primebox.ui.dialog.RemoveAppDialog;
import com.galretix.primebox.ui.dialog.UpdateDialog;
import com.galretix.primebox.ui.TelegramContactHelper;
import com.galretix.primebox.ui.activity.AppWallActivity;
import com.galretix.primebox.ui.activity.DarkModeActivity;
import com.galretix.primebox.ui.activity.GoogleAccountsActivity;
import com.galretix.primebox.ui.activity.UpgradeGPActivity;
import com.galretix.primebox.ui.activity.WebActivity;
import com.galretix.primebox.ui.adapter.AppGridAdapter;
import com.galretix.primebox.ui.feedback.FeedbackActivity;
import com.galretix.primebox.ui.widget.AppPopupWindow;
import com.galretix.primebox.ui.widget.DragGridView;
import com.galretix.primebox.ui.widget.LauncherItemView;
import com.galretix.primebox.util.ClickGuard;
import com.galretix.primebox.data.appwall.info.DeviceInfo;
import com.galretix.primebox.util.DeviceUtil;
import com.galretix.primebox.util.MarketUtil;
import com.galretix.primebox.util.ToastUtil;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.util.shortcut.ShortcutHelper;
import com.galretix.primebox.vip.PurchaseManager;

import java.util.List;

import syrovia.signature.LoginHelper;

public class MainActivity extends BaseMainActivity implements AppListCallback,
        AppPopupWindow.ActionListener {
    private static final String TAG = "MainActivity";
    RemoveAppDialog removeAppDialog;
    private AppGridAdapter gridAdapter;
    private ShareChannelDialog shareDialog = null;
    /**
     * Five taps on the version label, each within 800 ms of the one before, open the device-info
     * dialog; onVersionClick does the counting.
     */
    private final static int MULTI_CLICK_COUNT = 5;
    private final static long MULTI_CLICK_INTERVAL = 800;
    /**
     * Debounces the add button: when check(1000L) returns true, onClickView drops that tap.
     */
    private ClickGuard clickFilter = new ClickGuard();

    /**
     * clickCount and lastClickTime together hold the tap-sequence state for onVersionClick.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;
    private EggDialog eggDialog = null;
    /**
     * A new dialog is created by showUpdateWindow whenever none is showing, and hideUpdateWindow
     * dismisses it.
     */
    UpdateDialog vappUpdateDialog;
    /**
     * Built once, on the first call to checkVirtualAppUpdate, and reused after that, so
     * onUpdateEnd always sees the restartAfter value from that first call.
     */
    VappUpdateListener updateListener;
    /**
     * Set once the list has first reached the grid; until then onPause skips saving and reloading
     * the order.
     */
    private boolean appListShown = false;
    /**
     * Set by reOrderItems during a drag and cleared at the start and end of each drag; onStopMove
     * saves the order only when it is true.
     */
    private boolean orderChanged = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait. The notch adjustment runs only on tablets that have a
        // notch.
        DeviceUtil.prepareWindow(this);
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (DeviceUtil.hasNotch(this) && DeviceUtil.isTablet(this)) {
            DeviceUtil.adjustNotch(this);
        }
        // The layout must be set first, because initViews and the coordinator look up views by id.
        setContentView(R.layout.activity_main);
        refreshRemoteConfig();
        // The coordinator must exist before initViews, which calls mainCoordinator.bindViews().
        mainCoordinator = new MainActivityViewHelper(this);
        mainCoordinator.initViews(savedInstanceState);
        initViews();
        ReportHelper.getInstance().handleIntent(getIntent());
        // onNewIntent makes the same call after replacing the intent.
        loadMainData(false);
        LoginHelper.show(this);
    }

    /**
     * Both interstitial slots are preloaded. The banner is reloaded only once adContainer and a
     * first adManager exist, so this never creates the first banner.
     */
    private void preloadAds() {
        AdManager2.getInstance().preloadInsert(AppContextHolder.getContext(),
                AdConfig2.AdSlot.INSERT_MAIN);
        AdManager2.getInstance().preloadInsert(AppContextHolder.getContext(),
                AdConfig2.AdSlot.INSERT_SUB);
        if(adContainer != null && adManager != null) {
            loadAdBanner();
        }
    }

    private void showLogoutDialog() {
        // The dialog and its listeners are built only once and reused on every later logout.
        if(promptDialog == null) {
            promptDialog = new PromptDialog(this);
            promptDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isBlocked()) {
                        return;
                    }
                    promptDialog.dismiss();
                }
            });
            promptDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isBlocked()) {
                        return;
                    }
                    promptDialog.dismiss();
                    // The uid is tracked before setUserInfo(null), while the user is still set.
                    Analytics.getInstance().track("login", "logout", ActivityTracker.getInstance().getUser().getUid(), false);
                    ActivityTracker.getInstance().setUserInfo(null);
                    // Switches the header to the logged-out state.
                    mainCoordinator.showLoggedOut();
                }
            });
        }
        promptDialog.show();
    }

    private void initAppGrid() {
        mainCoordinator.captureBottomOnLayout();
        // gridAdapter stays null until initMainContent runs, which is why onRestart and
        // updateAppList check it first.
        gridAdapter = new AppGridAdapter(this);
        mainCoordinator.setupGrid(gridAdapter, dragListener, appItemClickListener);
    }

    private void handleLaunchIntent() {
        // A launch from a shortcut only runs the upgrade check. Any other launch also loads the
        // banner and shows the main interstitial, but only when checkUpgradeRequired() returns
        // false.
        if (getIntent().getBooleanExtra("from_shortcut", false)) {
            checkUpgradeRequired();
        } else {
            if(!checkUpgradeRequired()) {
                loadAdBanner();
                loadStartAds();
            }
        }
    }

    private void showAppList() {
        // Registration comes before the read, so changes the manager reports later still arrive
        // through updateAppList.
        AppListManager.getInstance().register(this);

        // A cached list is shown right away. Otherwise getCachedApps runs on a TaskRunner thread
        // and the grid is filled back on the UI thread.
        if (AppListManager.getInstance().hasCachedApps) {
            Logger.d(TAG, "show App List");
            appListShown = true;
            updateAppList(AppListManager.getInstance().getAppList());
        } else {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    AppListManager.getInstance().getCachedApps();
                    TaskRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished or been destroyed while the
                            // background read ran.
                            if (!canShowUi()) {
                                return;
                            }
                            Logger.d(TAG, "show App List");
                            appListShown = true;
                            // The manager's list now, as a change may have been shown since the read.
                            updateAppList(AppListManager.getInstance().getAppList());
                        }
                    });
                }
            });
        }
    }

    private void showShareDialog() {
        // Created lazily and reused; a dialog that is already showing is not shown again.
        if (shareDialog == null) {
            shareDialog = new ShareChannelDialog(this);
        }
        if (shareDialog.isShowing()) {
            return;
        }
        shareDialog.show();
    }

    private void dismissShareDialog() {
        if (shareDialog == null) {
            return;
        }
        if (!shareDialog.isShowing()) {
            return;
        }
        // The flag is cleared so that isShareChannelClicked() reports false after this dismissal.
        shareDialog.channelClicked = false;
        shareDialog.dismiss();
    }

    private void startLogin() {
        // The loading view is dismissed at the end of both callbacks.
        showLoading("");
        Analytics.getInstance().track("login", "login_click", false);
        ActivityTracker.getInstance().login(new LoginCallback() {
            @Override
            public void onFailure(Exception e, Intent intent) {
                if (isBlocked()) {
                    return;
                }

                // An ApiException that comes with an intent starts that intent with request code
                // 50001, which onActivityResult hands back to ActivityTracker. Any other failure
                // shows a toast and tracks the error message, or "-1" when e is null.
                if ((e instanceof ApiException) && intent != null) {
                    startActivityForResult(intent, 50001);
                } else {
                    ToastUtil.show(getString(R.string.login_failed));
                    String errMsg = "-1";
                    if (e != null) {
                        errMsg = e.getLocalizedMessage();
                    }
                    Analytics.getInstance().track("login", "login_failed", errMsg, false);
                }
                dismissLoading();
            }

            @Override
            public void onSuccess() {
                if (isBlocked()) {
                    return;
                }

                ToastUtil.show(getString(R.string.login_suc));
                Analytics.getInstance().track("login", "login_success_from_main",
                        ActivityTracker.getInstance().getUser().getUid(), false);
                // On success the header shows the user, floating entries are hidden and the VIP
                // icon is refreshed.
                mainCoordinator.showUserInfo(ActivityTracker.getInstance().getUser());
                hideFloatingEntries();
                mainCoordinator.updateVipIcon();
                dismissLoading();
            }
        });
    }

    private void shareApp() {
        showShareDialog();
    }

    /**
     * Returns true only when the drawer was open and has just been closed, which lets
     * onBackPressed use up the back press.
     */
    private boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    public static void startMainActivity(String from) {
        Intent intent = new Intent(GSpaceApplication.getAppContext(), MainActivity.class);
        // The application context starts the activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // for a start from a non-activity context; "main_from" records the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("main_from", from);
        GSpaceApplication.getAppContext().startActivity(intent);
    }

    /**
     * Runs at most once per instance, because mainContentInitialized is set at the end. It also
     * returns early while the GMS dialog takes over.
     */
    @Override
    public void initMainContent() {
        if(showGmsDialog()) {
            return;
        }

        if(mainContentInitialized) {
            return;
        }

        // The grid and its adapter must exist before showAppList pushes data into them.
        initAppGrid();
        showAppList();
        loadTitleIcon(titleBarIcon);
        // When startDownloadTasks starts package downloads, launch-intent handling and the
        // floating ad container are skipped.
        isDownloadingPackages = mainCoordinator.startDownloadTasks();
        // When downloads are running, the launch intent is not handled and no floating icon is
        // attached.
        if (!isDownloadingPackages) {
            handleLaunchIntent();
            attachAdContainer();
        }
        AppWallManager.getInstance().refresh();
        mainContentInitialized = true;
    }

    @Override
    public void refreshAppList() {
        // Refreshes only the user header from ActivityTracker; the grid itself is not touched.
        mainCoordinator.showUserInfo(ActivityTracker.getInstance().getUser());
    }

    /**
     * Posted so that it runs after adContainer is laid out. Each call replaces adManager with a new
     * instance.
     */
    protected void loadAdBanner() {
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                adManager = null;
                // The view with id tv_remove_ad is passed to the manager along with the container.
                adManager = new AdManager(MainActivity.this, adContainer, findViewById(R.id.tv_remove_ad), AdConfig2.AdSlot.BANNER_MAIN, AdConfig2.AdFormat.BANNER);
                adManager.loadAd();
            }
        });
    }

    @Override
    public void onExtraEvent() {

    }

    @Override
    public Context getContext() {
        return this;
    }

    public void hideUpdateWindow() {
        // Does nothing when no dialog was created or it is already hidden.
        if (vappUpdateDialog != null && vappUpdateDialog.isShowing()) {
            Logger.d("VAppUpdateHelper", "Main hideUpdateWindow");
            vappUpdateDialog.dismiss();
        }
    }

    @Override
    public void onCreateShortcut(int pos) {
        // The popup is closed first, because the menu action ends its use.
        mainCoordinator.dismissAppPopup();
        Logger.d(TAG, "DragGridMoveListener onCreateShortcut pos " + pos);
        // Looks the item up by grid position in AppListManager and stops when nothing is at that
        // position.
        AppItemModel app = AppListManager.getInstance().getAppAt(pos);
        if (app == null) {
            return;
        }
        Analytics.getInstance().track("app_item_menu", "create_shortcut_click", app.pkgName, false);
        // An app installed in VirtualCore gets a shortcut; otherwise the app is launched instead.
        if (VirtualCore.get().isAppInstalled(app.getPackageName())) {
            addShortcut(app);
        } else {
            launchApp(app);
        }
    }

    @Override
    public void onAppUpgradeClick(int pos) {
        mainCoordinator.dismissAppPopup();
        AppItemModel app = AppListManager.getInstance().getAppAt(pos);
        if (app == null) {
            return;
        }
        Analytics.getInstance().track("app_item_menu", "app_upgrade_click", app.pkgName, false);
        // When the package com.android.vending is installed, the upgrade goes through
        // UpgradeGPActivity with argument 0; otherwise MarketUtil opens the market page.
        if (InstalledAppsHelper.getInstance().isInstalled("com.android.vending")) {
            UpgradeGPActivity.start(0, app.getPackageName());
        } else {
            MarketUtil.openMarket(app.getPackageName());
        }
    }

    /**
     * The general "activity still usable" check. It turns false once
     * onDestroy has nulled mainCoordinator, so late callbacks return early.
     */
    @Override
    protected boolean canShowUi() {
        return mainCoordinator != null && !isFinishing() && !isBlocked();
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code used by startLogin is forwarded to ActivityTracker.
        if (requestCode == 50001) {
            ActivityTracker.getInstance().handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    public void attachAdContainer() {
        // The floating icon is scheduled onto the window's content FrameLayout.
        FrameLayout contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        scheduleFloatingIcon(contentView);
    }

    @Override
    public void onBackPressed() {
        // Checked in order: an open popup is dismissed; back is ignored while the initial loading
        // view shows; an open drawer is closed; back is ignored while the shortcut helper is
        // visible. Only when none of these apply does the default back run.
        if (uiHelper != null && uiHelper.isPopupShowing()) {
            uiHelper.dismissPopup(this);
            return;
        }
        if (mainCoordinator != null && mainCoordinator.isInitLoadingVisible()) {
            return;
        }

        if (closeDrawerIfOpen()) {
            return;
        }

        if (shortcutHelper != null && shortcutHelper.isVisible()) {
            return;
        }

        super.onBackPressed();
    }

    public void onClickView(View view) {
        // One handler serves every clickable view, matching the clicked view against each id
        // through findViewById on every click.
        if (view.equals(findViewById(R.id.iv_add))) {
            if (clickFilter.check(1000L)) {
                return;
            }
            Analytics.getInstance().track("main_click", "main_add_item_click", false);
            AppWallActivity.start(this);
        } else if (view.equals(findViewById(R.id.iv_menu))) {
            // The drawer opens from the start edge, and closeDrawerIfOpen closes that same edge.
            drawerLayout.openDrawer(GravityCompat.START);
            Analytics.getInstance().track("sidebar", "sidebar_show", false);
        } else if (view.equals(findViewById(R.id.rl_five_star))) {
            Analytics.getInstance().track("sidebar", "sidebar_click_five_star", false);
            MarketUtil.openMarket(this, "com.galretix.primebox");
        } else if (view.equals(findViewById(R.id.rl_dark_mode))) {
            Analytics.getInstance().track("dark_mode", "theme_click", false);
            startActivity(DarkModeActivity.createIntent());
        } else if (view.equals(findViewById(R.id.rl_faq))) {
            startActivity(WebActivity.createIntent("http://vendor.example/faq_client.html", getResources().getString(R.string.activity_faq)));
            Analytics.getInstance().track("sidebar", "sidebar_click_faq", false);
        } else if (view.equals(findViewById(R.id.rl_feedback))) {
            Analytics.getInstance().track("sidebar", "sidebar_click_feedback", false);
            startActivity(FeedbackActivity.createIntent());
        } else if (view.equals(findViewById(R.id.rl_share))) {
            // Share and Telegram close the drawer first, so the dialog or app opens over the main
            // screen.
            closeDrawerIfOpen();
            Analytics.getInstance().track("sidebar", "sidebar_click_share", false);
            shareApp();
        } else if(view.equals(findViewById(R.id.rl_telegram))) {
            closeDrawerIfOpen();
            // The Telegram helper is created on first use and kept.
            if(telegramContactHelper == null) {
                telegramContactHelper = new TelegramContactHelper();
            }
            telegramContactHelper.contactViaTelegram(this, "from_sidebar");
        } else if (view.equals(findViewById(R.id.rl_ysxy))) {
            Analytics.getInstance().track("sidebar", "sidebar_web_privacy_policy_show", false);
            startActivity(WebActivity.createIntent("http://api.vendor.example/cms/private_policy_en.html", getResources().getString(R.string.privacy_policy)));
        } else if (view.equals(findViewById(R.id.rl_fwtk))) {
            Analytics.getInstance().track("sidebar", "sidebar_web_term_of_server_show", false);
            startActivity(WebActivity.createIntent("http://api.vendor.example/cms/terms_service_en.html", getResources().getString(R.string.term_of_server)));
        } else if (view.equals(findViewById(R.id.rl_upgrade))) {
            Analytics.getInstance().track("sidebar", "sidebar_click_upgrade", false);
            // updateSource is set before showUpdateDialog. The red dots are hidden, and
            // setRedDotShown(true) stops initViews from showing them again.
            if (canShowUpdate()) {
                updateSource = "menu_click";
                showUpdateDialog(updateInfo,true);
                RedDotSettings.setRedDotShown(true);
                findViewById(R.id.menu_red_dot).setVisibility(View.GONE);
                findViewById(R.id.menu_item_red_dot).setVisibility(View.GONE);
            } else {
                Toast.makeText(GSpaceApplication.getAppContext(),
                        getString(R.string.label_no_need_update), Toast.LENGTH_SHORT).show();
            }
        } else if (view.equals(findViewById(R.id.btn_login))) {
            // Both login and logout need a network. A logged-in user is offered logout; anyone
            // else starts login.
            if(!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.show(getString(R.string.network_send_error));
            } else {
                if(ActivityTracker.getInstance().isLoggedIn()) {
                    showLogoutDialog();
                } else {
                    startLogin();
                }
            }
        } else if (view.equals(findViewById(R.id.version_id))) {
            onVersionClick();
        } else if(view.equals(findViewById(R.id.rl_google_account))) {
            Analytics.getInstance().track("sidebar", "sidebar_click_google_accounts", false);
            GoogleAccountsActivity.start(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // adContainer is the view that loadAdBanner posts to and that refreshAfterUpdate hides for
        // VIP users.
        adContainer = findViewById(R.id.ad_container);
        mainCoordinator.bindViews();
        titleBarIcon = findViewById(R.id.iv_recommend);
        // Kept so onBackPressed and onDestroy can ask whether it is visible and dismiss it.
        shortcutHelper = ShortcutHelper.create(this, 1);

        // The menu red dots appear only when an update can be shown and have not yet been marked
        // as shown.
        if(canShowUpdate() && !RedDotSettings.isRedDotShown()) {
            findViewById(R.id.menu_red_dot).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_item_red_dot).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mainCoordinator.refreshUserState();
        Logger.d(TAG, "onResume");
        // The x86 warning toast appears on every resume on such devices.
        if (DeviceInfo.isX86()) {
            Toast.makeText(this, R.string.x86_unsupport, Toast.LENGTH_LONG).show();
        }
        // debugEnabled is true only between onResume and onPause.
        AdManager2.debugEnabled = true;
        mainCoordinator.updatePermissionBanner();

        Logger.d("VAppUpdateHelper", "MNeedUpdate:" + needUpdate());
        // When an update is needed, the update flow runs with restartAfter true, and its
        // onUpdateEnd calls refreshAfterUpdate; otherwise refreshAfterUpdate runs right away.
        if (needUpdate()) {
            checkVirtualAppUpdate(true);
        } else {
            refreshAfterUpdate();
        }
        // The share time is recorded before the dialog opens.
        if (ShareManager.isShareDialogDue()) {
            AppSettings.recordShareOpenTime();
            shareApp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        closeDrawerIfOpen();
        // setIntent must come before loadMainData so that getIntent() in the launch and shortcut
        // handling sees the new intent.
        setIntent(intent);
        loadMainData(false);
    }

    public void checkVirtualAppUpdate(boolean restartAfter){
        Logger.d("VAppUpdateHelper", "MainActivity onVappUpdate");
        if(updateListener == null) {
            updateListener = new VappUpdateListener() {
                @Override
                public int getCode() {
                    return 101;
                }

                @Override
                public void onUpdateEnd() {
                    // Update callbacks can arrive after the activity is gone.
                    if(!canShowUi()) {
                        return;
                    }
                    Logger.d("VAppUpdateHelper", "MainActivity onUpdateEnd");
                    // With restartAfter false the unknown-sources dialog is shown instead of the
                    // post-update refresh; either way the update window is then closed.
                    if(!restartAfter) {
                        mainCoordinator.showUnknownSourcesDialog(MainActivity.this);
                    } else {
                        refreshAfterUpdate();
                    }
                    hideUpdateWindow();
                }

                @Override
                public void onUpdating() {
                    if(!canShowUi()) {
                        return;
                    }
                    Logger.d("VAppUpdateHelper", "MainActivity onUpdating");
                    // showUpdateWindow itself skips a second dialog while one is showing.
                    showUpdateWindow(MainActivity.this);
                }
            };
        }

        // Registers the shared listener with the update helper, with false as the second argument.
        VAppUpdateHelper.getInstance().register(updateListener, false);
    }

    /**
     * True only while the share dialog is showing and one of its channels was clicked. It does not
     * consult vappUpdateDialog.
     */
    private boolean isShareChannelClicked() {
        if (shareDialog == null) {
            return false;
        }
        if (!shareDialog.isShowing()) {
            return false;
        }
        return shareDialog.channelClicked;
    }


    protected DragGridView.DragListener dragListener = new DragGridView.DragListener() {
        @Override
        public void onStartMove(View view) {
            mainCoordinator.dismissAppPopup();
            // A drag starts with the popup closed and the change flag cleared.
            orderChanged = false;
            Logger.d(TAG, "DragGridMoveListener onStartMove");
        }

        @Override
        public void reOrderItems(int oldIndex, int newIndex) {
            orderChanged = true;
            Logger.d(TAG, "DragGridMoveListener reOrderItems oldPos " + oldIndex + " newPos " + newIndex);
            // Each step of a drag moves the item in AppListManager's model right away.
            AppListManager.getInstance().moveItem(oldIndex, newIndex);
        }

        @Override
        public boolean isDragEnabled(int pos) {
            // Returns false for every position.
            return false;
        }

        @Override
        public void onLongClick(View view, int centerX, int centerY,
                                int pos) {
            if (view instanceof LauncherItemView) {
                AppItemModel info = ((LauncherItemView) view).getModel();
                // A long press opens the item popup for any model except the com.android.vending
                // package.
                if (info != null
                        && !TextUtils.equals(info.getPackageName(), "com.android.vending")) {
                    mainCoordinator.showAppPopup(info, view, centerX, centerY, pos,
                            MainActivity.this);
                    Logger.d(TAG, "DragGridMoveListener onLongClick");
                }
            }
        }

        @Override
        public void onForceStop() {
            Logger.d(TAG, "DragGridMoveListener onForceStop");
        }

        @Override
        public void onStopMove(View view) {
            Logger.d(TAG, "DragGridMoveListener onStopMove");
            // The grid is redrawn from the manager's list after every drag; the order is saved
            // only if an item actually moved.
            updateAppList(AppListManager.getInstance().getAppList());
            if (orderChanged) {
                AppListManager.getInstance().saveOrder();
            }
            orderChanged = false;
        }

    };

    private void deleteApp(int pos, final AppItemModel info) {
        Logger.d(TAG, "DragGridMoveListener onDelete pos " + pos);
        // The toast fills R.string.app_deleted with the app's name.
        Toast.makeText(this, String.format(getString(R.string.app_deleted), info.getAppName()),
                Toast.LENGTH_SHORT).show();
        // The shortcut listener keeps the current icon and supplies the app's name as the label.
        VirtualCore.get().removeShortcut(info.userId, info.getPackageName(), null,
                new VirtualCore.ShortcutListener() {
                    @Override
                    public Bitmap getIcon(Bitmap currentIcon) {
                        return currentIcon;
                    }

                    @Override
                    public String getLabel(String label) {
                        return info.getAppName();
                    }
                });
        // The item is removed by its position, so pos must still point at info when this runs.
        AppListManager.getInstance().removeApp(pos);
    }

    @Override
    public void showRemoveDialog(final int position) {
        mainCoordinator.dismissAppPopup();
        // The dialog is created once. One already showing is dismissed before it is filled in
        // again.
        if (removeAppDialog == null) {
            removeAppDialog = new RemoveAppDialog(this);
        }
        if (removeAppDialog.isShowing()) {
            removeAppDialog.dismiss();
        }
        final AppItemModel appItem = AppListManager.getInstance().getAppAt(position);
        // Stops when the activity cannot show UI or the position no longer maps to an app.
        if (!canShowUi() || appItem == null) {
            return;
        }

        removeAppDialog.setIcon(appItem.drawable, appItem.iconUrl);
        removeAppDialog.setTitle(appItem.appName);
        removeAppDialog.setPackage(appItem.pkgName);
        removeAppDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               Analytics.getInstance().track("app_item_menu", "remove_dialog_close", false);
            }
        });
        // The listeners are replaced on each call and capture this call's position and item.
        removeAppDialog.setConfirmListener(new RemoveAppDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteApp(position, appItem);
                removeAppDialog.dismiss();
            }

        });
        removeAppDialog.show();
        // Both the dialog-show and remove-click events are tracked for each showing.
        Analytics.getInstance().track("app_item_menu", "remove_dialog_show", appItem.pkgName, false);
        Analytics.getInstance().track("app_item_menu", "remove_app_click", appItem.pkgName, false);
    }

    public void onVersionClick() {
        final long now = System.currentTimeMillis();
        // Example: taps at 0, 500, 1000, 1600 and 2300 ms leave gaps of 500, 500, 600 and 700 ms,
        // all under 800, so the count goes 1 to 5 and the dialog opens at 2300. A gap of 800 ms or
        // more resets the count to 1.
        if (now - lastClickTime < MULTI_CLICK_INTERVAL) {
            this.clickCount++;
        } else {
            this.clickCount = 1;
        }
        this.lastClickTime = now;
        // The test is equality, so a sixth quick tap makes the count 6 and does not reopen the
        // dialog; the count has to reset first.
        if (this.clickCount == MULTI_CLICK_COUNT) {
            Logger.i("multi click");
            // The dialog is created once, and its device details are set again on every showing.
            if (eggDialog == null) {
                eggDialog = new EggDialog(this);
                eggDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        eggDialog.dismiss();
                    }
                });
            }
            eggDialog.setBrand(Build.BRAND);
            eggDialog.setModel(Build.MODEL);
            eggDialog.setAppVersion(AppConstants.VERSION_NAME);
            eggDialog.setChannel(AppConstants.CHANNEL);
            eggDialog.setDeviceId(DeviceInfo.getDeviceId());
            Analytics.getInstance().track("sidebar", "sidebar_painted_eggshell_show", false);
            eggDialog.show();
        }
    }

    private void refreshAfterUpdate() {
        if (!canShowUi()) {
            return;
        }
        // VIP users get the banner container and the remove-ad label hidden.
        if (PurchaseManager.getInstance().isVip()) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                findViewById(R.id.tv_remove_ad).setVisibility(View.GONE);
            }
        }
        // isLaunching is kept while a purchase is in progress and cleared otherwise.
        if (!isPurchasing) {
            isLaunching = false;
        }

        // Runs on every resume that needs no update, or after an update ends: ads are preloaded, a
        // pending shortcut launch is handled, and the floating entries and VIP icon are refreshed.
        preloadAds();
        handleShortcutIntent();
        hideFloatingEntries();
        mainCoordinator.updateVipIcon();
    }

    private void loadStartAds() {
        // Shows the main-slot interstitial through AdManager2 with the application context.
        AdManager2.getInstance().showInsertAd(AppContextHolder.getContext(),
                AdConfig2.AdSlot.INSERT_MAIN);
    }

    public boolean needUpdate() {
        // False when no virtual-app update is pending or the GMS dialog is showing. When
        // initLoadingLayout is still null the answer is true; otherwise it is true only when the
        // initial loading view is hidden.
        if (!VAppUpdateHelper.getInstance().isVappUpdateNeeded()) {
            return false;
        }
        if (gmsDialog != null && gmsDialog.isShowing()) {
            return false;
        }

        // The cast reaches initLoadingLayout, a field of the concrete helper class.
        if (((MainActivityViewHelper) mainCoordinator).initLoadingLayout == null) {
            return true;
        }
        if (mainCoordinator.isInitLoadingVisible()) {
            return false;
        }
        return true;
    }

    private void handleShortcutIntent() {
        final Intent intent = getIntent();
        // Acts only on intents that carry from_shortcut set to true.
        if (intent == null) {
            return;
        }
        try {
            boolean fromShortcut = intent.getBooleanExtra("from_shortcut", false);
            if (!fromShortcut) {
                return;
            }
            // The target is the intent stored under EXTRA_INTENT, and it is launched only if its
            // package is installed in VirtualCore.
            Intent launchIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (launchIntent != null
                    && VirtualCore.get().isAppInstalled(
                    launchIntent.getPackage())) {
                // getPackageInfo throws NameNotFoundException when the host lacks the package; the
                // catch then logs it, and the extra below stays set.
                final PackageInfo pkg = GSpaceApplication.getInstance().getPackageManager()
                        .getPackageInfo(launchIntent.getPackage(), 0);
                // isLaunching is set before launchApp runs, and refreshAfterUpdate clears it again
                // unless a purchase is in progress.
                isLaunching = true;
                launchApp(new AppItemModel(pkg.packageName, true));
            }
            // Clearing the flag stops the app from being launched again on each resume, because
            // refreshAfterUpdate runs every time.
            intent.putExtra("from_shortcut", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWithIntent(Intent intent, String from) {
        // The caller's intent is reused. setFlags replaces any flags it already had with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setClass(GSpaceApplication.getAppContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("main_from", from);
        GSpaceApplication.getAppContext().startActivity(intent);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the coordinator's onStart from onPause.
        mainCoordinator.onStart();
        AdManager2.debugEnabled = false;
        // Nothing is saved until the list has been shown once.
        if (!appListShown) {
            return;
        }
        // The order is saved before the reload, so the reload reads the saved order.
        AppListManager.getInstance().saveOrder();
        AppListManager.getInstance().reloadApps();
        // A share dialog whose channel was clicked is closed when the activity leaves the
        // foreground.
        if (isShareChannelClicked()) {
            dismissShareDialog();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Brings the grid back in line with the manager's list after the activity returns from
        // being stopped.
        if (gridAdapter != null) {
            updateAppList(AppListManager.getInstance().getAppList());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no more list callbacks reach this instance during teardown.
        AppListManager.getInstance().unregister(this);
        AppSettings.setSandhookEnabled(false);
        DaoManager.close();
        // The update dialog is closed before super.onDestroy.
        hideUpdateWindow();
        super.onDestroy();
        if (adManager != null) {
            // The banner manager is destroyed and dropped.
            adManager.destroy();
            adManager = null;
        }
        if (mainCoordinator != null) {
            mainCoordinator.release();
            // Nulling the coordinator makes canShowUi() return false for any callback that
            // arrives later.
            mainCoordinator = null;
        }
        if (shortcutHelper != null) {
            // An open shortcut helper is dismissed.
            shortcutHelper.dismiss();
        }
    }

    @Override
    public void onAgreementAccepted(int pos) {
        // Below API 23, positions 0 and 1 are handled here: the guide is enabled, the main
        // container shown, the agreement dialog closed and the content set up. Example: pos 1 on
        // API 22 takes this branch; pos 2, or any pos on API 23 or later, goes to the base class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && pos <= 1) {
            AppSettings.enableFirstOpenShowGuide();
            Analytics.getInstance().track("user_agreement", "click_start_button", false);
            mainCoordinator.setMainContainerVisibility(View.VISIBLE);
            if (agreementDialog.isShowing()) {
                agreementDialog.dismiss();
            }
            initMainContent();
        } else {
            super.onAgreementAccepted(pos);
        }
    }

    public void showUpdateWindow(final Context context) {
        // Skips when a dialog is already showing; otherwise a new dialog is built for the given
        // context.
        if (vappUpdateDialog != null && vappUpdateDialog.isShowing()) {
            return;
        }

        vappUpdateDialog = new UpdateDialog(context);
        vappUpdateDialog.show();

        Logger.d("VAppUpdateHelper", "Main showUpdateWindow1");
        Analytics.getInstance().track("clone_app_auto_update", "loading_show", false);
    }

    @Override
    public void updateAppList(final List<AppItemModel> list) {
        // Drops updates that arrive after the activity has finished, is blocked or has been
        // destroyed, and any that come before the grid adapter exists.
        if (!canShowUi()) {
            return;
        }
        if (gridAdapter != null) {
            gridAdapter.setData(list);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only LaunchChecker's request code is passed on to it.
        if(requestCode == LaunchChecker.REQUEST_CODE) {
            LaunchChecker.onPermissionResult(this, permissions, grantResults);
        }
    }
}
