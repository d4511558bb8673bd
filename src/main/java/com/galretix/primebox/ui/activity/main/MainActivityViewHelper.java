/*
 * Runs the main launcher screen's views for MainActivity: the init loading overlay, the VIP icon,
 * the account header, a permission banner, a popup over grid items and a dialog asking for the
 * install-unknown-apps permission. startDownloadTasks takes the pending packages from
 * PackageDownloadManager, shows the overlay and passes DownloadProgressListener to the download.
 * That listener writes per-package progress into the manager's shared progressMap, shows the
 * average as a percentage, installs each finished APK and counts packages until all are done. The
 * manager's finish listener then hides the overlay and either runs the update check or shows the
 * permission dialog. initViews and bindViews must run before the methods that read the fields they
 * set; release drops the activity, and callbacks that check for it then return early.
 */
package com.galretix.primebox.ui.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.Request;
import com.gspace.framework.util.FileUtils;
import com.gspace.framework.util.NetworkUtil;
import com.gspace.framework.util.log.Logger;
import com.gspace.virtual.client.core.VirtualCore;
import com.galretix.primebox.account.ActivityTracker;
import com.galretix.primebox.account.UserInfo;
import com.galretix.primebox.manager.InstalledAppsHelper;
import com.galretix.primebox.app.download.PackageDownloadManager;
import com.galretix.primebox.R;
import com.galretix.primebox.base.AppConstants;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.feature.download.manager.DownloadManager;
import com.galretix.primebox.util.PermissionUtils;
import com.galretix.primebox.ui.dialog.PermissionDialog;
import com.galretix.primebox.ui.activity.NecessaryPermissionsActivity;
import com.galretix.primebox.ui.activity.VipPurchaseActivity;
import com.galretix.primebox.ui.adapter.AppGridAdapter;
import com.galretix.primebox.ui.widget.AppPopupWindow;
import com.galretix.primebox.ui.widget.DragGridView;
import com.galretix.primebox.ui.widget.LauncherItemView;
import com.galretix.primebox.util.DeviceEnvCheck;
import com.galretix.primebox.util.DeviceUtil;
import com.galretix.primebox.util.ImageLoader;
import com.galretix.primebox.util.StorageUtils;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.vip.PurchaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clicks on the version label and the menu views are handed straight to activity.onClickView, so
 * click handling for them lives in the activity.
 */
public class MainActivityViewHelper implements MainCoordinator, View.OnClickListener {

    /**
     * Set by the constructor and set to null by release; the download finish listener and
     * onProgress test it before touching the activity.
     */
    private MainActivity activity;
    /**
     * Full-screen layer shown while packages download; isInitLoadingVisible reads its visibility.
     */
    public View initLoadingLayout;
    private ImageView vipIconView;
    RelativeLayout permissionTipLayout;
    TextView permissionTipText;
    private View mainContainer;
    private AppPopupWindow appPopup;
    DragGridView dragGridView;
    /**
     * Built on the first call to showUnknownSourcesDialog and reused afterwards; the banner logic
     * will not show the banner while it is showing.
     */
    protected PermissionDialog unknownSourcesDialog;
    Handler uiHandler;
    TextView progressText;
    LottieAnimationView lottieAnimView;
    /**
     * Image request for the animated icon shown to non-VIP users; release clears it.
     */
    Request vipLottieTask;
    /**
     * Replaced on each startDownloadTasks call; its size is the count onPackageFinished waits for.
     */
    private List<String> downloadPackages = new ArrayList<>();
    /**
     * Pending packages minus those already installed, worked out in startDownloadTasks.
     */
    private int downloadTotalCount = 0;
    /**
     * Last percentage written to progressText, so an unchanged value skips the text update.
     */
    private int downloadPercent = 0;
    TextView versionView;
    private List<View> menuItemViews = new ArrayList<>();
    /**
     * Created once with the helper, so its finishedCount starts at zero only here.
     */
    DownloadProgressListener downloadListener = new DownloadProgressListener();
    View accountLayout;
    TextView userNameView;
    TextView uidView;
    Button loginButton;
    ImageView avatarView;


    public MainActivityViewHelper(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes the main container visible and records its bottom edge from the first layout pass that
     * gives a nonzero value.
     */
    public void captureBottomOnLayout() {
        if (mainContainer == null) return;
        setMainContainerVisibility(View.VISIBLE);
        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // While the bottom still reads 0 the listener stays registered and tries again on
                // the next layout pass; once a nonzero value is stored it removes itself.
                if (containerBottom == 0) {
                    containerBottom = mainContainer.getBottom();
                    if (containerBottom == 0) {
                        return;
                    }
                    // removeOnGlobalLayoutListener exists from API 16; older releases only have
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mainContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Zero means the bottom edge has not been captured yet.
     */
    private int containerBottom;


    /**
     * Sets the sandhook flag in AppSettings before showing the overlay.
     */
    public void showInitLoading() {
        AppSettings.setSandhookEnabled(true);
        initLoadingLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Stops the loading animation as well as hiding the layer.
     */
    public void hideInitLoading() {
        lottieAnimView.cancelAnimation();
        initLoadingLayout.setVisibility(View.GONE);
    }


    /**
     * Acts only when billing is available and the icon is visible, which initViews arranges; VIP
     * users get a static drawable, others the animation, whose request is kept for release.
     */
    public void updateVipIcon() {
        if (PurchaseManager.isBillingAvailable()
                && vipIconView != null
                && vipIconView.getVisibility() == View.VISIBLE) {
            if (PurchaseManager.getInstance().isVip()) {
                vipIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.title_ic_coin_vip));
            } else {
                vipLottieTask = ImageLoader.loadLottieAnim(activity, vipIconView, R.raw.title_ic_coin);
            }
        }
    }


    /**
     * Puts the login text back on the button, hides the account details and shows the default
     * avatar from PermissionUtils.
     */
    public void showLoggedOut() {
        loginButton.setText(activity.getString(R.string.login));
        accountLayout.setVisibility(View.GONE);
        Drawable avatar = PermissionUtils.getInstance().getAvatarDrawable(activity, R.drawable.icon_avatar_h);
        avatarView.setImageDrawable(avatar);
    }


    /**
     * Works in two phases: the first may show the banner, the second may hide it once the missing
     * permissions are granted.
     */
    public void updatePermissionBanner() {
        Logger.d("MainActivityViewHelper", "isAndroidR():" + DeviceUtil.isAndroidR());

        if (DeviceUtil.isAndroidR()) {
            Logger.d("MainActivityViewHelper", activity.getPackageManager().canRequestPackageInstalls());

            // On Android R the banner waits until the permission dialog has been shown once, since
            // showUnknownSourcesDialog sets this flag; it then appears if install permission or
            // the battery exemption is missing.
            if (AppSettings.isPermissionSetGo()) {
                if (!activity.getPackageManager().canRequestPackageInstalls()
                        || !DeviceUtil.isIgnoringBatteryOptimizations(activity)) {
                    // Only a banner that is currently gone is shown, and not while the dialog is
                    // up, so the show event is tracked once per change from hidden to shown.
                    if ((permissionTipLayout != null)
                            && permissionTipLayout.getVisibility() == View.GONE
                            && (unknownSourcesDialog == null || !unknownSourcesDialog.isShowing())) {
                        permissionTipText.setText(activity.getString(R.string.necessary_permission_main_tip));
                        permissionTipLayout.setVisibility(View.VISIBLE);
                        Analytics.getInstance().track("permission_banner", "permission_banner_show", false);

                    }
                }
            }
        } else {
            // Below R only the battery exemption is checked, and the banner also waits for
            // activity.gmsDialog to be closed.
            if (DeviceUtil.isBatteryCheckRequired()) {
                Logger.d("IgnoreBatteryOptimizations()", DeviceUtil.isIgnoringBatteryOptimizations(activity));
                if (!DeviceUtil.isIgnoringBatteryOptimizations(activity)) {
                    if ((permissionTipLayout != null)
                            && permissionTipLayout.getVisibility() == View.GONE
                            && (unknownSourcesDialog == null || !unknownSourcesDialog.isShowing())
                            && (activity.gmsDialog == null || !activity.gmsDialog.isShowing())
                    ) {
                        permissionTipText.setText(activity.getString(R.string.necessary_permission_main_tip));
                        permissionTipLayout.setVisibility(View.VISIBLE);
                        Analytics.getInstance().track("permission_banner", "permission_banner_show", false);
                    }
                }
            }
        }

        // Hiding on R needs both install permission and the battery exemption; below R the battery
        // exemption alone is enough. This phase reads permissionTipLayout without a null check, so
        // initViews must have run.
        if (DeviceUtil.isAndroidR()) {
            if (permissionTipLayout.getVisibility() == View.VISIBLE
                    && activity.getPackageManager().canRequestPackageInstalls()
                    && DeviceUtil.isIgnoringBatteryOptimizations(activity)) {

                permissionTipLayout.setVisibility(View.GONE);
            }
        } else if (DeviceUtil.isBatteryCheckRequired()
                && permissionTipLayout.getVisibility() == View.VISIBLE
                && DeviceUtil.isIgnoringBatteryOptimizations(activity)) {

            permissionTipLayout.setVisibility(View.GONE);
        }
    }


    /**
     * PurchaseManager init and markResumed run on every call, before the account feature check, so
     * they run even when accounts are disabled.
     */
    public void refreshUserState() {
        PurchaseManager.init(activity);
        ActivityTracker.getInstance().markResumed();
        if (!AppConstants.isAccountFeatureEnabled()) return;
        if (ActivityTracker.getInstance().isLoggedIn()) {
            showUserInfo(ActivityTracker.getInstance().getUser());
        } else {
            showLoggedOut();
        }
    }

    @Override
    public void onClick(View v) {
        activity.onClickView(v);
    }

    public boolean isInitLoadingVisible() {
        return initLoadingLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * The list is cleared first, so calling this again does not add duplicates; each listed view
     * and the version label then get this helper as click listener.
     */
    public void bindViews() {
        dragGridView = activity.findViewById(R.id.drag_grid_view);
        mainContainer = activity.findViewById(R.id.rl_main);
        versionView = activity.findViewById(R.id.version_id);
        menuItemViews.clear();
        menuItemViews.add(activity.findViewById(R.id.iv_menu));
        menuItemViews.add(activity.findViewById(R.id.rl_five_star));
        menuItemViews.add(activity.findViewById(R.id.rl_dark_mode));
        menuItemViews.add(activity.findViewById(R.id.rl_faq));
        menuItemViews.add(activity.findViewById(R.id.rl_feedback));
        menuItemViews.add(activity.findViewById(R.id.rl_share));
        menuItemViews.add(activity.findViewById(R.id.rl_ysxy));
        menuItemViews.add(activity.findViewById(R.id.rl_fwtk));
        menuItemViews.add(activity.findViewById(R.id.rl_upgrade));
        menuItemViews.add(activity.findViewById(R.id.iv_add));
        menuItemViews.add(activity.findViewById(R.id.btn_login));
        menuItemViews.add(activity.findViewById(R.id.rl_google_account));
        menuItemViews.add(activity.findViewById(R.id.rl_telegram));
        // Fills the version_name format string with AppConstants.VERSION_NAME.
        versionView.setText(String.format(activity.getString(R.string.version_name), AppConstants.VERSION_NAME));
        versionView.setOnClickListener(this);
        for (int i = 0; i < menuItemViews.size(); i++) {
            menuItemViews.get(i).setOnClickListener(this);
        }
    }

    /**
     * Clearing the image request stops the icon animation load from outliving the screen.
     */
    public void release() {
        activity = null;
        if (vipLottieTask != null) {
            vipLottieTask.clear();
        }
    }

    public void dismissAppPopup() {
        if (appPopup != null && appPopup.isShowing()) {
            appPopup.dismiss();
        }
    }


    /**
     * Binds the overlay, account and banner views and wires their listeners; must run before
     * bindViews-independent methods such as hideInitLoading or updatePermissionBanner.
     */
    public void initViews(Bundle savedInstanceState) {
        lottieAnimView = activity.findViewById(R.id.lottie_anim_view);
        progressText = activity.findViewById(R.id.text_progress);
        initLoadingLayout = activity.findViewById(R.id.layout_init_loading);
        accountLayout = activity.findViewById(R.id.ll_account);
        avatarView = activity.findViewById(R.id.icon_avatar);
        userNameView = activity.findViewById(R.id.tv_display_name);
        uidView = activity.findViewById(R.id.tv_uid);
        loginButton = activity.findViewById(R.id.btn_login);
        permissionTipText = activity.findViewById(R.id.permission_setting_text);
        permissionTipLayout = activity.findViewById(R.id.permission_setting_tip);
        // A no-argument Handler binds to the calling thread's looper; it is used for the delayed
        // dialog dismissal.
        uiHandler = new Handler();

        // Tapping the banner is tracked and opens NecessaryPermissionsActivity.
        permissionTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().track("permission_banner", "permission_banner_click", false);
                Intent intent = new Intent(activity, NecessaryPermissionsActivity.class);
                activity.startActivity(intent);
            }
        });

        // Consumes clicks so they don't reach the views below the loading layer
        initLoadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        vipIconView = activity.findViewById(R.id.vip_lottie);
        // With billing the icon opens the purchase screen; without it the icon is hidden, which
        // also makes updateVipIcon do nothing.
        if (PurchaseManager.isBillingAvailable()) {
            vipIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipPurchaseActivity.start(activity, false);
                    Analytics.getInstance().track("VIP", "show", "main_icon", false);
                }
            });
            if (PurchaseManager.getInstance().isVip()) {
                vipIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.title_ic_coin_vip));
            } else {
                vipLottieTask = ImageLoader.loadLottieAnim(activity, vipIconView, R.raw.title_ic_coin);
            }
            vipIconView.setVisibility(View.VISIBLE);
        } else {
            vipIconView.setVisibility(View.GONE);
            Logger.d("hwpay", "非华为手机不支持vip");
        }

        // Without the account feature the avatar area is swapped for the default header.
        if (!AppConstants.isAccountFeatureEnabled()) {
            activity.findViewById(R.id.rl_avatar).setVisibility(View.GONE);
            activity.findViewById(R.id.tv_default_head).setVisibility(View.VISIBLE);
        }

        // The marker holds "dialog" after the user tapped enable in the permission dialog. Below R
        // the method returns and leaves it; on R it reports whether install permission is now
        // granted, tagged with the marker, then clears it so the event is sent once.
        if (!TextUtils.isEmpty(AppSettings.getPermissionPrecondition1())) {
            if (!DeviceUtil.isAndroidR()) {
                return;
            }

            if (activity.getPackageManager().canRequestPackageInstalls()) {
                Analytics.getInstance().track("permission_banner", "install_unknown_app_enabled", AppSettings.getPermissionPrecondition1(), false);
            }
            AppSettings.setPermissionPrecondition1("");
        }
    }


    /**
     * The adapter also serves as the long-click listener, so long presses are handled by it.
     */
    public void setupGrid(AppGridAdapter adapter, DragGridView.DragListener dragListener, AdapterView.OnItemClickListener clickListener) {
        dragGridView.setAdapter(adapter);
        dragGridView.setOnItemLongClickListener(adapter);
        dragGridView.setDragMoveListener(dragListener);
        dragGridView.setOnItemClickListener(clickListener);
    }


    /**
     * Anchors that are not LauncherItemView are ignored. The popup and its dismiss listener are
     * created once and reused for later items.
     */
    public void showAppPopup(AppItemModel item, View anchor, int xOff, int yOff, int gridPosition, AppPopupWindow.ActionListener listener) {
        if (!(anchor instanceof LauncherItemView)) return;
        LauncherItemView itemView = (LauncherItemView) anchor;
        if (appPopup == null) {
            appPopup = new AppPopupWindow(activity);
            appPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    appPopup.onPopupDismissed();
                }
            });
        }
        // App details for the tapped package and for com.android.vending are set again on each
        // call, since the popup is shared across items.
        appPopup.setAppInfo(VirtualCore.get().getInstalledAppInfo(item.pkgName));
        appPopup.setPlayStoreInfo(VirtualCore.get().getInstalledAppInfo("com.android.vending"));


        // The content is measured with the popup's width and height, turned into measure specs by
        // toMeasureSpec, before the position is computed.
        appPopup.getContentView().measure(AppPopupWindow.toMeasureSpec(appPopup.getWidth()),
                AppPopupWindow.toMeasureSpec(appPopup.getHeight()));

        AppPopupWindow.PopupPosition position = appPopup.computeLocation(xOff, yOff, itemView);


        // computeLocation returns both the offsets and the animation style matching where the
        // popup will open.
        appPopup.setAnimationStyle(position.animStyle);
        appPopup.setPosition(gridPosition);
        appPopup.setActionListener(listener);

        appPopup.showAsDropDown(anchor, position.xOffset, position.yOffset);
    }


    /**
     * Returns true only when a download was started; false with no network, when
     * hasEnoughSpace(150L) fails, when the app environment is invalid, or when nothing is pending.
     */
    public boolean startDownloadTasks() {
        //无网络不下载
        if (!NetworkUtil.isNetworkAvailable()) {
            Logger.e("DownloadMgr", "没有网络不去下载");
            return false;
        }

        //无空间不下载
        if (!StorageUtils.hasEnoughSpace(150L)) {
            Logger.e("DownloadMgr", "设备剩余空间不足，需整理并腾出内存空间");
            return false;
        }

        if (DeviceEnvCheck.isAppInvalid()) {
            Logger.e("DownloadMgr", "app invalid, 不下载");
            return false;
        }

        // The total starts at the pending count and drops by one per already installed package; 3
        // pending with 1 installed gives 2.
        downloadPackages = PackageDownloadManager.getInstance().getPendingPackages();
        downloadTotalCount = downloadPackages.size();
        if (!downloadPackages.isEmpty()) {
            showInitLoading();
            for (String packageName : downloadPackages) {
                if (PackageDownloadManager.getInstance().isInstalled(packageName))
                    downloadTotalCount--;
            }

            // When the manager reports all done, the downloading flag is cleared, the ad container
            // attached and the overlay hidden; then either the update check runs or the permission
            // dialog is offered. It does nothing after release.
            PackageDownloadManager.getInstance().setOnFinishListener(new PackageDownloadManager.OnFinishListener() {
                @Override
                public void onFinish() {
                    if (activity == null) return;
                    activity.isDownloadingPackages = false;

                    activity.attachAdContainer();

                    hideInitLoading();
                    if (activity.needUpdate()) {
                        activity.checkVirtualAppUpdate(false);
                    } else {
                        showUnknownSourcesDialog(activity);
                    }
                }
            });

            Logger.d("DownloadMgr", "需要下载列表大小：" + downloadPackages.size());
            // The same listener instance receives the callbacks for every package.
            PackageDownloadManager.getInstance().download(downloadPackages, downloadListener);
            return true;
        }
        return false;
    }


    /**
     * Safe to call before bindViews, when the container is still null.
     */
    public void setMainContainerVisibility(int visibility) {
        if (mainContainer != null) mainContainer.setVisibility(visibility);
    }


    /**
     * Returns early if the account layout is already visible, so a second call does not refresh
     * the shown user. With an empty avatar URL the previous image stays.
     */
    public void showUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            Logger.e("AccountManager", "userInfo is null");
            return;
        }

        if (accountLayout.getVisibility() == View.VISIBLE) return;
        accountLayout.setVisibility(View.VISIBLE);
        userNameView.setText(userInfo.getName());
        String uid = "ID:" + userInfo.getUid();
        uidView.setText(uid);
        loginButton.setText(activity.getString(R.string.logout));

        if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
            ImageLoader.loadCircleImage(avatarView, userInfo.getAvatarUrl(), true);
        }

        // VIP users also lose the ad container and the remove-ad label.
        if (PurchaseManager.getInstance().isVip()) {
            activity.adContainer.setVisibility(View.GONE);
            activity.findViewById(R.id.tv_remove_ad).setVisibility(View.GONE);
        }
    }


    public void onStart() {
    }


    /**
     * Returns false without showing anything when the dialog has been shown before, the device is
     * below R, or install permission is already granted; otherwise true, even if it was already
     * showing.
     */
    public boolean showUnknownSourcesDialog(Context context) {
        if (AppSettings.isPermissionSetGo()) return false;

        if (!DeviceUtil.isAndroidR()) return false;

        if (activity.getPackageManager().canRequestPackageInstalls()) return false;


        if (unknownSourcesDialog == null) {
            unknownSourcesDialog = new PermissionDialog(context);
            unknownSourcesDialog.getWindow().setWindowAnimations(R.style.PermissionDialogExit);
            // The isShowing guard makes repeated taps do nothing; after dismissal the banner is
            // checked again.
            unknownSourcesDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unknownSourcesDialog.isShowing()) {
                        Analytics.getInstance().track("install_unknown_app_permission", "dialog_disable_click", false);
                        unknownSourcesDialog.dismiss();
                        updatePermissionBanner();
                    }
                }
            });
            unknownSourcesDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.e("open set");
                    // Dismissal is posted 400 ms later instead of at once, and checks again that
                    // the dialog still exists and shows, since it may have closed meanwhile.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (unknownSourcesDialog != null && unknownSourcesDialog.isShowing()) {
                                unknownSourcesDialog.dismiss();
                            }
                        }
                    }, 400);
                    Analytics.getInstance().track("install_unknown_app_permission", "dialog_enable_click", false);
                    // Stores the marker that initViews reads next time to report whether the
                    // permission was granted.
                    AppSettings.setPermissionPrecondition1("dialog");
                    Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                    // Opens the per-app unknown-sources settings page for this package; NEW_TASK
                    // is added before starting it.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
            // Outside touches do not cancel, so cancel comes from the back key; it counts as a
            // refusal and checks the banner again.
            unknownSourcesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Analytics.getInstance().track("install_unknown_app_permission", "dialog_disable_click", false);
                    updatePermissionBanner();
                }
            });
        }
        if (!unknownSourcesDialog.isShowing()) {
            // The flag is set before showing, so later calls return false straight away and the R
            // banner logic becomes active.
            AppSettings.setPermissionSetGo(true);
            unknownSourcesDialog.setCanceledOnTouchOutside(false);
            unknownSourcesDialog.show();
            Analytics.getInstance().track("install_unknown_app_permission", "dialog_show", false);
        }
        return true;
    }


    /**
     * Download callbacks arrive with a download id, which is mapped to a package name; ids with no
     * package name are ignored. finishedCount counts packages that installed, failed to install,
     * or ended in an error that qualifies in onError.
     */
    class DownloadProgressListener implements DownloadManager.DownloadCallback {
        int finishedCount = 0;


        @Override
        public void onError(String id) {
            Logger.e("DownloadMgr", "error download packageName=" + PackageDownloadManager.getInstance().getPackageName(id));
            if (TextUtils.isEmpty(PackageDownloadManager.getInstance().getPackageName(id))) return;
            if (!PackageDownloadManager.getInstance().isDownloading(id) && PackageDownloadManager.getInstance().hasDownloadTasks()) {
                onPackageFinished();
            }
        }

        @Override
        public void onStart(String id) {
            Logger.d("DownloadMgr", "start download id=" + id);
            String packageName = PackageDownloadManager.getInstance().getPackageName(id);
            if (TextUtils.isEmpty(packageName)) return;
            Integer progress = PackageDownloadManager.getInstance().progressMap.get(packageName);
            if (progress == null) progress = 0;
            PackageDownloadManager.getInstance().progressMap.put(packageName, progress);

            Analytics.getInstance().track("download_glg_pkg", "download_start", packageName, false);
        }

        @Override
        public void onProgress(String id, String curProgress) {
            if (activity == null) {
                Logger.d("DownloadMgr", "activity is null");
                return;
            }
            String packageName = PackageDownloadManager.getInstance().getPackageName(id);
            if (TextUtils.isEmpty(packageName)) {
                Logger.e("DownloadMgr", "onProgress pkgName is empty");
                return;
            }

            PackageDownloadManager.getInstance().progressMap.put(packageName, Integer.valueOf(curProgress));
            updateDownloadPercent();
        }

        /**
         * Synchronized so callbacks running at the same time do not interleave their updates of
         * downloadPercent.
         */
        private synchronized void updateDownloadPercent() {
            int size = PackageDownloadManager.getInstance().progressMap.size();
            if (size <= 0) {
                Logger.e("DownloadMgr", "需要下载的Size=" + size);
                return;
            }

            int totalPercent = 0;
            for (String key : PackageDownloadManager.getInstance().progressMap.keySet()) {
                Integer progress = PackageDownloadManager.getInstance().progressMap.get(key);
                if (progress == null) continue;
                totalPercent += progress;
            }

            // This is the mean over every package in progressMap, with integer division. For
            // example, {a:100, b:40, c:10} gives 150 / 3 = 50. An average of 99.9 shows as 99.
            // Packages seeded with 0 in onStart already count in the divisor.
            int percent = totalPercent / size;
            // No text update when the rounded average has not moved.
            if (downloadPercent == percent) return;

            downloadPercent = percent;
            Logger.d("DownloadMgr", "开始下载google包进度：" + percent);

            // The text is only updated while the activity is not destroyed or finishing.
            if (!activity.isDestroyedOrFinishing()) {
                progressText.setText(percent + "%");
            }
        }

        @Override
        public void onFinish(String id, final String apkPath, boolean isSuccess) {
            final String pkgName = PackageDownloadManager.getInstance().getPackageName(id);
            if (TextUtils.isEmpty(pkgName)) {
                Logger.e("DownloadMgr", "onDone pkgName is empty");
                return;
            }

            Analytics.getInstance().track("download_glg_pkg", "download_done", pkgName, false);
            Logger.d("DownloadMgr", "finish download id=" + id);

            AppItemModel appItem = PackageDownloadManager.getInstance().getAppItem(pkgName);
            if (null == appItem) {
                Logger.e("DownloadMgr", "onDone获取应用model为空");
                return;
            }
            Logger.d("DownloadMgr", "下载" + pkgName + "更新完成");

            InstalledAppsHelper.getInstance().installApk(apkPath, new InstalledAppsHelper.InstallCallback() {
                @Override
                public void onSuccess() {
                    Logger.d("DownloadMgr", "更新安装：" + pkgName + "成功");
                    Analytics.getInstance().track("download_glg_pkg", "install_success", pkgName, false);
                    FileUtils.delete(new File(apkPath));
                    Logger.d("DownloadMgr", "删除更新安装包：" + pkgName);
                    onPackageFinished();
                }

                @Override
                public void onFailure() {
                    Logger.e("DownloadMgr", "安装更新：" + pkgName + "失败");
                    Analytics.getInstance().track("download_glg_pkg", "install_fail", pkgName, false);
                    FileUtils.delete(new File(apkPath));
                    onPackageFinished();
                    Logger.d("DownloadMgr", "删除安装包：" + pkgName);
                }
            });
        }

        /**
         * Once the count reaches the pending list size, for example 3 calls for 3 packages, all
         * tasks stop and progressMap is cleared so the next run's average starts empty.
         */
        private void onPackageFinished() {
            finishedCount++;
            if (finishedCount >= downloadPackages.size()) {
                PackageDownloadManager.getInstance().stopAll();
                PackageDownloadManager.getInstance().progressMap.clear();
                Logger.d("DownloadMgr", "下载所有google更新完成");
            }
        }
    }
}
