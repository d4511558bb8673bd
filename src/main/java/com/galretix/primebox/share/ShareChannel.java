/*
 * A plain holder for one share target: a package and optional activity, its icon and label, and
 * the rank used to order it in the share dialog.
 */
package com.galretix.primebox.share;

import android.graphics.drawable.Drawable;

/**
 * note that when the sort order is not configured , the value is
 * 100
 */
public class ShareChannel {
    /**
     * When empty, a preference entry matches any activity of the package; when set, it must equal
     * the resolved activity name exactly.
     */
    public String activityName;
    public String packageName;
    public Drawable icon;
    public String label;
    public int sortOrder = 100;

    public ShareChannel() {
    }

    public ShareChannel(String packageName, int sortOrder) {
        this.packageName = packageName;
        this.sortOrder = sortOrder;
    }

    public ShareChannel(String packageName, int sortOrder, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.sortOrder = sortOrder;
    }

}
