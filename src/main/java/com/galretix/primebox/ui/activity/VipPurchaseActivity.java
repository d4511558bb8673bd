/*
 * Runs the VIP purchase screen: it shows VIP status, lists purchasable products with prices
 * fetched from the in-app purchase SDK, starts purchases, and offers a redeem-code flow that
 * requires sign-in. The IAP path runs onCreate → initIap. A successful bind starts
 * queryOwnedPurchases, whose answer reaches purchaseListener. That listener either shows the owned
 * state or calls queryProducts, which builds the item list and then fills in prices through
 * updateProductPrices. Tapping an item calls purchaseProduct. Shared state includes the single
 * loadingDialog, which all async steps open and close. It also includes lastResultCode, which
 * carries an init failure code so a later successful login can repeat the owned-purchases query.
 */
package com.galretix.primebox.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.gspace.framework.util.DisplayUtil;
import com.gspace.framework.util.NetworkUtil;
import com.gspace.framework.util.log.Logger;
import com.gspace.framework.util.function.Function;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.galretix.primebox.account.ActivityTracker;
import com.galretix.primebox.account.LoginManager;
import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.data.network.data.VipProductResponse;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.util.PermissionUtils;
import com.galretix.primebox.ui.dialog.LoadingDialog;
import com.galretix.primebox.ui.dialog.RedeemCodeDialog;
import com.galretix.primebox.ui.widget.ProductItemView;
import com.galretix.primebox.util.DateUtils;
import com.galretix.primebox.util.DeviceUtil;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.util.ToastUtil;
import com.galretix.primebox.util.inject.InjectUtil;
import com.galretix.primebox.util.inject.InjectView;
import com.galretix.primebox.vip.IapCallbacks;
import com.galretix.primebox.vip.PurchaseManager;
import com.galretix.primebox.vip.VipProductStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * VIP购买页
 *
 */
public class VipPurchaseActivity extends BaseActivity implements View.OnClickListener{
    /**
     * These view fields are filled by InjectUtil.inject in onCreate from the ids in the
     * annotations, so they stay null until that call and no view code may run before it.
     */
    @InjectView(R.id.toolbar_nav_button)
    ImageButton navButton;
    @InjectView(R.id.toolbar_redeem_code)
    TextView redeemCodeButton;
    @InjectView(R.id.product_list)
    private LinearLayout productList;
    @InjectView(R.id.label_pay_title)
    TextView payTitle;
    @InjectView(R.id.tv_expired_time)
    TextView expiredTimeText;
    @InjectView(R.id.Ll_vip_icon)
    LinearLayout vipIconLayout;
    @InjectView(R.id.remove_ad_tips)
    TextView removeAdTips;

    private boolean pendingRefresh = true;
    private ProductItemView selectedItem;
    /**
     * Created once by registerPurchaseListener and kept, so onDestroy removes the very instance
     * that was added to PurchaseManager.
     */
    private IapCallbacks.OwnedPurchasesListener purchaseListener;
    /**
     * Holds the last error code from IAP init; startLogin's success callback re-queries owned
     * purchases when it equals 60000, then resets it to 0.
     */
    private int lastResultCode;

    /**
     * 兑换码
     */
    private RedeemCodeDialog redeemDialog;

    /**
     * 加载框
     */
    private LoadingDialog loadingDialog;

    /** 状态栏使用VIP主题色 */
    @Override
    protected void applyStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor( PermissionUtils.getStatusBarHelper().getColor(this, R.color.colorPrimaryDarkVip));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 50001 is the request code startLogin uses to launch the sign-in intent, so that result
        // goes to ActivityTracker; every other result, including purchase screens, goes to
        // PurchaseManager.
        if (requestCode == 50001) {
            ActivityTracker.getInstance().handleActivityResult(this, requestCode, resultCode, data);
        } else {
            PurchaseManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves both toolbar buttons and the product items; items are recognised by
        // the String product-id tag set in buildProductList.
        if (v.getId() == R.id.toolbar_nav_button) {
            finish();
        } else if (v.getId() == R.id.toolbar_redeem_code) { //兑换码入口
            // Redeeming needs a signed-in user; when signed out only the login flow starts, and
            // the user must tap again after it succeeds.
            if (ActivityTracker.getInstance().isLoggedIn()) {
                onRedeemCodeClicked();
            } else {
                startLogin();
            }
        } else if (v.getTag() != null) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                // The tag is checked against the current product id list, so an id not in that
                // list shows an error toast instead of starting a purchase.
                if (VipProductStore.getVipProductIds().contains(tag)) {
                    String vipProductId = (String) tag;
                    purchaseProduct(vipProductId);
                    trackProductClick(vipProductId);//支付相关埋点
                } else {
                    Logger.d("hwpay", "产品id不合法");
                    Toast.makeText(this,getString(R.string.message_product_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void refreshUi() {
        // After the base refresh, re-applies the selected state of the item preselected in
        // buildProductList.
        super.refreshUi();
        if (selectedItem != null) {
            selectedItem.select();
        }
    }

    /**
     * 显示兑换码输入框
     */
    private void showRedeemDialog() {
        // The dialog and its callback are built once and reused on later taps; the callback reads
        // the redeemDialog field, so it always acts on this same instance.
        if (redeemDialog == null) {
            redeemDialog = new RedeemCodeDialog(this);
            redeemDialog.setCallback(new RedeemCodeDialog.RedeemCodeCallback() {
                @Override
                public void onSubmit(String code) {
                    // Dialog callbacks can arrive after the activity has finished, so they return
                    // without touching the dialog.
                    if (isFinishedState()){
                        return;
                    }
                    // While a request is loading, submit closes the dialog instead of sending a
                    // second code; a null or empty code does nothing.
                    if (redeemDialog.isLoading()) {
                        redeemDialog.dismiss();
                    } else if (isNonEmpty(code)) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            // Clears any earlier error text before the new request is sent.
                            redeemDialog.showMessage("");
                            exchangeRedeemCode(code);
                        } else {
                            redeemDialog.showMessage(getString(R.string.network_send_error));
                        }
                    }
                }

                @Override
                public void onClose() {
                    if (isFinishedState()){
                        return;
                    }
                    redeemDialog.dismiss();
                }
            });
        }
        redeemDialog.show();
    }

    private void initIap() {
        // On a successful bind, loading is shown and the owned-purchases query starts; its result
        // arrives in purchaseListener, not here.
        PurchaseManager.getInstance().init(this, true, true, new IapCallbacks.PurchaseListener<Status>() {
            @Override
            public void onResult(Status bindResult) {
                showLoading(getString(R.string.loading));
                pendingRefresh = true;
                queryOwnedPurchases();
            }

            @Override
            public void onError(int returnCode, Exception e) {
                // The code is stored so a later successful login can retry (see startLogin). 60054
                // shows the not-supported toast, other non-zero codes are only logged, and in
                // every case the views are redrawn from the current VIP state.
                lastResultCode = returnCode;
                if (returnCode == 60054) {
                    Logger.d("hwpay", "this is area is not support iap");
                    ToastUtil.show(getString(R.string.message_not_support_iap));
                } else if (returnCode != 0) {
                    Logger.d("hwpay", "user cancel install or update hms core");
                }
                refreshVipViews();
            }
        });
    }

    private void registerPurchaseListener() {
        // Built lazily, so repeated calls pass the same listener object to
        // addOwnedPurchasesListener.
        if (purchaseListener == null) {
            purchaseListener = new IapCallbacks.OwnedPurchasesListener() {
                @Override
                public void onResult(int returnCode, OwnedPurchasesResult result) {
                    // 已经是VIP,不需要查询商品列表了
                    if (PurchaseManager.getInstance().isVipOwned()) {
                        // Success and error are handled alike: an owned VIP needs no product list,
                        // so loading ends here; otherwise queryProducts builds the list and leaves
                        // loading up until prices arrive.
                        dismissLoading();
                        refreshVipViews();
                    } else {
                        queryProducts();
                    }
                }

                @Override
                public void onError(int returnCode) {
                    if (PurchaseManager.getInstance().isVipOwned()) {
                        dismissLoading();
                        refreshVipViews();
                    } else {
                        queryProducts();
                    }
                }
            };
        }
        PurchaseManager.getInstance().addOwnedPurchasesListener(purchaseListener);
    }

    /**
     * 不支持多次兑换且已兑换过时只提示,否则显示兑换码输入框
     */
    private void onRedeemCodeClicked() {
        // The dialog opens when multiple redemptions are allowed or the user has not redeemed yet.
        // For example, multi-redeem off and already redeemed gives only the toast.
        if (AppSettings.isSupportMultiRedeem() || !ActivityTracker.getInstance().getUser().hasRedeemedCode()) {
            showRedeemDialog();
        } else {
            ToastUtil.show(getString(R.string.you_have_redeemed));
        }
    }

    private void dismissLoading() {
        // Dialog.dismiss can throw when the dialog's window is no longer attached; the exception
        // is printed and ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void queryProducts() {
        // Items are rebuilt as disabled placeholders before the SDK query, so the list is visible
        // even if the price query fails. With no configured ids, loading ends and no query is
        // sent.
        buildProductList();

        List<String> productIds = VipProductStore.getVipProductIds();
        if (productIds.isEmpty()) {
            Logger.d("hwpay","服务器配置的商品id为空!!!");
            dismissLoading();
            return;
        }
        PurchaseManager.getInstance().queryProducts(this, productIds, new IapCallbacks.PurchaseListener<List<ProductInfo>>() {
            @Override
            public void onResult(List<ProductInfo> result) {
                // updateProductPrices also dismisses the loading dialog.
                updateProductPrices(result);
            }

            @Override
            public void onError(int returnCode, Exception e) {
                // On failure the items stay disabled with "--" as price.
                pendingRefresh = true;
                dismissLoading();
            }
        });
    }


    private void queryOwnedPurchases() {
        // Returns nothing; the result is delivered to listeners added via
        // addOwnedPurchasesListener, i.e. purchaseListener.
        PurchaseManager.getInstance().queryOwnedPurchases(this);
    }

    //显示兑换码按钮
    private void updateRedeemVisibility() {
        // Runs only from onCreate; refreshVipViews later sets the same button again according to
        // VIP state.
        if (AppSettings.isRedeemCodeShow()) {
            redeemCodeButton.setVisibility(View.VISIBLE);
        } else {
            redeemCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 根据VIP状态刷新标题、商品列表、兑换码按钮和失效时间
     * 1.已购VIP或合作方会员:显示对应标题,隐藏列表、兑换码按钮和失效时间
     * 2.非VIP:显示"VIP特权"和列表,有VIP失效时间时显示失效时间
     */
    private void refreshVipViews() {
        // Called from async callbacks, so it stops once the activity is destroyed rather than
        // touching dead views.
        if (isDestroyed()){
            return;
        }
        // The ad tip follows isVip, while the branches below use isVipOwned and the partner flag.
        removeAdTips.setVisibility(PurchaseManager.getInstance().isVip() ? View.GONE : View.VISIBLE);
        // The branch order gives an owned purchase priority over partner status, and partner
        // status priority over the product list.
        if (PurchaseManager.getInstance().isVipOwned()) {
            //已购VIP:不显示失效时间
            payTitle.setText(getString(R.string.got_all_vip_privileges));
            productList.setVisibility(View.GONE);
            redeemCodeButton.setVisibility(View.GONE);
            expiredTimeText.setVisibility(View.GONE);
            setVipIconTopMargin(true);
        } else if (AppSettings.isPartner(false)){
            payTitle.setText(getString(R.string.got_partner_vip_privileges));
            //hide product list
            productList.setVisibility(View.GONE);
            redeemCodeButton.setVisibility(View.GONE);
            expiredTimeText.setVisibility(View.GONE);
            setVipIconTopMargin(true);
        } else {
            //非Vip:显示商品列表
            payTitle.setText(getString(R.string.vip_privilege));
            productList.setVisibility(View.VISIBLE);
            if (AppSettings.isRedeemCodeShow()) {
                redeemCodeButton.setVisibility(View.VISIBLE);
            } else {
                redeemCodeButton.setVisibility(View.GONE);
            }
            // The expiry text is hidden first and shown again only when the user has a VIP expiry
            // time.
            expiredTimeText.setVisibility(View.GONE);
            setVipIconTopMargin(false);
            if (ActivityTracker.getInstance().hasVipExpireTime() && !AppSettings.isPartner(false)) {
                expiredTimeText.setVisibility(View.VISIBLE);
                long expiredTime = ActivityTracker.getInstance().getUser().getVipEndTime();
                String shownExpiredTime = DateUtils.formatDate(expiredTime);
                // The expired_on resource is a format string that receives the date from
                // DateUtils.formatDate.
                final String expiredOn = String.format(getString(R.string.expired_on), shownExpiredTime);
                expiredTimeText.setText(expiredOn);
            }
        }
    }

    private void buildProductList() {
        if (isDestroyed()){
            return;
        }
        // Sets the title and list visibility for the current state before the items are added.
        refreshVipViews();
        // Clearing first keeps repeated calls from stacking duplicate items.
        productList.removeAllViews();
        VipProductResponse.ProductEntity buyProductEntity = VipProductStore.getProductEntity();
        String defaultProduct = null;
        // defaultProduct is a key that productIdMap turns into a product id. Only the item whose
        // tag equals that id is preselected.
        if (buyProductEntity != null && !TextUtils.isEmpty(buyProductEntity.defaultProduct)){
            defaultProduct = PurchaseManager.productIdMap.get(buyProductEntity.defaultProduct);
        }
        List<String> productIds =  VipProductStore.getVipProductIds();
        for (String productId : productIds) {
            ProductItemView item = new ProductItemView(this);
            // Items start disabled with a "--" price; updateProductPrices enables only those the
            // SDK returned.
            item.setEnabled(false);
            item.setTag(productId);
            // The display name is set only when the resource map gives a positive id; otherwise
            // the view keeps its own default name.
            Integer resId = PurchaseManager.productNameResIds.get(productId);
            if (resId > 0){
                item.setName(getString(resId));
            }
            item.setPrice("--");
            item.setOnClickListener(this);
            LinearLayout.LayoutParams props = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10 dp gap is converted to pixels by DisplayUtil.dp before it is used as the
            // margin.
            props.topMargin = DisplayUtil.dp(this,10);
            // When the default key is absent or unmapped, defaultProduct stays null and
            // TextUtils.equals is false for every non-null id, so no item is preselected.
            if (TextUtils.equals(defaultProduct,productId)) {
                item.select();
                selectedItem = item;
            }
            productList.addView(item, props);
        }
    }

    private void startLogin() {
        // Without a network connection only a toast is shown, and no loading dialog or login is
        // started.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(getString(R.string.network_send_error));
            return;
        }
        showLoading("");
        ActivityTracker.getInstance().login(new LoginManager.LoginCallback() {
            @Override
            public void onFailure(Exception exception, Intent signInIntent) {
                if (isFinishedState()){
                    return;
                }
                dismissLoading();
                // An ApiException that comes with a sign-in intent opens the sign-in UI under
                // request code 50001, and its result returns through onActivityResult. Other
                // failures toast and report the exception message, or "-1" when there is no
                // exception.
                if (exception instanceof ApiException &&
                        signInIntent != null) {
                    startActivityForResult(signInIntent, 50001);
                    return;
                }
                ToastUtil.show(getString(R.string.login_failed));
                String eventValue = exception != null ? exception.getLocalizedMessage() : "-1";
                Analytics.getInstance().track("login", "login_failed", eventValue, false);
            }

            @Override
            public void onSuccess() {
                if (isFinishedState()){
                    return;
                }
                ToastUtil.show(getString(R.string.login_suc));
                refreshVipViews();
                dismissLoading();
                Analytics.getInstance().track("login",
                        "login_success_from_vip", ActivityTracker.getInstance().getUser().getUid(), false);
                // If IAP init had failed with 60000, the owned-purchases query is run again now
                // that login succeeded. Resetting to 0 below makes this retry happen once.
                if (lastResultCode == 60000) {
                    showLoading(getString(R.string.loading));
                    pendingRefresh = true;
                    queryOwnedPurchases();
                }
                lastResultCode = 0;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DeviceUtil is initialised before isTablet is asked; phones are locked to portrait,
        // tablets may rotate.
        DeviceUtil.init(this);
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.vip_center_layout);
        // Injection must follow setContentView because the views are looked up in that layout.
        InjectUtil.inject(this);

        navButton.setOnClickListener(this);
        redeemCodeButton.setOnClickListener(this);
        updateRedeemVisibility();

        // IAP binding starts first and the owned-purchases listener is registered right after; the
        // query itself is only issued from initIap's success callback.
        initIap();
        registerPurchaseListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance, so the PurchaseManager singleton no longer holds or
        // calls into this destroyed activity.
        PurchaseManager.getInstance().removeOwnedPurchasesListener(purchaseListener);
    }

    private void showLoading(String message) {
        // An already showing dialog only gets the new message, so overlapping showLoading calls
        // share one dialog that a single dismissLoading closes.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            // The back key may cancel loading, but a touch outside the dialog may not.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * 兑换码兑换VIP，回调中先判断activity是否已结束
     */
    private void exchangeRedeemCode(final String code) {
        showLoading("");
        ActivityTracker.getInstance().exchangeCode(code, new Function<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject response) {
                if (isFinishedState()){
                    return null;
                }
                dismissLoading();
                // With a null response, errno stays -1 and msg stays empty, so the error branch
                // below logs and shows -1.
                int errno = -1;
                String msg = "";
                if (response != null) {
                    errno = response.optInt("errno");
                    msg = response.optString("msg");
                    // Success needs errno 0 and a non-null data object; errno 0 without data falls
                    // through to the error path and shows error 0.
                    if (errno == 0) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            Logger.d("HuaweiAccount", "exchange code vip server response:" + data.toString());
                            final int code_day_len = data.optInt("code_day_len");
                            boolean needProcessSkus = true;
                            // VIP flag, end time and server time come from the response; absent
                            // fields become false or 0 through the opt getters, and
                            // needProcessSkus is always true on this path.
                            ActivityTracker.getInstance().updateVipInfo(data.optBoolean("is_vip"),
                                    needProcessSkus,
                                    data.optLong("vip_end_time"),
                                    data.optLong("system_time")
                            );
                            // The success view receives the day count from the response, or 0 when
                            // the server omitted it.
                            redeemDialog.showSuccess(code_day_len);
                            refreshVipViews();
                            Analytics.getInstance().track("CDK", "success", code, false);
                            return null;
                        }
                    }
                }
                Logger.e("HuaweiAccount","兑换vip服务端返回错误码："+errno+" msg="+msg);
                redeemDialog.showErrorCode(errno);
                return null;
            }
        });
    }

    private void trackProductClick(String productId) {
        String productType = null;

        // Each known SKU maps to its click event name; an id matching none leaves productType
        // null, and no event is sent.
        if (TextUtils.equals(productId, PurchaseManager.ProductSku.ALL_LIFE.getProductId())) {
            productType = "click_permanent";
        } else if (TextUtils.equals(productId, PurchaseManager.ProductSku.ONE_MONTH.getProductId())) {
            productType = "click_month";
        } else if (TextUtils.equals(productId,PurchaseManager.ProductSku.THREE_MONTH.getProductId())) {
            productType = "click_quarter";
        } else if (TextUtils.equals(productId,PurchaseManager.ProductSku.SIX_MONTH.getProductId())) {
            productType = "click_Semi-annual";
        } else if (TextUtils.equals(productId, PurchaseManager.ProductSku.ONE_YEAR.getProductId())) {
            productType = "click_year";
        }
        if (!TextUtils.isEmpty(productType)) {
            Analytics.getInstance().track("VIP", productType, false);
        }
    }

    private void purchaseProduct(final String productId) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        showLoading(getString(R.string.loading));
        PurchaseManager.getInstance().purchase(this, productId, new IapCallbacks.PurchaseListener<IapCallbacks.PayResult<PurchaseResultInfo>>() {
            @Override
            public void onResult(IapCallbacks.PayResult<PurchaseResultInfo> payResult) {
                // A returned code of 0 records a success event when the product has a key, 60000
                // shows the cancel toast, 60051 shows the already-owned toast, and anything else
                // shows failure. Each case closes loading and redraws the views.
                int returnCode = payResult.code;
                if (returnCode == 0) {
                    //支付统计
                    final String albumKey = PurchaseManager.getProductKey(productId);
                    if (!TextUtils.isEmpty(albumKey)) {
                        Analytics.getInstance().track("VIP", "purchase_succeeded", new String[]{albumKey, "page"}, false);
                    }
                    ToastUtil.show(getString(R.string.message_buy_success));
                } else if (returnCode == 60000) {
                    ToastUtil.show(getString(R.string.message_buy_cancel));
                } else if (returnCode == 60051) {
                    ToastUtil.show(getString(R.string.message_buy_owned));
                } else {
                    ToastUtil.show(getString(R.string.message_buy_failed));
                }
                dismissLoading();
                refreshVipViews();
            }

            @Override
            public void onError(int returnCode, Exception e) {
                // On an SDK error only the failure toast is shown and loading closed; the views
                // are not redrawn.
                ToastUtil.show(getString(R.string.message_buy_failed));
                dismissLoading();
            }
        });
    }

    private void updateProductPrices(List<ProductInfo> products) {
        dismissLoading();
        if (products == null || products.isEmpty()) {
            return;
        }
        // Indexing by product id lets each list item find its price in one lookup; with duplicate
        // ids the later entry wins.
        Map<String, ProductInfo> uiProductMap = new HashMap<>();
        for (ProductInfo info : products) {
            uiProductMap.put(info.getProductId(), info);
        }

        for (int i = 0; i < productList.getChildCount(); i++) {
            // Every child is added by buildProductList as a ProductItemView whose tag is its
            // product id.
            ProductItemView view = (ProductItemView) productList.getChildAt(i);
            String productId = (String) view.getTag();
            ProductInfo productInfo = uiProductMap.get(productId);
            // Items whose id the SDK did not return stay disabled and keep the "--" price.
            if (productInfo != null) {
                view.setEnabled(true);
                view.setPrice(productInfo.getPrice());
            }
        }
    }

    /**
     * 动态修改“VIP”图标的坐标位置
     */
    private void setVipIconTopMargin(boolean isVipOwned){
        vipIconLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vipIconLayout.getLayoutParams();
        if (isVipOwned){
            // Owned or partner state pushes the icon down by a fifth of the window height, e.g.
            // 2000 px gives a 400 px margin; before the first layout the height is 0, so the
            // margin is 0.
            layoutParams.topMargin = getWindow().getDecorView().getHeight()/5;
        }else {
            layoutParams.topMargin = 0;
        }
        vipIconLayout.setLayoutParams(layoutParams);
    }

    public static void start(Context context, boolean newTask) {
        // When billing is unavailable the call silently does nothing and the screen never opens.
        if (!PurchaseManager.isBillingAvailable()){
            return;
        }
        Intent starter = new Intent(context, VipPurchaseActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-Activity context.
        if (newTask) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * True for any non-null, non-empty string; a code made only of spaces counts as non-empty.
     */
    private boolean isNonEmpty(String str) {
        return (!TextUtils.isEmpty(str));
    }
}
