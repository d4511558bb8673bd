package com.galretix.primebox.vip;

import java.util.HashMap;
import java.util.Map;

/**
 * The VIP products and the user's VIP state.
 */
public class PurchaseManager {
    /** Each product: the key the backend configures it by, and its id in the store. */
    public enum ProductSku {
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

    static {
        for (ProductSku sku : ProductSku.values()) {
            productIdMap.put(sku.getKey(), sku.getProductId());
        }
    }

    private static final PurchaseManager INSTANCE = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return VipProductStore.isUserVip();
    }
}
