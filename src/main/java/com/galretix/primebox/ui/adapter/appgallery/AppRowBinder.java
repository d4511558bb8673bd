/*
 * Renders one gallery row that holds two apps, taken from an AppGalleryBean. The adapter inflates
 * a layout with a left and a right slot. Binding passes the first two entries of the bean's data
 * array to those slots. Each slot shows an icon, a title and a divider. A tap on a slot records an
 * analytics event, then checks the network and the package name. If both pass, it shows the shared
 * loading placeholder and hands the item to AppWallManager to jump. The one PlaceholderView given
 * to the constructor is shared by every holder this binder creates.
 */
package com.galretix.primebox.ui.adapter.appgallery;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gspace.framework.util.NetworkUtil;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.R;
import com.galretix.primebox.data.appwall.AppWallManager;
import com.galretix.primebox.data.appwall.info.AppWallItem;
import com.galretix.primebox.data.model.AppGalleryBean;
import com.galretix.primebox.ui.widget.placeholder.state.LoadingPlaceholder;
import com.galretix.primebox.ui.widget.placeholderview.core.PlaceholderView;
import com.galretix.primebox.util.multitype.BaseRecyclerAdapter;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.util.ImageLoader;
import com.galretix.primebox.util.ToastUtil;

public class AppRowBinder extends BaseRecyclerAdapter<AppGalleryBean, AppRowBinder.AppRowViewHolder> {

    /**
     * Passed to every holder, which shows a loading state on it and hands it on to
     * AppWallManager.jump.
     */
    private PlaceholderView placeholderView;

    public AppRowBinder(@NonNull PlaceholderView placeholderView) {
        this.placeholderView = placeholderView;
    }

    @NonNull
    @Override
    protected AppRowViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        final View root = inflater.inflate(R.layout.item_app_gallery_app_1rown, parent, false);
        return new AppRowViewHolder(root, placeholderView);
    }

    @Override
    protected void bindViewHolder(@NonNull AppRowViewHolder holder, @NonNull AppGalleryBean bean) {
        // Reads indices 0 and 1, so the data array needs at least two entries. The second entry
        // may be null or lack a package name; bindSecond then renders it as an empty slot.
        final AppWallItem first = bean.getData()[0];
        final AppWallItem second = bean.getData()[1];
        holder.bindFirst(first);
        holder.bindSecond(second);
    }

    static class AppRowViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final Context context;
        @NonNull
        private final ImageView icon;
        @NonNull
        private final TextView name;
        @NonNull
        private final TextView actionText;
        @NonNull
        private final View divider;

        /**
         * Clickable container of the left slot. The listener is attached here rather than to
         * itemView, so each half of the row responds on its own.
         */
        private ConstraintLayout itemOne;

        @NonNull
        private final ImageView icon2;
        @NonNull
        private final TextView name2;
        @NonNull
        private final TextView actionText2;
        @NonNull
        private final View divider2;

        private ConstraintLayout itemTwo;

        @NonNull
        private PlaceholderView placeholderView;

        /**
         * All views of both slots are looked up once here, so later binds only set content. Ids
         * ending in 2 belong to the right slot.
         */
        AppRowViewHolder(@NonNull View itemView, @NonNull PlaceholderView placeholderView) {
            super(itemView);
            this.placeholderView = placeholderView;
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            actionText = itemView.findViewById(R.id.get);
            divider = itemView.findViewById(R.id.divider);

            itemOne = itemView.findViewById(R.id.item_one);

            icon2 = itemView.findViewById(R.id.icon2);
            name2 = itemView.findViewById(R.id.name2);
            actionText2 = itemView.findViewById(R.id.get2);
            divider2 = itemView.findViewById(R.id.divider2);

            itemTwo = itemView.findViewById(R.id.item_two);
        }

        public void bindSecond(@NonNull final AppWallItem item) {
            // INVISIBLE keeps the slot's space in the layout, so the left app keeps its width and
            // position even when the right one is missing.
            if (item == null || item.pkgName == null) {
                itemTwo.setVisibility(View.INVISIBLE);
                return;
            }

            // Needed because a recycled holder may have been hidden by an earlier bind with an
            // empty second item.
            itemTwo.setVisibility(View.VISIBLE);
            // The corner radius comes from a dimension resource and is resolved to pixels on each
            // bind.
            ImageLoader.load(icon2, item.iconUrl, context.getResources().getDimensionPixelSize(R.dimen.app_gallery_item_round_radius), true, true);
            name2.setText(item.pkgTitle);

            // A new listener on every bind replaces the old one, so a tap always acts on the item
            // currently shown in this recycled slot.
            itemTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is recorded before any check, so it is logged even when the tap
                    // then stops on the network or package-name check.
                    Analytics.getInstance().track("ADD_PAGE", "recommend_more_click", new String[]{item.offerId, item.pkgName}, false);
                    // When offline, a toast is shown and the method returns before the placeholder
                    // appears, so no loading state is left on screen.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.show(context.getString(R.string.network_send_error));
                        return;
                    }
                    if (TextUtils.isEmpty(item.pkgName)) {
                        Logger.log("AppGallerySingleBinder", "跳转GP，包名为空");
                        return;
                    }
                    // The loading placeholder is shown first, and the same view is passed to jump
                    // with the item. The Activity cast requires that the row was inflated with an
                    // Activity context.
                    placeholderView.show(LoadingPlaceholder.class);
                    AppWallManager.getInstance().jump((Activity) context, item, placeholderView);
                }
            });

            // The divider is set on every bind, so a recycled row never keeps the previous item's
            // state. localOnly items hide it.
            divider2.setVisibility(item.localOnly ? View.GONE : View.VISIBLE);
        }

        /**
         * Fills the left slot. Unlike bindSecond, this method has no null or package check, so the
         * first array entry must be a non-null item.
         */
        public void bindFirst(@NonNull final AppWallItem item) {
            ImageLoader.load(icon, item.iconUrl, context.getResources().getDimensionPixelSize(R.dimen.app_gallery_item_round_radius), true, true);
            name.setText(item.pkgTitle);

            itemOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().track("ADD_PAGE", "recommend_more_click", new String[]{item.offerId, item.pkgName}, false);
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.show(context.getString(R.string.network_send_error));
                        return;
                    }
                    if (TextUtils.isEmpty(item.pkgName)) {
                        Logger.log("AppGallerySingleBinder", "跳转GP，包名为空");
                        return;
                    }
                    placeholderView.show(LoadingPlaceholder.class);
                    AppWallManager.getInstance().jump((Activity) context, item, placeholderView);
                }
            });

            divider.setVisibility(item.localOnly ? View.GONE : View.VISIBLE);
        }
    }
}
