// Stand-in for the HMS IAP purchase result entity: the return code of a purchase (60000 = cancelled).
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private int returnCode;

    public PurchaseResultInfo(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
