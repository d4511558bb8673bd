/*
 * Groups the listener interfaces and the result holder used by PurchaseManager's purchase calls;
 * the outer class cannot be instantiated.
 */
package com.galretix.primebox.vip;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;

/**
 * Callbacks of the in-app purchase calls in PurchaseManager.
 */
public final class IapCallbacks {

    /**
     * Private, so the class serves only as a namespace for its nested types.
     */
    private IapCallbacks() {
    }

    /** The result of one call, or its error code and exception. */
    public interface PurchaseListener<T> {
        void onResult(T result);

        void onError(int returnCode, Exception e);
    }

    /** Told each time the owned purchases were queried. */
    public interface OwnedPurchasesListener {
        void onResult(int returnCode, OwnedPurchasesResult result);

        void onError(int returnCode);
    }

    /** A purchase's return code (0 paid, 60000 cancelled, 60051 already owned) and its data. */
    public static class PayResult<T> {
        public final int code;
        /**
         * Final fields make the pair fixed once built; data may be null, as the constructor does
         * not check it.
         */
        public final T data;

        public PayResult(int code, T data) {
            this.code = code;
            this.data = data;
        }
    }
}
