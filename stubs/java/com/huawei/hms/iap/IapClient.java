// Stand-in for the HMS in-app purchase client. It answers unpaid: the environment is ready, products
// are listed with a price and nothing is owned. A purchase starts the store's purchase screen, which
// is not there: its result ends cancelled (60000) unless the screen's answer says otherwise (the
// extra returnCode, as a test gives it); a paid purchase (0) is then owned.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class IapClient {
    /** The price the stand-in store lists every product with. */
    public static final String PRICE = "US$4.99";

    private static final List<String> owned = new ArrayList<>();

    /** For tests: back to a store where nothing is owned. */
    public static synchronized void reset() {
        owned.clear();
    }

    public Task<Status> isEnvReady() {
        return Task.forResult(Status.SUCCESS);
    }

    public Task<List<ProductInfo>> obtainProductInfo(List<String> productIds) {
        List<ProductInfo> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(new ProductInfo(productId, PRICE));
        }
        return Task.forResult(products);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases() {
        OwnedPurchasesResult result = new OwnedPurchasesResult();
        synchronized (IapClient.class) {
            result.setInAppPurchaseDataList(new ArrayList<>(owned));
        }
        return Task.forResult(result);
    }

    /** The status's resolution is the store's purchase screen for this product. */
    public Task<Status> createPurchaseIntent(String productId) {
        Intent screen = new Intent("com.huawei.hms.iap.action.PURCHASE").putExtra("productId", productId);
        return Task.forResult(new Status(0, "purchase screen", screen));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        int returnCode = parseRespCodeFromIntent(data);
        if (returnCode == 0) {
            synchronized (IapClient.class) {
                // Parsing records ownership in this stub; in the SDK the store records a paid
                // purchase and parsing only reads the intent, so parsing one paid answer twice
                // adds two entries here.
                owned.add("{\"productId\":\"" + data.getStringExtra("productId") + "\",\"purchaseState\":0}");
            }
        }
        return new PurchaseResultInfo(returnCode);
    }

    /** The return code in a store screen's answer; no answer means cancelled. */
    public int parseRespCodeFromIntent(Intent data) {
        return data == null ? 60000 : data.getIntExtra("returnCode", 60000);
    }
}
