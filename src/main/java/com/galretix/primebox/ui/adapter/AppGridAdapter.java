/*
 * Feeds AppItemModel entries into the launcher grid, one LauncherItemView per cell, and also acts
 * as the grid's long-click listener. setData replaces the whole list and notifies the grid to
 * redraw; getView reuses a recycled cell only when it is already a LauncherItemView. A long press
 * is forwarded to DragGridView.onItemLongPressed when the parent is a DragGridView, which then
 * drives the drag.
 */
package com.galretix.primebox.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.ui.widget.DragGridView;
import com.galretix.primebox.ui.widget.LauncherItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app grid's cells; a long press on a cell is handed to the DragGridView.
 */
public class AppGridAdapter extends BaseAdapter implements AdapterView.OnItemLongClickListener {
    private final Context context;
    /**
     * Holds its own copy; changes to the caller's list reach the grid only through another
     * setData.
     */
    private final List<AppItemModel> items = new ArrayList<>();

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AppItemModel> list) {
        // A null list leaves the grid empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppItemModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is ignored and a fresh cell is built.
        LauncherItemView view = convertView instanceof LauncherItemView
                ? (LauncherItemView) convertView : new LauncherItemView(context);
        view.setModel(items.get(position));
        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof DragGridView) {
            ((DragGridView) parent).onItemLongPressed(view, position);
            // True consumes the long press; on any other AdapterView it returns false and the
            // press is not handled here.
            return true;
        }
        return false;
    }
}
