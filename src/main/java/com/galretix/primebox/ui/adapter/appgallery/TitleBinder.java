/*
 * Shows a section heading. The binder inflates a title layout and, on each bind, writes the
 * AppGalleryTitleBean's title into its TextView.
 */
package com.galretix.primebox.ui.adapter.appgallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretix.primebox.R;
import com.galretix.primebox.data.model.AppGalleryTitleBean;
import com.galretix.primebox.util.multitype.BaseRecyclerAdapter;

public class TitleBinder extends BaseRecyclerAdapter<AppGalleryTitleBean, TitleBinder.TitleViewHolder> {
    @NonNull
    @Override
    protected TitleViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        final View root = inflater.inflate(R.layout.item_app_gallery_title, parent, false);
        return new TitleViewHolder(root);
    }

    @Override
    protected void bindViewHolder(@NonNull TitleViewHolder holder, @NonNull AppGalleryTitleBean bean) {
        // Set on every bind, so a recycled holder always replaces the previous section's text.
        holder.titleText.setText(bean.getTitle());
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView titleText;

        /**
         * The title view is looked up once per holder, so each bind only sets text.
         */
        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
        }
    }
}
