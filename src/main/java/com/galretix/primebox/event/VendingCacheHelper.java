/*
 * Deletes the cache directory under the Play Store package's data directory for user 0 in the
 * space, using the framework's file helper.
 */
package com.galretix.primebox.event;

import com.gspace.framework.util.FileUtils;
import com.gspace.virtual.client.core.VirtualCore;

import java.io.File;

/**
 * Clears the Play Store's cache in the space, so a newly installed version of it does not start
 * from what the old one cached.
 */
public class VendingCacheHelper {
    private static final String VENDING_PACKAGE = "com.android.vending";

    public static void clearCache() {
        FileUtils.delete(new File(VirtualCore.get().getDataDir(VENDING_PACKAGE, 0), "cache"));
    }
}
