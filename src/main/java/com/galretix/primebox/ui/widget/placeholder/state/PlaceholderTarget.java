/*
 * Its null view makes PlaceholderView drop its overlay and hide itself.
 */
package com.galretix.primebox.ui.widget.placeholder.state;

import android.content.Context;
import android.view.View;

import com.galretix.primebox.ui.widget.placeholderview.core.Placeholder;

/**
 * The state after a placeholder: the overlay hidden again and the content shown.
 */
public class PlaceholderTarget extends Placeholder {

    @Override
    protected View onCreateView(Context context) {
        return null;
    }
}
