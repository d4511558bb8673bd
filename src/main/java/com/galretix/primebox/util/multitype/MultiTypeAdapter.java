/*
 * Drives a RecyclerView over a list of mixed item classes. register pairs a class with a binder,
 * and the pair's index becomes the view type. onCreateViewHolder and onBindViewHolder delegate to
 * the binder at that index. Lookup is by exact class, so a subclass of a registered type finds no
 * binder. setItems swaps the list without notifying the view, so the caller has to call a notify
 * method afterwards.
 */
package com.galretix.primebox.util.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter over a mixed list: each item is shown by the binder registered for its
 * class.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * types and binders are parallel lists: index i in one matches index i in the other.
     */
    private final List<Class<?>> types = new ArrayList<>();
    private final List<BaseRecyclerAdapter<?, ?>> binders = new ArrayList<>();
    private List<?> items = Collections.emptyList();

    public <T> void register(Class<T> type, BaseRecyclerAdapter<T, ?> binder) {
        types.add(type);
        binders.add(binder);
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // indexOf returns the first match, so a class registered twice keeps its first binder;
        // e.g. with String registered first and Integer second, an Integer item gets view type 1.
        int type = types.indexOf(items.get(position).getClass());
        if (type < 0) {
            throw new IllegalStateException("no binder for " + items.get(position).getClass());
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseRecyclerAdapter<Object, RecyclerView.ViewHolder> binder =
                (BaseRecyclerAdapter<Object, RecyclerView.ViewHolder>) binders.get(holder.getItemViewType());
        binder.bindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
