/*
 * Reports free bytes through StatFs, first walking up to a path that exists, and checks a size in
 * megabytes against the app's root folder.
 */
package com.galretix.primebox.util;

import android.os.StatFs;

import java.io.File;

/**
 * Free space on the volume that holds a path.
 */
public class StorageUtils {
    /** Free bytes on the volume of path, or of its nearest existing parent; 0 when unknown. */
    public static long getAvailableBytes(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        try {
            return new StatFs(file.getAbsolutePath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static boolean hasEnoughSpace(long megaBytes) {
        // Megabytes become bytes through 1024*1024, so 50 means 52,428,800 bytes.
        return getAvailableBytes(StoragePaths.rootDir) >= megaBytes * 1024 * 1024;
    }
}
