package com.galretix.primebox.ui.activity.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.DisplayUtil;
import com.gspace.framework.util.NetworkUtil;
import com.gspace.framework.util.PackageUtils;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.R;
import com.galretix.primebox.base.AppConstants;
import com.galretix.primebox.base.BasePermissionActivity;
import com.galretix.primebox.base.FeatureFlags;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.feature.download.DownloadEvent;
import com.galretix.primebox.event.bus.CachePaths;
import com.galretix.primebox.feature.download.manager.DownloadManager;
import com.galretix.primebox.event.bus.TaskDispatcher;
import com.galretix.primebox.recommend.ui.RecommendItem;
import com.galretix.primebox.recommend.ui.RecommendManager;
import com.galretix.primebox.config.ConfigHelper;
import com.galretix.primebox.manager.InstalledAppsHelper;
import com.galretix.primebox.core.update.ProxyStorage;
import com.galretix.primebox.core.update.UpdateInfo;
import com.galretix.primebox.data.ads.AdConfig2;
import com.galretix.primebox.data.ads.AdManager;
import com.galretix.primebox.data.ads.AdManager2;
import com.galretix.primebox.data.ads.AdPrefs;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.data.network.data.VipProductResponse;
import com.galretix.primebox.launch.LaunchChecker;
import com.galretix.primebox.account.ActivityTracker;
import com.galretix.primebox.session.SubscribeTimeStore;
import com.galretix.primebox.ui.TelegramContactHelper;
import com.galretix.primebox.ui.UiHelper;
import com.galretix.primebox.ui.activity.UpgradeGPActivity;
import com.galretix.primebox.ui.activity.VappLoadingActivity;
import com.galretix.primebox.ui.activity.VipPurchaseActivity;
import com.galretix.primebox.ui.adapter.AppGridAdapter;
import com.galretix.primebox.ui.dialog.CdkDialog;
import com.galretix.primebox.ui.dialog.GmsDialog;
import com.galretix.primebox.ui.dialog.LoadingDialog;
import com.galretix.primebox.ui.dialog.PromptDialog;
import com.galretix.primebox.ui.dialog.UpdateDialog;
import com.galretix.primebox.ui.dialog.VipDialog;
import com.galretix.primebox.ui.widget.FloatingView;
import com.galretix.primebox.util.ClickGuard;
import com.galretix.primebox.util.DeviceEnvCheck;
import com.galretix.primebox.util.DeviceUtil;
import com.galretix.primebox.util.ToastUtil;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.util.shortcut.ShortcutHelper;
import com.galretix.primebox.vip.IapCallbacks;
import com.galretix.primebox.vip.PurchaseManager;
import com.galretix.primebox.vip.VipProductStore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseMainActivity extends BasePermissionActivity implements DownloadManager.DownloadListener, ActivityTracker.LifecycleListener {
       protected static final int REQUEST_MAIN = 1;
       public static final String EXTRA_MAIN_FROM = "main_from";
       public static final String EXTRA_MAIN_FROM_SHORTCUT = "main_from_shortcut";
       public static final String EXTRA_MAIN_FROM_LAUNCHER = "main_from_launcher";
       protected FrameLayout adContainer;
       protected AppGridAdapter appAdapter;
       /**
        * True while a grid tap is being handled. appItemClickListener sets it before any check,
        * and the subscription-dialog branch, launchApp's null case and every return in startApp
        * and handleLaunchRedirect clear it again, so taps in between are dropped.
        */
       protected boolean isLaunching = false;

       protected boolean isUpgradeShown = false;

       public DrawerLayout drawerLayout;
       protected MainCoordinator mainCoordinator;
       protected UiHelper uiHelper;
       protected RecommendItem titleBarPosition;
       protected RecommendItem mainFloatingPosition;
       protected ImageView titleBarIcon;
       protected FloatingView floatingView;
       protected ShortcutHelper shortcutHelper;
       /**
        * Label sent with every update-dialog analytics event through getUpdateSource; checkUpdate
        * sets it to "main" before showing the dialog.
        */
       protected String updateSource;
       protected boolean isPurchasing = false;

       protected AdManager adManager;

       protected GmsDialog gmsDialog;
       protected PromptDialog promptDialog;

       protected LoadingDialog loadingDialog;
       protected VipDialog vipDialog;
       protected boolean mainContentInitialized = false;

       protected CdkDialog cdkDialog;
       protected boolean isDownloadingPackages = false;
       protected TelegramContactHelper telegramContactHelper;
       protected UpdateDialog updateDialog;
       /**
        * Store product id chosen by showVipDialog from the server's default product. It is never
        * reset, so a later showing with no default reuses the previous choice.
        */
       String productId = null;
       /**
        * Display name for productId. It is only assigned when a matching resource id is found, so
        * it can keep a value from an earlier call.
        */
       String productLabel = null;

       /**
        * Maps store product id to product details. onResume's query fills it and showVipDialog
        * reads prices from it; entries are only added or overwritten, never removed.
        */
       final Map<String, ProductInfo> productInfoMap = new HashMap<>();
       /**
        * Filled lazily by initUpdateInfo, then shared by checkUpdate and canShowUpdate.
        */
       protected UpdateInfo updateInfo;
       protected boolean isFirstLaunch = false;
       /**
        * Rejects grid taps that follow the previous one too quickly.
        */
       protected ClickGuard clickGuard = new ClickGuard();

       /**
        * Ignores taps while a launch is in progress or too soon after the last tap. For the
        * com.android.vending item, when isPlayStoreUpgradeNeeded holds, it shows the subscription
        * dialog instead of launching and clears isLaunching itself. Any other item goes to
        * launchApp, which then owns clearing the flag.
        */
       protected AdapterView.OnItemClickListener appItemClickListener = new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     if (isLaunching) {
                            return;
                     }
                     if (clickGuard.isFastClick()) {
                            return;
                     }
                     // The cast assumes the grid adapter only holds AppItemModel items.
                     AppItemModel item = (AppItemModel) parent.getAdapter().getItem(position);
                     // Set before the checks below, so a second tap while they run is dropped by
                     // the first test.
                     isLaunching = true;
                     if (isPlayStoreUpgradeNeeded(item.pkgName)) {
                            showVipDialog(item.appName);
                            isLaunching = false;
                            return;
                     }
                     launchApp(item);
              }
       };

       /**
        * Last whole percentage pushed to updateDialog. onTaskChanged compares against it so
        * repeated callbacks with the same value don't update the dialog again.
        */
       protected int downloadProgress;

       @Override
       protected abstract boolean canShowUi();

       /**
        * The dialog is built once and then reused, so the appName from later calls is ignored.
        * Each call picks the product, shows either its price or a loading state, and replaces the
        * listeners.
        */
       private void showVipDialog(String appName) {
              if (vipDialog == null) {
                     vipDialog = new VipDialog(this, appName);
                     vipDialog.setCanceledOnTouchOutside(false);
              }

              VipProductResponse.ProductEntity purchaseEntity = VipProductStore.getProductEntity();

              // 购买哪个产品逻辑
              if (purchaseEntity != null && !TextUtils.isEmpty(purchaseEntity.defaultProduct)) {
                     // Turns the server's default product key into a store product id. If the
                     // lookup yields null, the subscribe button does nothing, because
                     // purchaseProduct returns early on an empty id.
                     productId = PurchaseManager.productIdMap.get(purchaseEntity.defaultProduct);
              }

              // Looks up a display name for the chosen id among the configured VIP products. A
              // resource id of 0 or less counts as no name, and productLabel then keeps its
              // earlier value.
              for (String vipProductId : VipProductStore.getVipProductIds()) {
                     int labelRes = PurchaseManager.productNameResIds.get(vipProductId);
                     if (TextUtils.equals(productId, vipProductId) && labelRes > 0) {
                            productLabel = getString(labelRes);
                     }
              }

              // 没有产品价格或名称时显示加载状态
              if (productInfoMap == null || productInfoMap.get(productId) == null || TextUtils.isEmpty(productInfoMap.get(productId).getPrice()) || TextUtils.isEmpty(productLabel)) {
                     vipDialog.setPriceLoading(true);
              } else {
                     vipDialog.setPrice(productInfoMap.get(productId).getPrice(), productLabel);
                     vipDialog.setPriceLoading(false);
              }

              // The listeners are set again on every call. The subscribe handler reads the
              // productId field at click time, so it uses whatever the latest call chose.
              vipDialog.setCloseListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                            Logger.d("mGpIsShowDialog close");
                            vipDialog.dismiss();
                     }
              });

              vipDialog.setSubscribeListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                            Logger.d("mGpIsShowDialog subscribe");
                            Analytics.getInstance().track("VIP", "dialog_subscribe_click", false);
                            purchaseProduct(productId);
                     }
              });

              // Runs however the dialog closes, including the close button and the dismiss after a
              // purchase result, so dialog_close is also tracked after a purchase.
              vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialog) {
                            Analytics.getInstance().track("VIP", "dialog_close", false);
                     }
              });

              Analytics.getInstance().track("VIP", "dialog_show", false);
              vipDialog.show();
       }

       /**
        * Returns true for any package that isAppInstalled reports, or for com.android.vending
        * itself, as long as com.android.vending is available. When it is true, startApp opens
        * UpgradeGPActivity instead of launching.
        */
       private boolean isPlayStorePackage(String packageName) {
              boolean isPlayStore = InstalledAppsHelper.getInstance().isAppInstalled(packageName) || TextUtils.equals(packageName, "com.android.vending");
              return isPlayStore && InstalledAppsHelper.getInstance().isAppAvailable("com.android.vending");
       }

       /**
        * Loads the stored update info once. A null result leaves the field null, so the next call
        * tries again.
        */
       private void initUpdateInfo() {
              if (updateInfo == null) {
                     updateInfo = ProxyStorage.loadUpdateInfo();
              }
       }

       /**
        * Shows a non-cancelable loading dialog and starts the purchase. Every outcome shows a
        * toast, closes the subscription dialog and removes the loading dialog. A null or empty id
        * returns before anything is shown.
        */
       private void purchaseProduct(String productId) {
              if (TextUtils.isEmpty(productId)) {
                     return;
              }

              showLoading(getString(R.string.loading));
              PurchaseManager.getInstance().purchase(this, productId,
                      new IapCallbacks.PurchaseListener<IapCallbacks.PayResult<PurchaseResultInfo>>() {
                             @Override
                             public void onResult(IapCallbacks.PayResult<PurchaseResultInfo> result) {
                                    // Code 0 counts as success, 60000 and 60051 get the cancelled
                                    // and already-owned messages, and any other code gets the
                                    // generic failure message.
                                    if (result.code == 0) {
                                           // purchase_succeeded is only tracked when the id maps
                                           // back to a product key; the success toast is shown
                                           // either way.
                                           String skuName = PurchaseManager.getProductKey(productId);
                                           if (!TextUtils.isEmpty(skuName)) {
                                                  Analytics.getInstance().track("VIP", "purchase_succeeded", new String[]{skuName, "dialog"}, false);
                                           }

                                           ToastUtil.show(getString(R.string.message_buy_success));
                                    } else if (result.code == 60000) {
                                           ToastUtil.show(getString(R.string.message_buy_cancel));
                                    } else if (result.code == 60051) {
                                           ToastUtil.show(getString(R.string.message_buy_owned));
                                    } else {
                                           ToastUtil.show(getString(R.string.message_buy_failed));
                                    }

                                    // Dismiss the dialog.
                                    if (vipDialog != null && vipDialog.isShowing()) {
                                           vipDialog.dismiss();
                                    }

                                    // Runs for every result code, so the loading dialog opened by
                                    // purchaseProduct is always taken down.
                                    dismissLoading();
                             }

                             @Override
                             public void onError(int errorCode, Exception e) {
                                    ToastUtil.show(getString(R.string.message_buy_failed));

                                    // Dismiss the dialog.
                                    if (vipDialog != null && vipDialog.isShowing()) {
                                           vipDialog.dismiss();
                                    }

                                    dismissLoading();
                             }
                      });
       }

       /**
        * Only request codes 2101, 2102 and 2103 are passed to PurchaseManager; the superclass
        * still sees every result first.
        */
       @Override
       protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
              super.onActivityResult(requestCode, resultCode, data);
              if (requestCode == 2102 || requestCode == 2103 || requestCode == 2101) {
                     PurchaseManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
              }
       }


       /**
        * Any exception from dismiss is printed and swallowed, so callers such as the purchase
        * callbacks need no handling of their own.
        */
       protected void dismissLoading() {
              if (loadingDialog != null && loadingDialog.isShowing()) {
                     try {
                            loadingDialog.dismiss();
                     } catch (Exception e) {
                            e.printStackTrace();
                     }
              }
       }

       /**
        * Tries, in priority order, the unknown-sources dialog from mainCoordinator, the CDK popup
        * when ActivityTracker.isAny holds, and then the update dialog. It returns true as soon as
        * one of them is shown, and false when none applies.
        */
       protected boolean checkUpgradeRequired() {
              if (mainCoordinator.showUnknownSourcesDialog(this)) {
                     return true;
              }
              if (ActivityTracker.isAny()) {
                     showCdkPopup();
                     return true;
              }
              if (checkUpdate()) {
                     return true;
              }
              return false;
       }

       /**
        * Registers this activity for ActivityTracker lifecycle callbacks; onDestroy unregisters
        * it, so the two calls stay paired.
        */
       @Override
       protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              ActivityTracker.getInstance().register(this);
       }

       @Override
       protected void onDestroy() {
              // Removes the download listener that startPluginDownload or requestApkDownload
              // added, so TaskDispatcher stops calling onTaskChanged on this activity.
              TaskDispatcher.getInstance().removeListener(this);
              ActivityTracker.getInstance().unregister(this);
              super.onDestroy();
       }

       @Override
       protected void onResume() {
              super.onResume();
              // Product details are only fetched when the GooglePlayShow setting equals 4 (the
              // same value isPlayStoreUpgradeNeeded checks) and only for non-VIP users with
              // billing available. The query runs again on every resume, and errors are ignored,
              // which leaves earlier entries in place.
              if (AppSettings.getGooglePlayShow() == 4) {
                     if (!PurchaseManager.getInstance().isVip() && PurchaseManager.isBillingAvailable()) {
                            PurchaseManager.getInstance().queryProducts(this, VipProductStore.getVipProductIds(),
                                    new IapCallbacks.PurchaseListener<List<ProductInfo>>() {

                                           @Override
                                           public void onError(int errorCode, Exception e) {
                                           }

                                           @Override
                                           public void onResult(List<ProductInfo> result) {
                                                  for (ProductInfo info : result) {
                                                         productInfoMap.put(info.getProductId(), info);
                                                  }

                                           }
                                    });
                     }
              }

       }

       /**
        * Queues the configured 32-bit package URL under task id "10001". When that task finishes,
        * onTaskChanged installs the file and closes the activity's current dialog.
        */
       @Override
       protected void startPluginDownload() {
              String url = AppSettings.getDownload32BitUrl();
              DownloadEvent downloadTask = TaskDispatcher.getInstance().createTask(
                      "10001", url, CachePaths.getDownloadFilePath(url), 0);
              TaskDispatcher.getInstance().addTask(downloadTask);
              TaskDispatcher.getInstance().addListener(this);
       }

       /**
        * Shows the update dialog when ProxyStorage decides the stored info qualifies. True only
        * means this path was taken: showUpdateDialog may open another app and finish this activity
        * instead of showing a dialog.
        */
       protected boolean checkUpdate() {
              initUpdateInfo();
              if (ProxyStorage.shouldShowUpdate(updateInfo, false)) {
                     updateSource = "main";
                     showUpdateDialog(updateInfo, false);
                     return true;
              } else {
                     Logger.i("UpdateHelper", "不满足升级弹窗条件");
                     return false;
              }
       }

       /**
        * Unlike checkUpdate, this only reports whether ProxyStorage's isUpdateAllowed passes (with
        * the flag set to true) and shows nothing.
        */
       protected boolean canShowUpdate() {
              initUpdateInfo();
              if (!ProxyStorage.isUpdateAllowed(updateInfo, true)) {
                     Logger.i("UpdateHelper", "不满足升级弹窗条件");
                     return false;
              }
              return true;
       }

       /**
        * The dialog and its two listeners are created on the first call only, and later calls
        * reuse them.
        */
       protected void showCdkPopup() {
              if (cdkDialog == null) {
                     cdkDialog = new CdkDialog(this);
                     cdkDialog.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                   cdkDialog.dismiss();
                            }
                     });
                     cdkDialog.setSubscribeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                   // Tracks the dialog's code, closes the dialog, then opens the
                                   // purchase screen with the application context and true as its
                                   // flag.
                                   Analytics.getInstance().track("CDK", "pop_click_subscribe", String.valueOf(cdkDialog.getCode()), false);
                                   cdkDialog.dismiss();
                                   VipPurchaseActivity.start(GSpaceApplication.getAppContext(), true);
                            }
                     });
              }
              // Stores the current time on every call, even when the dialog is already showing, so
              // it always holds the latest popup time.
              SubscribeTimeStore.setLastShowTime(System.currentTimeMillis());
              cdkDialog.show();
       }

       /**
        * Maps a recommendation item's type to the label sent with title-bar and floating-icon
        * analytics. A null item or an unlisted type gives an empty string.
        */
       private String getPositionSource(RecommendItem item) {
              if (item == null) {
                     return "";
              }
              switch (item.type) {
                     case RecommendManager.TYPE_APP:
                            return "gp";
                     case RecommendManager.TYPE_BROWSER:
                            return "system_browser";
                     case RecommendManager.TYPE_WEB_APPWALL:
                            return "transfer_url";
                     case RecommendManager.TYPE_WEB:
                            return "webview";
              }
              return "";
       }

       /**
        * Handles callbacks for the two task ids this class creates. "10099" comes from
        * requestApkDownload and drives updateDialog; "10001" comes from startPluginDownload and
        * installs the package. Callbacks for any other id are ignored.
        */
       @Override
       public void onTaskChanged(DownloadEvent task) {
              if (TextUtils.equals(task.taskId, "10099")) {
                     if (task.getStatus() == DownloadEvent.STATUS_DOWNLOADING) {
                            // Progress is truncated to an int and only pushed when it changes. For
                            // example, 42.3 and then 42.9 both become 42, so only the first
                            // updates the dialog and writes a log line.
                            int progress = (int) task.progress;
                            if (downloadProgress != progress) {
                                   updateDialog.setDownloadProgress(progress);
                                   downloadProgress = progress;
                                   Logger.i("UpdateHelper", task.taskId + " downloading:" + progress);
                            }
                     } else if (task.getStatus() == DownloadEvent.STATUS_DONE) {
                            // Keeps the dialog's force flag but sets the second argument back to
                            // false; the update button passed true when it started this download.
                            updateDialog.setForceUpdate(updateDialog.isForceUpdate(), false);
                            Analytics.getInstance().track("update", "download_apk_success", task.downloadKey, false);
                            ProxyStorage.installApk(AppContextHolder.getContext(), task.filePath);
                            // After the install is started, an optional update closes the dialog
                            // and a forced one leaves it open.
                            if (!updateDialog.isForceUpdate()) {
                                   updateDialog.dismiss();
                            }
                     } else if (task.getStatus() == DownloadEvent.STATUS_FAILED) {
                            // Failure shows a toast and applies the same flag reset as success,
                            // but leaves the dialog open.
                            ToastUtil.show(getString(R.string.message_update_failed));
                            updateDialog.setForceUpdate(updateDialog.isForceUpdate(), false);
                     }
              } else if (TextUtils.equals(task.taskId, "10001")) {
                     if (task.getStatus() == DownloadEvent.STATUS_DONE) {
                            ProxyStorage.installApk(AppContextHolder.getContext(), task.filePath);
                            // this.dialog is the inherited dialog field; if it is showing, it is
                            // closed once the plugin package has been handed to the installer.
                            Dialog dialog = this.dialog;
                            if (dialog != null && dialog.isShowing()) {
                                   dialog.dismiss();
                            }
                     }
              }
       }

       /**
        * A null item clears isLaunching and returns. Every other path calls startApp with
        * isUseVapp true, and startApp clears the flag itself.
        */
       protected void launchApp(AppItemModel info) {
              if (info == null) {
                     isLaunching = false;
                     Logger.w("launchApp info is null");
                     return;
              }

              // 隐藏直接启动
              if (InstalledAppsHelper.getInstance().isHidden(info.pkgName)) {
                     startApp(info, true);
                     return;
              }

              // 内插未开启直接启动
              if (!AdPrefs.isAdEnabled(AdConfig2.AdSlot.LAUNCH_AD)) {
                     startApp(info, true);
                     return;
              }

              startApp(info, true);
       }

       /**
        * Runs its checks in order: the redirect for installed apps, then LaunchChecker, then the
        * store-upgrade case, and each one that stops the launch clears isLaunching. With isUseVapp
        * true it opens VappLoadingActivity for the item's user and package; otherwise it only
        * prepares ad state and records the launch.
        */
       private void startApp(@NonNull AppItemModel info, boolean isUseVapp) {
              if (handleLaunchRedirect(info)) {
                     isLaunching = false;
                     return;
              }

              if (!LaunchChecker.checkLaunch(info, this)) {
                     isLaunching = false;
                     return;
              }
              if (isPlayStorePackage(info.pkgName)) {
                     UpgradeGPActivity.start(0, info.pkgName);
                     isLaunching = false;
                     return;
              }

              if (isUseVapp) {
                     VappLoadingActivity.start(info.userId, info.pkgName);
              } else {
                     AdManager2.getInstance().setCurrentProxy(info.getPackageName(), 1);
                     AdManager2.getInstance().preloadInsert(AppContextHolder.getContext(), AdConfig2.AdSlot.INSERT_AD);
                     AdManager2.getInstance().setAdShowFlag(AdConfig2.AdSlot.LAUNCH_AD, false);
                     InstalledAppsHelper.getInstance().recordLaunch(info.getPackageName(), null);
              }
              isLaunching = false;
       }

       /**
        * Hidden items are never redirected. Otherwise, an item whose package
        * InstalledAppsHelper.isInstalled reports is handed to onLaunchIntercepted, and true tells
        * startApp to stop.
        */
       private boolean handleLaunchRedirect(AppItemModel info) {
              if (InstalledAppsHelper.getInstance().isHidden(info.pkgName)) {
                     return false;
              }
              boolean needRedirect = InstalledAppsHelper.getInstance().isInstalled(info.getPackageName());
              if (needRedirect) {
                     onLaunchIntercepted(info.appName, info.pkgName);
                     isLaunching = false;
              }
              return needRedirect;
       }

       /**
        * True only for com.android.vending when GooglePlayShow is 4 and the user is not VIP and
        * billing is available. In that case the grid shows the subscription dialog instead of
        * launching.
        */
       private boolean isPlayStoreUpgradeNeeded(String packageName) {
              boolean isPlayStoreUpgrade = TextUtils.equals(packageName, "com.android.vending") && AppSettings.getGooglePlayShow() == 4;
              if (isPlayStoreUpgrade) {
                     return !PurchaseManager.getInstance().isVip() && PurchaseManager.isBillingAvailable();
              }
              return false;
       }

       /**
        * When ProxyStorage allows the jump (onlyJump is passed through to canJump) and the target
        * package opens, this activity finishes and true is returned.
        */
       private boolean jumpToOtherApp(UpdateInfo updateInfo, boolean onlyJump) {
              if (ProxyStorage.canJump(updateInfo, onlyJump)
                      && ProxyStorage.openOtherApp(this, updateInfo.packageName)) {
                     Logger.i("UpdateHelper", "跳转到其他应用:" + updateInfo.packageName);
                     finish();
                     return true;
              }
              return false;
       }

       /**
        * Queues the update APK under task id "10099", saved at the update path derived from its
        * URL. The last argument is the info's forceType for a forced update and normalType
        * otherwise. Registering this activity as a listener lets onTaskChanged receive progress
        * and completion.
        */
       protected void requestApkDownload(UpdateInfo updateInfo, boolean forceUpdate) {
              DownloadEvent downloadTask = TaskDispatcher.getInstance().createTask(
                      "10099", updateInfo.downloadUrl,
                      CachePaths.getUpdateFilePath(updateInfo.downloadUrl), forceUpdate ? updateInfo.forceType : updateInfo.normalType);
              TaskDispatcher.getInstance().addTask(downloadTask);
              Analytics.getInstance().track("update", "download_apk_request", updateInfo.downloadUrl, false);
              TaskDispatcher.getInstance().addListener(this);
       }

       private void openPosition(RecommendItem item) {
              RecommendManager.openItem(this, item);
       }

       /**
        * If the dialog is already showing, only its message changes. Otherwise it is created once
        * as non-cancelable, so it stays up until dismissLoading runs.
        */
       protected void showLoading(String msg) {
              if (loadingDialog != null && loadingDialog.isShowing()) {
                     loadingDialog.setMessage(msg);
                     return;
              }
              if (loadingDialog == null) {
                     loadingDialog = new LoadingDialog(this);
                     loadingDialog.setCancelable(false);
                     loadingDialog.setCanceledOnTouchOutside(false);
              }
              loadingDialog.setMessage(msg);
              loadingDialog.show();
       }

       /**
        * Does nothing until shortcutHelper has been set.
        */
       protected void addShortcut(AppItemModel item) {
              if (shortcutHelper != null) {
                     shortcutHelper.createShortcut(item);
              }
       }


       /**
        * An item is enabled when it is present and not flagged vipShow; hideFloatingEntries relies
        * on this to choose which entries to hide for VIP users.
        */
       protected boolean isPositionEnabled(RecommendItem item) {
              if (item == null) {
                     return false;
              }
              return !item.vipShow;

       }

       /**
        * First tries to open another app directly with onlyJump true; if that succeeds, the
        * activity has already finished and no dialog is shown. Otherwise the dialog's title is
        * refreshed and the dialog is shown if it is not already visible.
        */
       protected void showUpdateDialog(UpdateInfo info, boolean explore) {
              if (jumpToOtherApp(info, true)) {
                     Analytics.getInstance().track("update", "direct_start_other_app", info.packageName, false);
                     return;
              }
              // The dialog and its listeners are built only on the first call, so the listeners
              // below keep the info and explore from that call; later calls only update the title
              // and, if the dialog was hidden, the force state.
              if (updateDialog == null) {
                     updateDialog = new UpdateDialog(this);
                     updateDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                   updateDialog.dismiss();
                                   Analytics.getInstance().track("update", "dialog_click_cancel", getUpdateSource(), false);
                            }
                     });
                     updateDialog.setUpdateListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                   if (info.forceUpdate) {
                                          Analytics.getInstance().track("update", "force_updatedlg_click", getUpdateSource(), false);
                                   } else {
                                          Analytics.getInstance().track("update", "normal_updatedlg_click", getUpdateSource(), false);
                                   }

                                   // Pressing the button tries the other-app jump again, this time
                                   // with onlyJump false; a forced update keeps its dialog open
                                   // even after the jump.
                                   if (jumpToOtherApp(info, false)) {
                                          Analytics.getInstance().track("update", "dialog_start_other_app", info.packageName, false);
                                          if (!info.forceUpdate) {
                                                 updateDialog.dismiss();
                                          }
                                          return;
                                   }

                                   // Opening the update in the app-market package takes priority
                                   // over downloading, and downloading takes priority over
                                   // installing a cached file. When none applies, the only effect
                                   // is the possible dismiss below.
                                   if (info.installType != 1003 && PackageUtils.isInstalled("com.huawei.appmarket")) {
                                          ProxyStorage.openInAppStore(BaseMainActivity.this, info.installType, info.packageName);
                                   } else if (ProxyStorage.shouldDownloadApk(info, explore)) {
                                          updateDialog.setForceUpdate(info.forceUpdate, true);
                                          requestApkDownload(info, info.forceUpdate);
                                   } else if (ProxyStorage.canInstallCachedApk(info, explore)) {
                                          String fileName = ProxyStorage.getUpdateFilePath(info.downloadUrl);
                                          ProxyStorage.installApk(AppContextHolder.getContext(), fileName);
                                   }

                                   // An optional update's dialog closes unless isBusy reports
                                   // true; a forced update's dialog always stays open.
                                   if (!info.forceUpdate && !updateDialog.isBusy()) {
                                          updateDialog.dismiss();
                                   }
                            }
                     });
                     updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                   // Returning true consumes the back key, so back cannot close a
                                   // forced update; for an optional one the key is passed on.
                                   if (KeyEvent.KEYCODE_BACK == keyCode) {
                                          return info.forceUpdate;
                                   }
                                   return false;
                            }
                     });
              }
              updateDialog.setTitle(ProxyStorage.getUpdateContent(info.content));
              if (!updateDialog.isShowing()) {
                     // The force state is reset, and the shown-marker and show analytics fire,
                     // only when the dialog is newly shown, not when an already visible dialog is
                     // refreshed.
                     updateDialog.setForceUpdate(info.forceUpdate, false);
                     updateDialog.show();
                     ProxyStorage.markUpdateShown();
                     if (info.forceUpdate) {
                            Analytics.getInstance().track("update", "force_updatedlg_show", getUpdateSource(), false);
                     } else {
                            Analytics.getInstance().track("update", "normal_updatedlg_show", getUpdateSource(), false);
                     }
              }

              // Runs on every call that gets past the jump, whether or not the dialog was newly
              // shown.
              AppSettings.setSandhookEnabled(true);
       }

       private String getUpdateSource() {
              return updateSource;
       }

       /**
        * The title-bar item is loaded once and kept in titleBarPosition. The view is hidden when
        * RecommendManager disallows the icon. A view that is already visible is left alone, so the
        * click listener and show event are set up only once. A missing icon file returns without
        * changing the view, so a later call can try again.
        */
       protected void loadTitleIcon(ImageView imageView) {
              if (imageView == null) {
                     return;
              }

              if (titleBarPosition == null) {
                     titleBarPosition = RecommendManager.loadItem(RecommendManager.POS_TITLE_BAR);
              }

              if (!RecommendManager.canShowTitleBar(titleBarPosition)) {
                     Logger.i(RecommendManager.TAG, "cloud is close");
                     imageView.setVisibility(View.GONE);
                     return;
              }

              if (imageView.getVisibility() == View.VISIBLE) {
                     return;
              }

              File iconFile = RecommendManager.getIconFile(titleBarPosition);
              if (iconFile == null) {
                     Logger.i(RecommendManager.TAG, "title bar推荐缓存icon不存在，或者正在下载");
                     return;
              }
              // The icon is decoded at 30dp square; for example, 90 px on a density-3 screen.
              int size = DisplayUtil.dp(this, 30.0F);
              imageView.setVisibility(View.VISIBLE);
              Glide.with(getActivityContext()).load(iconFile).override(size, size).into(imageView);

              imageView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            Analytics.getInstance().track("recommend_jump", "title_icon_click", getPositionSource(titleBarPosition), false);
                            openPosition(titleBarPosition);
                     }
              });

              Analytics.getInstance().track("recommend_jump", "title_icon_show", getPositionSource(titleBarPosition), false);

       }

       /**
        * The floating item is loaded through TaskRunner; FloatingIconRunnable then posts the view
        * creation to the layout with a delay.
        */
       protected void scheduleFloatingIcon(FrameLayout layout) {
              TaskRunner.execute(new FloatingIconRunnable(this, layout));
       }

       /**
        * Creates the floating icon invisible, then places it once layout has run, using the last
        * saved position or a default. Drag positions are saved through RecommendManager, so the
        * next creation reads them back.
        */
       protected void addFloatingView(FrameLayout layout) {
              Analytics.getInstance().track("recommend_jump", "floating_icon_show", getPositionSource(mainFloatingPosition), false);
              int padding = DisplayUtil.dp(this, 10.0F);
              floatingView = new FloatingView(getActivityContext());
              FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
              layoutParams.topMargin = DisplayUtil.dp(this, 45.0F);
              if (AppConstants.isRtl()) {
                     layoutParams.gravity = Gravity.END;
              }
              // The view stays invisible until the posted runnable has measured sizes and applied
              // the translation, so it is not seen at its untranslated spot.
              floatingView.setVisibility(View.INVISIBLE);
              floatingView.setLayoutParams(layoutParams);
              floatingView.setFloatBitmapFile(RecommendManager.getIconFile(mainFloatingPosition));
              floatingView.setPadding(padding, padding, padding, padding);
              layout.addView(floatingView);
              floatingView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            Analytics.getInstance().track("recommend_jump", "floating_icon_click", getPositionSource(mainFloatingPosition), false);
                            openPosition(mainFloatingPosition);
                     }
              });
              floatingView.setOnMoveListener(new FloatingView.OnMoveListener() {
                     @Override
                     public void onMove(float x, float y) {
                            RecommendManager.setFloatLastX(x);
                            RecommendManager.setFloatLastY(y);
                     }
              });

              // On tablets, a rotation since the last placement resets the saved position to
              // Integer.MAX_VALUE, the marker that the runnable below replaces with a default
              // position.
              if (DeviceUtil.isTablet(this)) {
                     boolean isLastScreenLandscape = RecommendManager.isLastScreenLand();
                     boolean isLandscape = DeviceUtil.isLandscape(this);
                     if (isLastScreenLandscape != isLandscape) {
                            RecommendManager.setFloatLastX(Integer.MAX_VALUE);
                            RecommendManager.setFloatLastY(Integer.MAX_VALUE);
                     }
                     RecommendManager.setLastScreenLand(isLandscape);
              }

              // Posted so the layout and the view have been measured before the default position
              // is computed.
              floatingView.post(new Runnable() {
                     @Override
                     public void run() {
                            float floatX = RecommendManager.getFloatLastX();
                            // Both directions default to the end side. An RTL layout anchors the
                            // view at END and uses 0; an LTR layout shifts it from the left by the
                            // layout width minus the view width.
                            if (AppConstants.isRtl()) {
                                   if (floatX == Integer.MAX_VALUE) {
                                          floatX = 0;
                                   }
                            } else {
                                   if (floatX == Integer.MAX_VALUE) {
                                          floatX = layout.getMeasuredWidth() - floatingView.getMeasuredWidth();
                                   }
                            }

                            float floatY = RecommendManager.getFloatLastY();
                            if (floatY == Integer.MAX_VALUE) {
                                   // The default vertical offset is half the layout height minus
                                   // twice the top margin. For example, a 2000 px layout with a
                                   // 45dp margin of 135 px gives 1000 - 270 = 730.
                                   floatY = (float) (layout.getMeasuredHeight() / 2.0 - layoutParams.topMargin * 2);
                            }

                            floatingView.setTranslationX(floatX);
                            floatingView.setTranslationY(floatY);
                            floatingView.setVisibility(View.VISIBLE);
                     }
              });
       }

       /**
        * Does nothing for non-VIP users. For VIP users, it hides the title icon and the floating
        * icon whose items are enabled, meaning not flagged vipShow.
        */
       protected void hideFloatingEntries() {
              if (!PurchaseManager.getInstance().isVip()) {
                     return;
              }
              if (isPositionEnabled(titleBarPosition)) {
                     if (titleBarIcon != null) {
                            titleBarIcon.setVisibility(View.GONE);
                     }
              }

              if (isPositionEnabled(mainFloatingPosition)) {
                     if (floatingView != null) {
                            floatingView.setVisibility(View.INVISIBLE);
                     }
              }
       }

       protected void refreshRemoteConfig() {
              ConfigHelper.requestServiceConfig();
       }

       /**
        * The dialog is only used when the network is available, the user is not VIP, the tip has
        * not been acknowledged, the feature flag is not disabled, the device is not detected as a
        * simulator and a frame config is set. It returns true whenever those conditions hold, even
        * if the dialog was already showing.
        */
       protected boolean showGmsDialog() {
              boolean gmsFrame = false;
              if (NetworkUtil.isNetworkAvailable()
                      && !PurchaseManager.getInstance().isVip()
                      && !AppSettings.isShowDownGmsTips()
                      && !FeatureFlags.isDisabled()
                      && !DeviceEnvCheck.isSimulator()
                      && !TextUtils.isEmpty(AppSettings.getGoogleFrameConfig())
              ) {
                     gmsFrame = true;
              }

              if (gmsFrame) {
                     if (gmsDialog == null) {
                            gmsDialog = new GmsDialog(this);
                            gmsDialog.setListener(new GmsDialog.GmsDialogListener() {
                                   @Override
                                   public void onContinue() {
                                          // Continuing records the tip as shown, so later calls
                                          // return false, then refreshes the permission banner and
                                          // builds the main content.
                                          gmsDialog.dismiss();
                                          mainCoordinator.updatePermissionBanner();
                                          AppSettings.setShowDownGmsTips(true);
                                          Analytics.getInstance().track("down_gms_dialog", "click_continue", false);
                                          initMainContent();
                                   }

                                   @Override
                                   public void onExit() {
                                          // Exiting closes the dialog and finishes the activity.
                                          Analytics.getInstance().track("down_gms_dialog", "click_exit", false);
                                          gmsDialog.dismiss();
                                          finish();
                                   }
                            });
                     }
                     if (!gmsDialog.isShowing()) {
                            gmsDialog.show();
                     }
                     return true;
              }
              return false;
       }
}
