/*
 * Builds the absolute cache path for a URL: it first makes sure the download_cache directory under
 * the app's files directory exists, then names the file by the URL's hash.
 */
package com.galretix.primebox.feature.download.manager;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.FileUtils;
import com.gspace.framework.util.HashUtil;

import java.io.File;

/**
 * Maps a URL to its file in the app's download cache directory; the name is the URL's hash, so one
 * URL always has the same file.
 */
public class DownloadCache {

    private static final String CACHE_DIR = "download_cache";

    public static String getFilePath(String url) {
        File dir = FileUtils.ensureDir(new File(AppContextHolder.getContext().getFilesDir(), CACHE_DIR));
        return new File(dir, HashUtil.hash(url)).getAbsolutePath();
    }
}
