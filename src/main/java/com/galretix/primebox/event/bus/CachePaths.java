/*
 * Maps a URL or file name to an absolute path inside one of three folders: "update" under the
 * app's external files dir, "apk_proxy" under internal files, and a download folder picked by free
 * space on StoragePaths.rootDir. Each folder path is kept in a static field and rebuilt when null.
 * The update, download and proxy getters also rebuild it when the folder no longer exists. Empty
 * input gives an empty string instead of a path.
 */
package com.galretix.primebox.event.bus;

import android.text.TextUtils;

import com.gspace.framework.util.AppContextHolder;
import com.gspace.framework.util.FileUtils;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.util.StorageUtils;
import com.galretix.primebox.util.StoragePaths;

import java.io.File;

public class CachePaths {

    /**
     * Cached absolute folder paths, filled lazily by the getters below and shared by every caller.
     */
    private static String updateDir;
    private static String proxyDir;
    private static String downloadDir;

    public static String getUpdateFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // file name is the last path segment, or the part after its last '='
        String fileName = url.substring(url.lastIndexOf("/") + 1).trim();
        int splitIndex = fileName.lastIndexOf("=");
        if (splitIndex >= 0) {
            fileName = fileName.substring(splitIndex + 1);
        }
        
        File parentDir = AppContextHolder.getContext().getExternalFilesDir(null);
        // Rebuilt when the folder was removed since the last call, so ensureDir recreates it
        // before a path inside it is returned.
        if (updateDir == null || !new File(updateDir).exists()) {
            updateDir = new File(parentDir, "update").getAbsolutePath();
            FileUtils.ensureDir(updateDir);
        }
        
        return new File(updateDir, fileName).getAbsolutePath();
    }

    public static String getDownloadFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1).trim();
        int splitIndex = fileName.lastIndexOf("=");
        if (splitIndex >= 0) {
            fileName = fileName.substring(splitIndex + 1);
        }
        
        if (downloadDir == null || !new File(downloadDir).exists()) {
            downloadDir = getDownloadDir();
        }
        
        return new File(downloadDir, fileName).getAbsolutePath();
    }
    
    public static String getApkFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        
        // Only null is checked here, unlike getDownloadFilePath, so the existence of the cached
        // download folder is not rechecked.
        if (downloadDir == null) {
            downloadDir = getDownloadDir();
        }
        
        return new File(downloadDir, fileName + ".apk").getAbsolutePath();
    }

    public static String getProxyFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (proxyDir == null || !new File(proxyDir).exists()) {
            proxyDir = getProxyDir();
        }
        return new File(proxyDir, fileName).getAbsolutePath();
    }
    
    public static String getProxyDir() {
        String proxyDir = new File(GSpaceApplication.getInstance().getFilesDir(), "apk_proxy").getAbsolutePath();
        File dir = new File(proxyDir);
        // A plain file sitting at the folder's path is deleted first so ensureDir can create the
        // directory there.
        if (dir.isFile()) {
            FileUtils.delete(dir);
        }
        FileUtils.ensureDir(proxyDir);
        return proxyDir;
    }
    
    private static String getDownloadDir() {
        String dir;
        // External storage is chosen when StorageUtils reports any free bytes on rootDir; a result
        // of zero or less falls back to internal "apk_downloaded".
        if (StorageUtils.getAvailableBytes(StoragePaths.rootDir) > 0) {
            dir = StoragePaths.apkDownloadDir;
        } else {
            dir = new File(GSpaceApplication.getInstance().getFilesDir(), "apk_downloaded").getAbsolutePath();
        }
        File file = new File(dir);
        if (file.isFile()) {
            FileUtils.delete(file);
        }
        FileUtils.ensureDir(dir);
        return dir;
    }
}
