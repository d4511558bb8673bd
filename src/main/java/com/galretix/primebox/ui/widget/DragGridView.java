/*
 * Extends GridView with a small drag state machine. dispatchTouchEvent records every press point,
 * and the adapter's long-click calls onItemLongPressed. Once a drag starts, onTouchEvent takes the
 * rest of the gesture away from the grid. dragView and dragPosition are set together and cleared
 * together, and dragPosition follows the finger so each reorder is reported from the cell's latest
 * index.
 */
package com.galretix.primebox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * The app grid. A long press reports the cell and the touch point to the DragListener; where the
 * listener allows it for that cell, the finger then drags it, and each cell it passes over is
 * reported as a reorder.
 */
public class DragGridView extends GridView {
    private DragListener dragListener;
    private int touchX;
    private int touchY;
    private View dragView;
    /**
     * Index the dragged cell holds now, updated after each reorder; INVALID_POSITION while no drag
     * runs.
     */
    private int dragPosition = INVALID_POSITION;

    public interface DragListener {
        void onStartMove(View view);

        void reOrderItems(int oldIndex, int newIndex);

        boolean isDragEnabled(int pos);

        void onLongClick(View view, int centerX, int centerY, int pos);

        void onForceStop();

        void onStopMove(View view);
    }

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragMoveListener(DragListener listener) {
        this.dragListener = listener;
    }

    /** Called by the adapter's long-click: reports it and starts a drag where allowed. */
    public void onItemLongPressed(View view, int position) {
        if (dragListener == null) {
            return;
        }
        // The point passed is the last ACTION_DOWN position, in the grid's coordinates.
        dragListener.onLongClick(view, touchX, touchY, position);
        if (dragListener.isDragEnabled(position)) {
            dragView = view;
            dragPosition = position;
            dragListener.onStartMove(view);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded in dispatchTouchEvent rather than onTouchEvent so the point is kept even when a
        // child consumes the press.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drag, the grid scrolls and clicks as usual.
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Moving across cells 2, 3, 4 reports (2,3) then (3,4); a point between cells or
                // on the same cell reports nothing.
                if (target != INVALID_POSITION && target != dragPosition) {
                    dragListener.reOrderItems(dragPosition, target);
                    dragPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The state is cleared before the callback, so the grid is back to normal touch
                // handling whatever the listener does.
                View stopped = dragView;
                dragView = null;
                dragPosition = INVALID_POSITION;
                dragListener.onStopMove(stopped);
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragView = null;
                dragPosition = INVALID_POSITION;
                // A cancelled drag reports onForceStop, with no view.
                dragListener.onForceStop();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed while a drag runs.
                return true;
        }
    }
}
