/*
 * Keeps a row of indicator views in step with a ViewPager. setViewPager moves one page listener to
 * the new pager and builds the row, notifyDataChanged rebuilds it from the adapter's count, and
 * page changes select the matching child. enable and setItemClass only take effect at the next
 * rebuild, so they belong before setViewPager or must be followed by notifyDataChanged. Each
 * setter returns this for chaining.
 */
package com.galretix.primebox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gspace.framework.util.DisplayUtil;

/**
 * A row of page dots for a ViewPager, one item view (of the given class) per page, the current one
 * selected. Hidden while disabled or when there is a single page.
 */
public class PageIndicaor extends LinearLayout {
    /**
     * Items are created by reflection, so the class needs a public constructor taking a Context.
     */
    private Class<? extends View> itemClass = PageIndicatorItem.class;
    private ViewPager viewPager;
    private boolean indicatorEnabled = true;

    /**
     * A single listener instance, so it can be removed from the old pager when another is set.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public PageIndicaor enable(boolean enable) {
        this.indicatorEnabled = enable;
        return this;
    }

    public PageIndicaor setItemClass(Class<? extends View> itemClass) {
        this.itemClass = itemClass;
        return this;
    }

    public PageIndicaor setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // The pager must not be null, since it is used directly here.
        viewPager.addOnPageChangeListener(pageListener);
        notifyDataChanged();
        return this;
    }

    /** Rebuilds the dots from the pager adapter's page count. */
    public void notifyDataChanged() {
        // All items are dropped and rebuilt, so their selected state is applied again at the end.
        removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Each item is 6 dp square with 4 dp on both sides, so neighbouring items sit 8 dp apart.
        int size = DisplayUtil.dp(getContext(), 6f);
        int margin = DisplayUtil.dp(getContext(), 4f);
        for (int i = 0; i < count; i++) {
            View item;
            try {
                item = itemClass.getConstructor(Context.class).newInstance(getContext());
            } catch (ReflectiveOperationException e) {
                // A class without a public Context constructor fails here instead of silently
                // showing no dots.
                throw new IllegalStateException(e);
            }
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(item, params);
        }
        // Shown only when enabled and there are at least 2 pages; with 0 or 1 page the items exist
        // but stay hidden.
        setVisibility(indicatorEnabled && count > 1 ? VISIBLE : GONE);
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the item at position is selected; a position past the last item selects none.
            getChildAt(i).setSelected(i == position);
            getChildAt(i).invalidate();
        }
    }
}
