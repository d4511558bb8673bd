package com.galretix.primebox.ui;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * The popup a screen shows over its content, which the back key closes first.
 */
public class UiHelper {
    private PopupWindow popup;

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismissPopup(Activity activity) {
        if (isPopupShowing() && !activity.isFinishing()) {
            popup.dismiss();
        }
        popup = null;
    }
}
