/*
 * Keeps VIP state in preferences: a boolean VIP flag, and a JSON product entity stored under the
 * bought-products key. getVipProductIds reads that entity back and turns its product ids into the
 * ids found in PurchaseManager's map.
 */
package com.galretix.primebox.vip;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galretix.primebox.data.network.data.VipProductResponse;
import com.galretix.primebox.util.JsonUtil;
import com.galretix.primebox.util.pref.PrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP 产品存储帮助类
 *
 */
public final class VipProductStore {

    private static final String KEY_VIP_PRODUCT_STATE = "key_user_vip_product_state";
    /**
     * Despite the name, this key holds a JSON-serialized ProductEntity that getProductEntity
     * parses.
     */
    private static final String KEY_BUY_PRODUCT_IDS = "key_buy_product_ids";

    public static boolean isUserVip() {
        return PrefHelper.getBoolean(KEY_VIP_PRODUCT_STATE, false);
    }

    /**
     * Products without a non-empty entry in PurchaseManager.productIdMap are dropped. The result
     * is never null and is empty when nothing is stored.
     */
    @NonNull
    public static List<String> getVipProductIds() {
        VipProductResponse.ProductEntity productEntity = getProductEntity();
        List<String> productIds = new ArrayList<>();
        if (productEntity != null && productEntity.products != null) {
            for (String productId : productEntity.products) {
                String dbProductId = PurchaseManager.productIdMap.get(productId);
                if (!TextUtils.isEmpty(dbProductId)) {
                    productIds.add(dbProductId);
                }
            }
        }
        return productIds;
    }

    /**
     * Expects the JSON form of a ProductEntity, since getProductEntity parses this value back into
     * that class.
     */
    public static void saveBuyProductIds(String productIds) {
        PrefHelper.putString(KEY_BUY_PRODUCT_IDS, productIds);
    }

    /**
     * May return null, so callers must check it, as getVipProductIds does before reading products.
     */
    @Nullable
    public static VipProductResponse.ProductEntity getProductEntity() {
        String productEntitiesJson = PrefHelper.getString(KEY_BUY_PRODUCT_IDS, "");
        return JsonUtil.fromJson(productEntitiesJson, VipProductResponse.ProductEntity.class);
    }

    public static void setUserVip(boolean isVip) {
        PrefHelper.putBoolean(KEY_VIP_PRODUCT_STATE, isVip);
    }

}
