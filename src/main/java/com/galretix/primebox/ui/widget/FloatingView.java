/*
 * An image view that handles its own touches. The press records the raw finger position and the
 * starting translation. Moving beyond the system touch slop turns the gesture into a drag, and the
 * release either reports the final translation or performs a click. Position lives in translationX
 * and translationY, clamped to the parent's bounds, and only the release of a drag reaches the
 * OnMoveListener, not each move.
 */
package com.galretix.primebox.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;

/**
 * The recommended floating icon: shows the icon file, can be dragged inside its parent, and
 * reports where it was dropped; a touch that does not move is a click.
 */
public class FloatingView extends AppCompatImageView {

    public interface OnMoveListener {
        /** The view was dropped at this translation. */
        void onMove(float x, float y);
    }

    /**
     * Distance in pixels a finger may move and still count as a click.
     */
    private final int touchSlop;
    private OnMoveListener moveListener;
    /**
     * Raw screen coordinates keep the offsets right while the view itself moves under the finger.
     */
    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;
    private boolean dragging;

    public FloatingView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Shows the icon file; a missing or unreadable file leaves the view empty. */
    public void setFloatBitmapFile(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        // decodeFile gives null for data it cannot decode; the previous image then stays.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTranslationX = getTranslationX();
                downTranslationY = getTranslationY();
                dragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once the distance passes the slop, the gesture stays a drag until release: with
                // slop 16, a move of 12 by 12 (about 17) starts dragging.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    setPressed(false);
                }
                if (dragging) {
                    // New translation is the start translation plus the finger's offset since the
                    // press.
                    moveTo(downTranslationX + dx, downTranslationY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (dragging) {
                    if (moveListener != null) {
                        moveListener.onMove(getTranslationX(), getTranslationY());
                    }
                } else {
                    // A touch that never passed the slop fires the click listener.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither reports a move nor clicks; any translation already
                // applied stays.
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Keeps the view inside its parent. */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent instanceof ViewGroup) {
            // Clamps to 0 up to parent size minus own size. When the view is larger than its
            // parent, the upper bound is negative and max turns it into 0.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setTranslationX(x);
        setTranslationY(y);
    }
}
