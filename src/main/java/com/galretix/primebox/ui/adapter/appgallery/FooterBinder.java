/*
 * Shows a fixed footer row for a Footer item. The binder inflates a static layout and binds
 * nothing, because the view uses no data from the model.
 */
package com.galretix.primebox.ui.adapter.appgallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretix.primebox.R;
import com.galretix.primebox.data.model.Footer;
import com.galretix.primebox.util.multitype.BaseRecyclerAdapter;

public class FooterBinder extends BaseRecyclerAdapter<Footer, FooterBinder.FooterViewHolder> {
    @NonNull
    @Override
    protected FooterViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        final View root = inflater.inflate(R.layout.item_app_gallery_footer, parent, false);
        return new FooterViewHolder(root);
    }

    /**
     * Nothing to set; every Footer shows the inflated layout exactly as it is.
     */
    @Override
    protected void bindViewHolder(@NonNull FooterViewHolder holder, @NonNull Footer footer) {

    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
