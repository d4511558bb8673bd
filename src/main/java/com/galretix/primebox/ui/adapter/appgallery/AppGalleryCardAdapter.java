/*
 * Inflates one card per AppWallItem and binds its image, title and click handler. The adapter
 * passes its single PlaceholderView into every GameCardViewHolder, so all cards report loading
 * state through the same view. A click first records a tracking event. It then stops with a toast
 * when the network is unavailable, or with a log line when the package name is empty. Otherwise it
 * shows the loading placeholder and hands the activity context, item and placeholder to
 * AppWallManager.jump.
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
import androidx.recyclerview.widget.RecyclerView;

import com.gspace.framework.util.NetworkUtil;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.R;
import com.galretix.primebox.data.appwall.AppWallManager;
import com.galretix.primebox.data.appwall.info.AppWallItem;
import com.galretix.primebox.ui.widget.placeholder.state.LoadingPlaceholder;
import com.galretix.primebox.ui.widget.placeholderview.core.PlaceholderView;
import com.galretix.primebox.util.ImageLoader;
import com.galretix.primebox.util.ToastUtil;
import com.galretix.primebox.util.multitype.BaseRecyclerAdapter;
import com.galretix.primebox.util.analytics.Analytics;

/**
 * Binds AppWallItem cards; every holder it creates shares the one placeholder view given here.
 */
public class AppGalleryCardAdapter extends BaseRecyclerAdapter<AppWallItem, AppGalleryCardAdapter.GameCardViewHolder> {
    /**
     * Set once in the constructor and handed to every holder created, so every card drives the
     * same placeholder.
     */
    private PlaceholderView placeholderView;

    public AppGalleryCardAdapter(@NonNull PlaceholderView placeholderView) {
        this.placeholderView = placeholderView;
    }

    @NonNull
    @Override
    protected GameCardViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself; parent is passed
        // only so the layout params of the card root are resolved.
        View view = layoutInflater.inflate(R.layout.item_app_gallery_games_card, parent, false);
        return new GameCardViewHolder(view, placeholderView);
    }

    @Override
    protected void bindViewHolder(@NonNull GameCardViewHolder holder, @NonNull AppWallItem item) {
        // A recycled holder is rebound here, and bind replaces its click listener each time.
        holder.bind(item);
    }

    static class GameCardViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private PlaceholderView placeholderView;
        @NonNull
        private final View rootView;
        @NonNull
        private final Context context;
        @NonNull
        private final TextView nameView;
        @NonNull
        private final ImageView imageView;

        GameCardViewHolder(@NonNull View itemView,
                           @NonNull PlaceholderView placeholderView) {
            super(itemView);
            this.placeholderView = placeholderView;
            this.rootView = itemView;
            this.context = itemView.getContext();
            this.nameView = itemView.findViewById(R.id.name);
            this.imageView = itemView.findViewById(R.id.img);
        }

        /**
         * Because the listener is recreated on every bind, a click always acts on the item
         * currently shown, not one bound earlier.
         */
        public void bind(@NonNull AppWallItem item) {
            // Prefer the recommend image, fall back to the icon
            if(!TextUtils.isEmpty(item.recommendImgUrl)){
                // The image uses a URL-based load with the corner radius resolved from a dimension
                // resource into pixels; the two boolean flags match the icon branch.
                ImageLoader.load(imageView, item.recommendImgUrl, context.getResources().getDimensionPixelSize(R.dimen.app_gallery_polling_item_round_radius), false, true);
            }else{
                ImageLoader.load(imageView, item.iconUrl, context.getResources().getDimensionPixelSize(R.dimen.app_gallery_polling_item_round_radius), false, true);
            }
            nameView.setText(item.pkgTitle);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking happens before any check, so a click is counted even when it later
                    // stops for no network or an empty package name.
                    Analytics.getInstance().track("ADD_PAGE", "recommend_head_click", new String[]{item.offerId, item.pkgName}, false);
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.show(context.getString(R.string.network_send_error));
                        return;
                    }
                    // This return happens before the placeholder is shown, so an item without a
                    // package name never leaves the shared view in loading state.
                    if (TextUtils.isEmpty(item.pkgName)) {
                        Logger.log("AppGalleryCardBinder", "跳转GP，包名为空");
                        return;
                    }
                    // The loading placeholder is shown before jump, which receives the same
                    // placeholder view.
                    placeholderView.show(LoadingPlaceholder.class);
                    // context is the item view's context, cast to Activity for jump.
                    AppWallManager.getInstance().jump((Activity) context, item, placeholderView);

                }
            });
        }
    }


}
