/*
 * Builds the paged share dialog. It injects the pager and page indicator, fills the pager with the
 * ranked channels from ShareManager, and hands the tapped channel back to ShareManager to share
 * the image.
 */
package com.galretix.primebox.share;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.galretix.primebox.R;
import com.galretix.primebox.ui.adapter.ShareChannelAdapter;
import com.galretix.primebox.ui.widget.PageIndicaor;
import com.galretix.primebox.ui.widget.PageIndicatorItem;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.util.inject.InjectUtil;
import com.galretix.primebox.util.inject.InjectView;

public class ShareChannelDialog extends BaseDialog {
    /**
     * Set by the item click handler so code that holds the dialog can tell whether the user picked
     * a channel before it closed.
     */
    public boolean channelClicked = false;
    @InjectView(R.id.view_pager) ViewPager viewPager;
    @InjectView(R.id.share_indicator) PageIndicaor indicator;
    private ShareChannelAdapter adapter;

    public ShareChannelDialog(Context context) {
        super(context);
    }

    @Override protected void initViews() {
        setContentView(R.layout.dialog_share_channel);
        InjectUtil.inject(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The adapter and its click handler are created only once per dialog, so a second
        // initViews call reuses them and only reloads the data.
        if (adapter == null) {
            adapter = new ShareChannelAdapter(getContext());
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    channelClicked = true;
                    Analytics.getInstance().track(
                            "SHARE", "fixed_entrance_channel_click", false);
                    ShareManager.getInstance().shareImage(
                            (ShareChannel) parent.getAdapter().getItem(position));
                }
            });
        }
        // The pager must get the adapter before the indicator is bound to it, so the indicator can
        // read the pager's adapter.
        viewPager.setAdapter(adapter);
        indicator.enable(true).setItemClass(PageIndicatorItem.class)
                .setViewPager(viewPager);
        // The list passed in is ShareManager's shared sorted list; it is cleared and refilled the
        // next time getShareChannels runs.
        adapter.setData(ShareManager.getInstance().getShareChannels());
        // The indicator is told about the new data after setData, so its page dots reflect the
        // channel count just loaded.
        indicator.notifyDataChanged();
    }
}
