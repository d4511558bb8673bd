/*
 * Splits a flat list of share channels into ViewPager pages of PAGE_SIZE, each page a GridView of
 * COLUMNS columns backed by its own PageAdapter over a copied slice. instantiateItem builds a
 * page's grid and adds it to the container, and destroyItem removes it; since the grid itself is
 * the page object, isViewFromObject is an identity check. The click listener is attached to each
 * grid as it is built, so it should be set before pages are created.
 */
package com.galretix.primebox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.galretix.primebox.R;
import com.galretix.primebox.share.ShareChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of share channels, each a grid of PAGE_SIZE icons with labels. A click reaches the
 * listener with the page's grid as parent, whose adapter holds that page's channels.
 */
public class ShareChannelAdapter extends PagerAdapter {
    /**
     * Four columns with eight channels per page give two rows per page.
     */
    private static final int COLUMNS = 4;
    private static final int PAGE_SIZE = 8;

    private final Context context;
    private final List<ShareChannel> channels = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;

    public ShareChannelAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(List<ShareChannel> list) {
        channels.clear();
        if (list != null) {
            channels.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Ceiling division: 0 channels give 0 pages, 8 give 1, 9 give 2.
        return (channels.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        // The last page stops at the list end: with 11 channels, page 1 covers indices 8 to 10,
        // three icons.
        int end = Math.min(channels.size(), (position + 1) * PAGE_SIZE);
        // The slice is copied because a subList view becomes unusable once setData clears the
        // backing list.
        grid.setAdapter(new PageAdapter(new ArrayList<>(channels.subList(position * PAGE_SIZE, end))));
        // The listener is read at build time; a later setOnItemClickListener does not reach grids
        // already built.
        grid.setOnItemClickListener(itemClickListener);
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt after setData. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, so no
        // grid keeps an old slice.
        return POSITION_NONE;
    }

    /**
     * Not static, so it can reach the outer context to inflate rows.
     */
    private class PageAdapter extends BaseAdapter {
        private final List<ShareChannel> page;

        PageAdapter(List<ShareChannel> page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            return page.size();
        }

        @Override
        public ShareChannel getItem(int position) {
            return page.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is refilled in place instead of inflating a new one.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_share_channel, parent, false);
            ShareChannel channel = page.get(position);
            ((ImageView) view.findViewById(R.id.iv_share_icon)).setImageDrawable(channel.icon);
            ((TextView) view.findViewById(R.id.tv_share_label)).setText(channel.label);
            return view;
        }
    }
}
