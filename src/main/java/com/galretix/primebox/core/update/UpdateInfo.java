/*
 * Plain fields that JsonUtil fills from the stored update JSON. ProxyStorage compares versionCode
 * with the installed version, derives the cached APK path from downloadUrl, uses packageName to
 * decide on a jump, and localizes content. forceUpdate skips the daily limit and allows a jump
 * before any dialog.
 */
package com.galretix.primebox.core.update;

/**
 * The app's own update as the backend describes it, stored as JSON by AppSettings.setUpdateData.
 * installType 1003 downloads the APK itself; any other type opens the app store.
 */
public class UpdateInfo {
    /** The version code of the new version; an update is due while it is above the installed one. */
    public int versionCode;
    /** The package the update installs; another package than this app's means a move to that app. */
    public String packageName;
    public String downloadUrl;
    /** The update text, plain or a JSON object keyed by language. */
    public String content;
    public boolean forceUpdate;
    public int installType;
    /** The download task type of a download the user asked for (from the menu). */
    public int forceType;
    /** The download task type of a download from the dialog shown at start. */
    public int normalType;
}
