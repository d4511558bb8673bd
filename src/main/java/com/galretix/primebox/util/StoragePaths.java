/*
 * Absolute paths of the app's folder on external storage and of its apk subfolder, computed once
 * when the class loads.
 */
package com.galretix.primebox.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on shared storage.
 */
public class StoragePaths {
    public static final String rootDir = new File(Environment.getExternalStorageDirectory(), "primebox").getAbsolutePath();
    public static final String apkDownloadDir = rootDir + "/apk";
}
