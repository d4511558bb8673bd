/*
 * Wraps the list of offers shown in the gallery's horizontally scrolling row.
 */
package com.galretix.primebox.data.model;

import com.galretix.primebox.data.appwall.info.AppWallItem;

import java.util.List;

/**
 * The horizontally scrolling row of the gallery.
 */
public class AppGalleryPollingBean {

    private final List<AppWallItem> data;

    public AppGalleryPollingBean(List<AppWallItem> data) {
        // Keeps the given list itself, so later changes to it show through getData().
        this.data = data;
    }

    public List<AppWallItem> getData() {
        return data;
    }
}
