// Stand-in for the HMS in-app purchase entry point.
package com.huawei.hms.iap;

import android.content.Context;

public class Iap {
    private static final IapClient CLIENT = new IapClient();

    public static IapClient getIapClient(Context context) {
        return CLIENT;
    }
}
