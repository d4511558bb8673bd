// Stand-in for the HMS Ads request parameters and error codes (no ads are served by the stand-ins).
package com.huawei.hms.ads;

public class AdParam {

    /** The SDK's load error codes. */
    public static final class ErrorCode {
        public static final int NO_AD = 3;
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
