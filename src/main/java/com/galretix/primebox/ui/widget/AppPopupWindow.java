/*
 * A focusable popup whose three items forward clicks to one ActionListener, together with the grid
 * position given through setPosition. The shortcut and upgrade items are shown or hidden again
 * whenever either package record is set, so the two setters can be called in any order.
 * computeLocation turns a touch point into anchor offsets and an animation style; toMeasureSpec
 * gives the specs needed to measure the content before that. Dismissal resets the position to -1,
 * which makes onClick ignore late clicks.
 */
package com.galretix.primebox.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gspace.virtual.server.pm.PackageSetting;
import com.galretix.primebox.R;

/**
 * The long-press menu of a grid cell: create a shortcut, upgrade, remove. Each item reports the
 * cell's position to the ActionListener.
 */
public class AppPopupWindow extends PopupWindow implements View.OnClickListener {
    private final View shortcutItem;
    private final View upgradeItem;
    private ActionListener actionListener;
    private PackageSetting appInfo;
    private PackageSetting playStoreInfo;
    /**
     * -1 means no cell; onClick drops clicks while the position is negative.
     */
    private int position = -1;

    public interface ActionListener {
        void onCreateShortcut(int pos);

        void onAppUpgradeClick(int pos);

        void showRemoveDialog(int pos);
    }

    /** Where the popup goes relative to its anchor, and how it appears. */
    public static class PopupPosition {
        public int xOffset;
        public int yOffset;
        public int animStyle;
    }

    public AppPopupWindow(Context context) {
        // The content is inflated without a parent and sized to wrap itself; the final true makes
        // the window focusable.
        super(LayoutInflater.from(context).inflate(R.layout.popup_app, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        shortcutItem = content.findViewById(R.id.popup_shortcut);
        upgradeItem = content.findViewById(R.id.popup_upgrade);
        shortcutItem.setOnClickListener(this);
        upgradeItem.setOnClickListener(this);
        // The remove item is never hidden by updateItems, so it needs no field.
        content.findViewById(R.id.popup_remove).setOnClickListener(this);
        setOutsideTouchable(true);
    }

    /** The app's record in the space; a shortcut is offered only for an app that is there. */
    public void setAppInfo(PackageSetting appInfo) {
        this.appInfo = appInfo;
        updateItems();
    }

    /** The Play Store's record in the space; the upgrade item needs it. */
    public void setPlayStoreInfo(PackageSetting playStoreInfo) {
        this.playStoreInfo = playStoreInfo;
        updateItems();
    }

    private void updateItems() {
        shortcutItem.setVisibility(appInfo != null ? View.VISIBLE : View.GONE);
        // Upgrade needs both records: with the app set but no Play Store record, only shortcut and
        // remove show.
        upgradeItem.setVisibility(appInfo != null && playStoreInfo != null ? View.VISIBLE : View.GONE);
    }

    /** The grid position the items act on. */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /** The popup is gone: it acts on no position any more. */
    public void onPopupDismissed() {
        position = -1;
    }

    /**
     * WRAP_CONTENT and MATCH_PARENT become an UNSPECIFIED spec of size 0, so the view measures to
     * its own content. Any other value is an exact pixel size, e.g. 300 gives EXACTLY 300.
     */
    public static int toMeasureSpec(int size) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Centres the measured popup on the touch point (x, y in the grid's coordinates) and puts it
     * below the cell, or above it when the screen has no room below.
     */
    public PopupPosition computeLocation(int x, int y, LauncherItemView anchor) {
        PopupPosition position = new PopupPosition();
        // Reads the last measurement, so the content must be measured before this call or both
        // values are 0.
        int width = getContentView().getMeasuredWidth();
        int height = getContentView().getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        // x relative to the anchor's left edge, floored at 0, minus half the width centres the
        // popup on the touch: x 250, left 200, width 160 gives 50 - 80 = -30.
        position.xOffset = Math.max(0, x - anchor.getLeft()) - width / 2;
        // Checks whether the popup would pass the bottom of the screen if placed below the cell.
        // If so, the negative offset lifts it by the cell's height plus its own, so it sits above
        // the cell.
        if (location[1] + anchor.getHeight() + height > screenHeight) {
            position.yOffset = -(anchor.getHeight() + height);
        } else {
            position.yOffset = 0;
        }
        position.animStyle = android.R.style.Animation_Dialog;
        return position;
    }

    @Override
    public void onClick(View v) {
        // Clicks with no listener or after dismissal do nothing.
        if (actionListener == null || position < 0) {
            return;
        }
        int id = v.getId();
        if (id == R.id.popup_shortcut) {
            actionListener.onCreateShortcut(position);
        } else if (id == R.id.popup_upgrade) {
            actionListener.onAppUpgradeClick(position);
        } else if (id == R.id.popup_remove) {
            actionListener.showRemoveDialog(position);
        }
    }
}
