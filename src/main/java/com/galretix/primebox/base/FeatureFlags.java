/*
 * Holds one build-time switch for the download offer dialog; as set here, isDisabled always
 * returns false.
 */
package com.galretix.primebox.base;

/**
 * Switches fixed at build time.
 */
public class FeatureFlags {
    /** The Google-services download offer (GMS dialog) is off in builds that set this. */
    private static final boolean GMS_OFFER_DISABLED = false;

    public static boolean isDisabled() {
        return GMS_OFFER_DISABLED;
    }
}
