package com.galretix.primebox.ui.widget.placeholderview.core;

import android.content.Context;
import android.view.View;

/**
 * One state a PlaceholderView can show. Subclasses need a public no-argument constructor.
 */
public abstract class Placeholder {

    /**
     * The view laid over the content, or null to hide the overlay and show the content.
     */
    protected abstract View onCreateView(Context context);
}
