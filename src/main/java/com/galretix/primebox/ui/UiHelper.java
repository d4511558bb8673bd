/*
 * isPopupShowing always returns false and dismissPopup does nothing.
 */
package com.galretix.primebox.ui;

import android.app.Activity;

/**
 * The popup a screen shows over its content, which the back key closes first. No popup is shown
 * through it, so there is never one to close.
 */
public class UiHelper {
    public boolean isPopupShowing() {
        return false;
    }

    public void dismissPopup(Activity activity) {
    }
}
