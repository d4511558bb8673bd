/*
 * Renders one app as a list row from a single AppWallItem. The holder looks up the icon, name and
 * divider views once. Each bind loads the icon with a rounded-corner radius, sets the title, and
 * shows or hides the divider from the item's localOnly flag. It also attaches a click handler to
 * the whole row. A click records an analytics event. It stops with a toast when offline, or with a
 * log line when the package name is empty. Otherwise it shows the shared loading placeholder and
 * passes the item to AppWallManager to jump.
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
import com.galretix.primebox.util.multitype.BaseRecyclerAdapter;
import com.galretix.primebox.util.analytics.Analytics;
import com.galretix.primebox.util.ImageLoader;
import com.galretix.primebox.util.ToastUtil;

public class GamesSingleBinder extends BaseRecyclerAdapter<AppWallItem, GamesSingleBinder.GamesSingleViewHolder> {

    /**
     * One placeholder is shared by every holder created here; clicks show loading on it and pass
     * it to AppWallManager.jump.
     */
    private PlaceholderView placeholderView;

    public GamesSingleBinder(@NonNull PlaceholderView placeholderView) {
        this.placeholderView = placeholderView;
    }

    @NonNull
    @Override
    protected GamesSingleViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        final View root = inflater.inflate(R.layout.item_app_gallery_games_single, parent, false);
        return new GamesSingleViewHolder(root, placeholderView);
    }

    @Override
    protected void bindViewHolder(@NonNull GamesSingleViewHolder holder, @NonNull AppWallItem appWallItem) {
        holder.bind(appWallItem);
    }

    static class GamesSingleViewHolder extends RecyclerView.ViewHolder {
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

        @NonNull
        private PlaceholderView placeholderView;

        GamesSingleViewHolder(@NonNull View itemView, @NonNull PlaceholderView placeholderView) {
            super(itemView);
            this.placeholderView = placeholderView;
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            actionText = itemView.findViewById(R.id.get);
            divider = itemView.findViewById(R.id.divider);
        }

        public void bind(@NonNull final AppWallItem item) {
            ImageLoader.load(icon, item.iconUrl, context.getResources().getDimensionPixelSize(R.dimen.app_gallery_item_round_radius), true, true);
            name.setText(item.pkgTitle);
            // The listener goes on the whole row and is replaced on every bind, so a recycled row
            // acts on its current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is recorded before the network and package checks, so taps that
                    // stop early are still tracked.
                    Analytics.getInstance().track("ADD_PAGE", "recommend_more_click", new String[]{item.offerId, item.pkgName}, false);
                    // Offline taps show a toast and return before the placeholder appears, leaving
                    // no loading state on screen.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.show(context.getString(R.string.network_send_error));
                        return;
                    }
                    // An empty or null package name cannot be jumped to, so the tap is only logged
                    // and dropped.
                    if (TextUtils.isEmpty(item.pkgName)) {
                        Logger.log("AppGallerySingleBinder", "跳转GP，包名为空");
                        return;
                    }
                    // The Activity cast requires that the row was inflated with an Activity
                    // context.
                    placeholderView.show(LoadingPlaceholder.class);
                    AppWallManager.getInstance().jump((Activity) context, item, placeholderView);
                }
            });

            // The divider is set on every bind so a recycled row drops the previous item's state.
            // It is hidden for localOnly items.
            divider.setVisibility(item.localOnly ? View.GONE : View.VISIBLE);
        }
    }
}
