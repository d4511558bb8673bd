/*
 * Holds the text of one gallery section heading, fixed at construction.
 */
package com.galretix.primebox.data.model;

/**
 * A section heading of the gallery.
 */
public class AppGalleryTitleBean {

    private final String title;

    public AppGalleryTitleBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
