/*
 * Each show call builds a fresh instance of the given state and its view, makes that view its only
 * child, and becomes visible and clickable. A state whose view is null hides the overlay instead.
 */
package com.galretix.primebox.ui.widget.placeholderview.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * An overlay over a screen's content that shows one Placeholder state at a time; while shown it
 * takes the touches meant for the content.
 */
public class PlaceholderView extends FrameLayout {

    public PlaceholderView(Context context) {
        super(context);
    }

    public PlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(Class<? extends Placeholder> state) {
        View view;
        try {
            // Class.newInstance needs a public no-argument constructor; a failure is rethrown with
            // the class name.
            view = state.newInstance().onCreateView(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(state.getName(), e);
        }
        // Old views go before the null check, so hiding also drops the previous state's view.
        removeAllViews();
        if (view == null) {
            setVisibility(GONE);
            return;
        }
        addView(view);
        // Clickable so taps on the overlay are consumed instead of reaching the content beneath.
        setClickable(true);
        setVisibility(VISIBLE);
    }
}
