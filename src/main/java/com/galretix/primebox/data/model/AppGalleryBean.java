/*
 * One gallery row of two offers, kept in a fixed array.
 */
package com.galretix.primebox.data.model;

import com.galretix.primebox.data.appwall.info.AppWallItem;

/**
 * One two-up row of the gallery; the second slot may be null.
 */
public class AppGalleryBean {

    private final AppWallItem[] data;

    public AppGalleryBean(AppWallItem first, AppWallItem second) {
        // Always length two; a null second entry is kept, not dropped.
        data = new AppWallItem[]{first, second};
    }

    public AppWallItem[] getData() {
        return data;
    }
}
