// Stand-in for the HMS Ads SDK entry point: init does nothing (no ads are served).
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    public static void init(Context context) {
    }
}
