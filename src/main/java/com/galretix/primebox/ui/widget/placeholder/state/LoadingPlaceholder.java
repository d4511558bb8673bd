/*
 * Supplies the loading state of a PlaceholderView: a new ProgressBar, sized to wrap and centred by
 * FrameLayout gravity.
 */
package com.galretix.primebox.ui.widget.placeholder.state;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galretix.primebox.ui.widget.placeholderview.core.Placeholder;

/**
 * Covers the content with a centred spinner while something loads.
 */
public class LoadingPlaceholder extends Placeholder {

    @Override
    protected View onCreateView(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        // FrameLayout parameters, since PlaceholderView is a FrameLayout; the gravity centres the
        // spinner there.
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return progressBar;
    }
}
