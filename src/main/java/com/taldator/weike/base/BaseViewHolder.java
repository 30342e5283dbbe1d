/*
 * A RecyclerView holder that looks up child views by id once and caches them in a SparseArray for
 * later binds. getView casts to whatever type the caller expects, so a wrong type fails with
 * ClassCastException where it is used.
 */
package com.taldator.weike.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holder that finds the item's views by id and remembers them.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id stores null, so each later call searches again.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        // The id must belong to a TextView or one of its subclasses.
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }
}
