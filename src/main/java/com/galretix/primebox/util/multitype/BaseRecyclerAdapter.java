/*
 * Defines the two steps a per-type binder supplies: create a holder from an inflater and a parent,
 * then fill that holder with one item of type T.
 */
package com.galretix.primebox.util.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and fills the rows of one item type for a MultiTypeAdapter.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> {

    @NonNull
    protected abstract VH createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    protected abstract void bindViewHolder(@NonNull VH holder, @NonNull T item);
}
