/*
 * Wraps the Huawei in-app purchase client for the VIP products. A static table maps backend keys
 * to store product ids, and one shared instance runs the store's asynchronous tasks: environment
 * checks, product queries, owned-purchase queries and purchases. init and purchase may start a
 * store screen and park their listener in a pending field; the hosting activity must pass its
 * onActivityResult to handleActivityResult, which takes the listener out and answers it.
 * Owned-purchase answers set vipOwned, and refreshVipState combines it with the account's VIP time
 * into VipProductStore, which isVip reads.
 */
package com.galretix.primebox.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galretix.primebox.R;
import com.galretix.primebox.account.ActivityTracker;
import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The VIP products and the user's VIP state: in-app purchases through the Huawei store (products,
 * owned purchases, purchase), and VIP is an owned VIP product or the account's VIP time.
 */
public class PurchaseManager {
    /** Each product: the key the backend configures it by, and its id in the store. */
    public enum ProductSku {
        /**
         * Each constant pairs a backend key with a store id. The static block builds productIdMap
         * from every constant, but a name resource is added there only by hand, so a new constant
         * also needs its own productNameResIds line.
         */
        ONE_MONTH("one_month", "primebox.vip.one_month"),
        THREE_MONTH("three_month", "primebox.vip.three_month"),
        SIX_MONTH("six_month", "primebox.vip.six_month"),
        ONE_YEAR("one_year", "primebox.vip.one_year"),
        ALL_LIFE("all_life", "primebox.vip.all_life");

        private final String key;
        private final String productId;

        ProductSku(String key, String productId) {
            this.key = key;
            this.productId = productId;
        }

        public String getKey() {
            return key;
        }

        public String getProductId() {
            return productId;
        }
    }

    /** Product key, as the backend configures it, to the store's product id. */
    public static final Map<String, String> productIdMap = new HashMap<>();

    /** Store product id to the string resource of its name. */
    public static final Map<String, Integer> productNameResIds = new HashMap<>();

    static {
        // Filled once at class load. getProductKey searches this map by value, and hasVipProduct
        // and handleActivityResult treat any id among its values as a VIP product.
        for (ProductSku sku : ProductSku.values()) {
            productIdMap.put(sku.getKey(), sku.getProductId());
        }
        productNameResIds.put(ProductSku.ONE_MONTH.getProductId(), R.string.vip_product_one_month);
        productNameResIds.put(ProductSku.THREE_MONTH.getProductId(), R.string.vip_product_three_month);
        productNameResIds.put(ProductSku.SIX_MONTH.getProductId(), R.string.vip_product_six_month);
        productNameResIds.put(ProductSku.ONE_YEAR.getProductId(), R.string.vip_product_one_year);
        productNameResIds.put(ProductSku.ALL_LIFE.getProductId(), R.string.vip_product_all_life);
    }

    /** Request code of the store's sign-in screen that an init may start. */
    private static final int REQUEST_ENV_READY = 2101;
    /** Request code of the store's purchase screen. */
    private static final int REQUEST_PURCHASE = 2102;
    /**
     * Return codes compared with the store's answers: 0 is a completed order, and the other two
     * choose the follow-up in handleActivityResult and init.
     */
    private static final int ORDER_STATE_SUCCESS = 0;
    private static final int ORDER_PRODUCT_OWNED = 60051;
    private static final int ORDER_HWID_NOT_LOGIN = 60050;

    /**
     * Eager singleton. All pending fields and vipOwned live on this one instance, so only one init
     * and one purchase can wait for a screen result at a time; a second call replaces the first
     * one's listener.
     */
    private static final PurchaseManager INSTANCE = new PurchaseManager();

    /**
     * Guarded by its own monitor; notifications iterate a copy, so a listener may remove itself
     * while it is being called.
     */
    private final List<IapCallbacks.OwnedPurchasesListener> ownedListeners = new ArrayList<>();
    /**
     * Set only while a store screen is open, and cleared before the listener is called, so a
     * repeated result cannot answer it twice.
     */
    private IapCallbacks.PurchaseListener<Status> pendingInit;
    private IapCallbacks.PurchaseListener<IapCallbacks.PayResult<PurchaseResultInfo>> pendingPurchase;
    private String pendingProductId;
    /**
     * Written from store task callbacks and read by isVipOwned and refreshVipState; volatile makes
     * the latest write visible to any reading thread.
     */
    private volatile boolean vipOwned;

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    /** The product key that the backend configures for a store product id, or null. */
    public static String getProductKey(String productId) {
        // Linear search by value: "primebox.vip.one_year" gives "one_year", and an id not in the
        // map gives null.
        for (Map.Entry<String, String> entry : productIdMap.entrySet()) {
            if (entry.getValue().equals(productId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** In-app purchases need HMS Core on the device. */
    public static boolean isBillingAvailable() {
        // Zero is the availability check's success code; any other answer counts as unavailable.
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(AppContextHolder.getContext()) == 0;
    }

    /** Refreshes the VIP state from the store's owned purchases. */
    public static void init(Context context) {
        // Without HMS Core the query is skipped and vipOwned keeps its current value.
        if (isBillingAvailable()) {
            getInstance().queryOwnedPurchases(context);
        }
    }

    public boolean isVip() {
        // Reads the combined flag that refreshVipState stores, not vipOwned alone, so account VIP
        // time counts as well.
        return VipProductStore.isUserVip();
    }

    /** Whether the store's last answer holds a VIP product bought by this user. */
    public boolean isVipOwned() {
        return vipOwned;
    }

    /**
     * Checks that the store can be used. A failure that the user can resolve (signing in to the
     * store, installing or updating HMS Core) starts its screen when asked to; its result comes
     * back through handleActivityResult.
     */
    public void init(final Activity activity, final boolean resolveSignIn, final boolean resolveUpdate,
                     final IapCallbacks.PurchaseListener<Status> listener) {
        Iap.getIapClient(activity).isEnvReady().addOnSuccessListener(new OnSuccessListener<Status>() {
            @Override
            public void onSuccess(Status result) {
                listener.onResult(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    Status status = ((ApiException) e).getStatus();
                    // A not-signed-in failure is resolved only when resolveSignIn is set; every
                    // other code depends on resolveUpdate.
                    boolean resolve = status.getStatusCode() == ORDER_HWID_NOT_LOGIN ? resolveSignIn : resolveUpdate;
                    if (resolve && status.hasResolution()) {
                        try {
                            // The listener is parked before the screen starts, so that
                            // handleActivityResult can find it. If starting throws, the listener
                            // is cleared and the error falls through to onError below.
                            pendingInit = listener;
                            status.startResolutionForResult(activity, REQUEST_ENV_READY);
                            return;
                        } catch (Exception ex) {
                            pendingInit = null;
                            Logger.e("hwpay", "start resolution failed: " + ex);
                        }
                    }
                    // Reached when no resolution is wanted or possible, or when starting one
                    // threw; the listener gets the store's status code.
                    listener.onError(status.getStatusCode(), e);
                } else {
                    // A failure that is not an ApiException carries no status code, and -1 marks
                    // it throughout this class.
                    listener.onError(-1, e);
                }
            }
        });
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        IapClient client = Iap.getIapClient(activity);
        // Each branch also needs its pending listener, so a result for a request this instance did
        // not start, or a second delivery, is ignored.
        if (requestCode == REQUEST_ENV_READY && pendingInit != null) {
            IapCallbacks.PurchaseListener<Status> listener = pendingInit;
            pendingInit = null;
            // 0 means the environment is now ready, and the caller gets Status.SUCCESS just as
            // after a direct success.
            int returnCode = client.parseRespCodeFromIntent(data);
            if (returnCode == 0) {
                listener.onResult(Status.SUCCESS);
            } else {
                listener.onError(returnCode, null);
            }
        } else if (requestCode == REQUEST_PURCHASE && pendingPurchase != null) {
            IapCallbacks.PurchaseListener<IapCallbacks.PayResult<PurchaseResultInfo>> listener = pendingPurchase;
            pendingPurchase = null;
            PurchaseResultInfo info = client.parsePurchaseResultInfoFromIntent(data);
            // A completed order for one of the VIP products marks VIP as owned at once, without
            // waiting for a new owned-purchase query.
            if (info.getReturnCode() == ORDER_STATE_SUCCESS && productIdMap.containsValue(pendingProductId)) {
                vipOwned = true;
                refreshVipState();
            } else if (info.getReturnCode() == ORDER_PRODUCT_OWNED) {
                queryOwnedPurchases(activity);
            }
            // The listener gets every outcome here as a PayResult carrying the store's return
            // code, including cancellations and failures, so callers must check that code.
            listener.onResult(new IapCallbacks.PayResult<>(info.getReturnCode(), info));
        }
    }

    public void addOwnedPurchasesListener(IapCallbacks.OwnedPurchasesListener listener) {
        synchronized (ownedListeners) {
            // Adding the same listener twice keeps one entry, so it is notified only once.
            if (!ownedListeners.contains(listener)) {
                ownedListeners.add(listener);
            }
        }
    }

    public void removeOwnedPurchasesListener(IapCallbacks.OwnedPurchasesListener listener) {
        synchronized (ownedListeners) {
            ownedListeners.remove(listener);
        }
    }

    /** Asks the store for the owned purchases, updates the VIP state and tells the listeners. */
    public void queryOwnedPurchases(Context context) {
        Iap.getIapClient(context).obtainOwnedPurchases().addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(final OwnedPurchasesResult result) {
                // Recomputed from the whole owned list, so a VIP product that is no longer listed
                // clears vipOwned. The state is refreshed before the listeners are posted, so a
                // listener that reads isVip sees the new value.
                vipOwned = hasVipProduct(result.getInAppPurchaseDataList());
                refreshVipState();
                // Each listener is posted to the UI thread separately from a snapshot taken now; a
                // listener added after this point misses this answer.
                for (final IapCallbacks.OwnedPurchasesListener listener : copyListeners()) {
                    TaskRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(0, result);
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On failure vipOwned and the VIP state stay as they were; the listeners get only
                // the code.
                final int returnCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
                for (final IapCallbacks.OwnedPurchasesListener listener : copyListeners()) {
                    TaskRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(returnCode);
                        }
                    });
                }
            }
        });
    }

    /** Asks the store for these products with their prices. */
    public void queryProducts(Context context, List<String> productIds,
                              final IapCallbacks.PurchaseListener<List<ProductInfo>> listener) {
        Iap.getIapClient(context).obtainProductInfo(productIds).addOnSuccessListener(new OnSuccessListener<List<ProductInfo>>() {
            @Override
            public void onSuccess(List<ProductInfo> result) {
                listener.onResult(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // As in init, -1 marks a failure that is not an ApiException.
                listener.onError(e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1, e);
            }
        });
    }

    /**
     * Buys the product through the store's purchase screen. The result comes back through
     * handleActivityResult; a refusal before the screen (e.g. 60051, already owned) is given as
     * that return code.
     */
    public void purchase(final Activity activity, final String productId,
                         final IapCallbacks.PurchaseListener<IapCallbacks.PayResult<PurchaseResultInfo>> listener) {
        Iap.getIapClient(activity).createPurchaseIntent(productId).addOnSuccessListener(new OnSuccessListener<Status>() {
            @Override
            public void onSuccess(Status status) {
                // A status without a resolution has no purchase screen to show, so its code goes
                // to onError.
                if (!status.hasResolution()) {
                    listener.onError(status.getStatusCode(), null);
                    return;
                }
                // Parked before the screen starts; pendingProductId lets handleActivityResult tell
                // whether the completed order was for a VIP product.
                pendingPurchase = listener;
                pendingProductId = productId;
                try {
                    status.startResolutionForResult(activity, REQUEST_PURCHASE);
                } catch (Exception e) {
                    Logger.e("hwpay", "start purchase screen failed: " + e);
                    pendingPurchase = null;
                    listener.onError(-1, e);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // An API refusal arrives as a PayResult with null info, so callers handle it like
                // a screen result; any other failure goes to onError.
                if (e instanceof ApiException) {
                    listener.onResult(new IapCallbacks.PayResult<PurchaseResultInfo>(((ApiException) e).getStatusCode(), null));
                } else {
                    listener.onError(-1, e);
                }
            }
        });
    }

    /** VIP is an owned VIP product or VIP time on the signed-in account. */
    public void refreshVipState() {
        // Either source is enough: when the account's VIP time ends, the user still counts as VIP
        // while vipOwned is true.
        VipProductStore.setUserVip(vipOwned || ActivityTracker.getInstance().isAccountVip());
    }

    /**
     * The copy is taken under the lock, so iterating it needs no lock and cannot meet a concurrent
     * change.
     */
    private List<IapCallbacks.OwnedPurchasesListener> copyListeners() {
        synchronized (ownedListeners) {
            return new ArrayList<>(ownedListeners);
        }
    }

    private static boolean hasVipProduct(List<String> purchases) {
        for (String purchase : purchases) {
            try {
                JSONObject data = new JSONObject(purchase);
                // For example, {"productId":"primebox.vip.all_life","purchaseState":0} returns
                // true at once, and the rest of the list is not read.
                if (productIdMap.containsValue(data.optString("productId")) && data.optInt("purchaseState") == 0) {
                    return true;
                }
            } catch (JSONException e) {
                Logger.e("hwpay", "bad purchase data: " + e);
            }
        }
        return false;
    }
}
