/*
 * Renders a horizontally scrolling strip of app cards for an AppGalleryPollingBean. Each holder
 * builds its own nested RecyclerView with a horizontal LinearLayoutManager and an item decoration
 * for edge spacing. It also creates a MultiTypeAdapter that gives each AppWallItem to an
 * AppGalleryCardAdapter, which shares the binder's PlaceholderView. Binding swaps the list in both
 * the holder's items field, which the decoration reads to find the last card, and the nested
 * adapter, then refreshes the strip. On non-compact devices a PagerSnapHelper makes the strip
 * settle on card boundaries.
 */
package com.galretix.primebox.ui.adapter.appgallery;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.galretix.primebox.R;
import com.galretix.primebox.data.appwall.info.AppWallItem;
import com.galretix.primebox.data.model.AppGalleryPollingBean;
import com.galretix.primebox.ui.widget.placeholderview.core.PlaceholderView;
import com.galretix.primebox.util.DeviceUtil;
import com.galretix.primebox.util.multitype.BaseRecyclerAdapter;
import com.galretix.primebox.util.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class GamesRowBinder extends BaseRecyclerAdapter<AppGalleryPollingBean, GamesRowBinder.GamesRowViewHolder> {
    private PlaceholderView placeholderView;

    public GamesRowBinder(@NonNull PlaceholderView placeholderView) {
        this.placeholderView = placeholderView;
    }

    @NonNull
    @Override
    protected GamesRowViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        final View root = inflater.inflate(R.layout.item_app_gallery_games_1rown, parent, false);
        return new GamesRowViewHolder(root, placeholderView);
    }

    @Override
    protected void bindViewHolder(@NonNull GamesRowViewHolder holder, @NonNull AppGalleryPollingBean appGalleryPollingBean) {
        holder.bind(appGalleryPollingBean);
    }

    static class GamesRowViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final Context context;
        @NonNull
        private final RecyclerView recyclerView;
        @NonNull
        private final MultiTypeAdapter adapter;
        /**
         * A copy of the bound list, kept so getItemOffsets can tell which position is last. It
         * starts empty, so before the first bind no card counts as last.
         */
        private List<AppWallItem> items = new ArrayList<>();
        @NonNull
        private PlaceholderView placeholderView;

        GamesRowViewHolder(@NonNull View itemView, @NonNull PlaceholderView placeholderView) {
            super(itemView);
            this.placeholderView = placeholderView;
            context = itemView.getContext();
            recyclerView = itemView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only the left and right offsets are set. The first card gets the start
                    // margin on the left. The last card gets the end margin on the left and the
                    // start margin on the right. Every other card gets the end margin on the left.
                    // With three cards: (start, 0), (end, 0), (end, start). A single card matches
                    // position 0 first, so it gets no trailing margin. A position of -1 for a
                    // detached view falls through to the last branch.
                    int position = parent.getChildAdapterPosition(view);
                    if (position == 0) {
                        outRect.set(context.getResources().getDimensionPixelSize(R.dimen.app_gallery_1rown_start_margin),
                                0, 0, 0);
                    } else if (items != null && !items.isEmpty() && position == items.size() - 1){
                        outRect.set(context.getResources().getDimensionPixelSize(R.dimen.app_gallery_1rown_end_margin),
                                0, context.getResources().getDimensionPixelSize(R.dimen.app_gallery_1rown_start_margin), 0);
                    } else {
                        outRect.set(context.getResources().getDimensionPixelSize(R.dimen.app_gallery_1rown_end_margin), 0, 0, 0);
                    }
                }
            });
            adapter = new MultiTypeAdapter();
            // Only AppWallItem is registered, so every entry of the bean's data must be of that
            // type for the nested adapter to find a binder.
            adapter.register(AppWallItem.class, new AppGalleryCardAdapter(placeholderView));
            recyclerView.setAdapter(adapter);

            // Snapping is added only on non-compact devices; on compact ones the strip scrolls
            // freely.
            if (!DeviceUtil.isCompact(itemView.getContext())) {
                new PagerSnapHelper().attachToRecyclerView(recyclerView);
            }
        }

        /**
         * items is assigned before notifyDataSetChanged, so the decoration sees the new size when
         * the children are laid out again.
         */
        public void bind(@NonNull AppGalleryPollingBean bean) {
            this.items = bean.getData();
            adapter.setItems(bean.getData());
            // A full refresh is used because the whole list is replaced, not edited in place.
            adapter.notifyDataSetChanged();
        }
    }
}
