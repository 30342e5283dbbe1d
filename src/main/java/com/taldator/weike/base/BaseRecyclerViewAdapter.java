package com.taldator.weike.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over a list of T, with optional header views above and footer views below the items.
 * The list given to the constructor is used as is, so changes made to it by the caller show after
 * the next notify.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000000;

    /**
     * The RecyclerView's context, set when the adapter is attached to it.
     */
    protected Context mContext;
    protected List<T> mDataLists;
    /*每个头尾视图有自己的 view type, 以免 RecyclerView 用回收的旧视图代替新加的视图*/
    private final SparseArray<View> mHeaderViews = new SparseArray<>();
    private final SparseArray<View> mFooterViews = new SparseArray<>();
    private int mNextViewKey;

    public BaseRecyclerViewAdapter(List<T> mDataLists) {
        this.mDataLists = mDataLists;
    }

    /**
     * The item layout; data items have view type 0.
     */
    protected abstract int getLayout(int viewType);

    /**
     * position is the index in the data list.
     */
    protected abstract void bindData(BaseViewHolder holder, T data, int position);

    public void addAll(List<T> datas) {
        mDataLists.addAll(datas);
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        mHeaderViews.put(TYPE_HEADER + mNextViewKey++, view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterViews.put(TYPE_FOOTER + mNextViewKey++, view);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        mFooterViews.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mDataLists.size() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            return mHeaderViews.keyAt(position);
        }
        int dataPosition = position - mHeaderViews.size();
        if (dataPosition < mDataLists.size()) {
            return 0;
        }
        return mFooterViews.keyAt(dataPosition - mDataLists.size());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderViews.get(viewType) != null) {
            return new BaseViewHolder(mHeaderViews.get(viewType));
        }
        if (mFooterViews.get(viewType) != null) {
            return new BaseViewHolder(mFooterViews.get(viewType));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int dataPosition = position - mHeaderViews.size();
        if (dataPosition >= 0 && dataPosition < mDataLists.size()) {
            bindData(holder, mDataLists.get(dataPosition), dataPosition);
        }
    }
}
