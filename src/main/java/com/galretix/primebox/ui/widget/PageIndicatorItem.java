/*
 * Draws a circle filling the smaller side of its bounds, its colour chosen from the selected state
 * at each draw.
 */
package com.galretix.primebox.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galretix.primebox.R;

/**
 * One dot of a PageIndicaor: filled in the accent colour when its page is selected, grey
 * otherwise.
 */
public class PageIndicatorItem extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorItem(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour is read at draw time, so a change of selected state followed by a redraw is
        // enough to switch it.
        paint.setColor(ContextCompat.getColor(getContext(),
                isSelected() ? R.color.side_indicator_selected : R.color.side_indicator_normal));
        // Half the smaller side, so a 6 by 6 view gets radius 3 centred in it.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
