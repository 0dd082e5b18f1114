/*
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library.adapter.base), not
 * served by any registry: a RecyclerView adapter that inflates one row layout, binds each row through
 * convert() and reports item clicks. Only the members the app calls, under the names it calls them
 * (a(List) sets new data, q() gives the data, a(c_2) sets the item click listener).
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Item click listener. */
    public interface c_2 {
        void a(BaseQuickAdapter adapter, View view, int position);
    }

    private final int layoutResId;
    private List<T> data;
    private c_2 itemClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** Replaces the data (the list is kept, not copied). */
    public void a(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /** The data the rows are bound to. */
    public List<T> q() {
        return data;
    }

    /** Appends rows at the end. */
    public void addData(List<T> newData) {
        int start = data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    /** Sets the listener told of a tap on a row. */
    public void a(c_2 listener) {
        itemClickListener = listener;
    }

    /**
     * Ends a load-more round. This adapter shows no load-more footer row of its own (the app's
     * refresh view draws it), so there is nothing left to hide here.
     */
    public void finishLoading() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // Always a plain BaseViewHolder whatever K is, where the library builds a K subclass by
        // reflection on the adapter's type argument.
        final K holder = (K) new BaseViewHolder(row);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.a(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        // Counts data rows only, where the library also counts header, footer, empty and load-more
        // rows once they are set.
        return data.size();
    }
}
