/*
 * A LinearLayoutManager whose three constructors forward unchanged to the parent. Its only change
 * is that an IndexOutOfBoundsException thrown while laying out children is caught and printed
 * instead of propagating.
 */
package com.galretix.primebox.ui.adapter.manage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Index errors raised during layout are logged and ignored
        try {
            // Only IndexOutOfBoundsException is caught; any other exception still propagates.
            // After a caught one, the method returns normally without retrying the layout.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
