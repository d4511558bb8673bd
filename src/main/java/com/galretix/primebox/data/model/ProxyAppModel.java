/*
 * Holds a proxy app's request: the proxy package on the host, the real package it stands for, and
 * the version it targets. The name and icon getters ask the host PackageManager about the proxy
 * package on every call and fall back when the lookup throws.
 */
package com.galretix.primebox.data.model;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.gspace.framework.util.AppContextHolder;

/**
 * What a proxy app asks for: the proxy package on the host (whose label and icon the user tapped),
 * the real package to run in the space, and the version of it that the proxy was made for.
 */
public class ProxyAppModel {
    private String proxyPackageName;
    private String realPackageName;
    /**
     * A plain int, 0 until setAppVersion is called.
     */
    private int appVersion;

    public String getProxyPackageName() {
        return proxyPackageName;
    }

    public void setProxyPackageName(String proxyPackageName) {
        this.proxyPackageName = proxyPackageName;
    }

    public String getRealPackageName() {
        return realPackageName;
    }

    public void setRealPackageName(String realPackageName) {
        this.realPackageName = realPackageName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    /** The proxy's label on the host, or the real package name when the host does not know it. */
    public String getAppName() {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        try {
            // Looked up on every call, not cached; any exception in the lookup falls back to the
            // real package name.
            return String.valueOf(pm.getApplicationInfo(proxyPackageName, 0).loadLabel(pm));
        } catch (Exception e) {
            return realPackageName;
        }
    }

    /** The proxy's icon on the host, or null. */
    public Drawable getLogoDrawable() {
        try {
            // Any exception yields null, so callers must handle a missing icon.
            return AppContextHolder.getContext().getPackageManager().getApplicationIcon(proxyPackageName);
        } catch (Exception e) {
            return null;
        }
    }
}
