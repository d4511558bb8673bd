// Stand-in for the HMS Ads banner size (no ads are served by the stand-ins).
package com.huawei.hms.ads;

public class BannerAdSize {
    /** The 320 x 50 dp banner. */
    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize();
}
