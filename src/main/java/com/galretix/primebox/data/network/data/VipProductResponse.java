/*
 * Holds the parsed VIP product reply: an error number that isSuccess checks, and a nested entity
 * with the offered product keys and the default one.
 */
package com.galretix.primebox.data.network.data;

import java.util.List;

/**
 * The backend's reply to the VIP product config: the product keys it offers and the preselected one.
 */
public class VipProductResponse {
    private int errno;
    private ProductEntity data;

    /** Like every backend reply, errno 0 (or none) means success. */
    public boolean isSuccess() {
        return errno == 0;
    }

    public ProductEntity getData() {
        return data;
    }

    public static class ProductEntity {
        public List<String> products;
        public String defaultProduct;
    }
}
