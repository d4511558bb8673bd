// Stand-in for the HMS IAP product entity: a product id with its display price.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private String productId;
    private String price;

    public ProductInfo(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
