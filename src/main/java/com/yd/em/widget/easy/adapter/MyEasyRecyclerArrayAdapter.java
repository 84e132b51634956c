/*
 * Keeps the rows in mObjects. When setMore has given a listener and there is data, one footer row
 * of its own view type follows them. getItemCount, getItemViewType and onBindViewHolder split
 * positions the same way: positions below mObjects.size() are data rows, passed to the subclass's
 * holder through setData, and the next position is the footer. Subclasses build data holders in
 * OnCreateViewHolder and may give view types through getViewType. Each mutator changes mObjects
 * and then sends the matching notify call, so the RecyclerView's positions stay in step.
 */
package com.yd.em.widget.easy.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over mObjects. With setMore, a footer row follows the data and tells its
 * listener each time it is bound, which is when the list has been scrolled to its end.
 */
public abstract class MyEasyRecyclerArrayAdapter<T> extends RecyclerView.Adapter<MyEasyBaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    /**
     * Footer view type; getViewType must not return this value, or data rows would be built as
     * footers.
     */
    private static final int TYPE_MORE = 1001;

    protected List<T> mObjects = new ArrayList<>();
    private Context context;
    private OnItemClickListener itemClickListener;
    private OnMoreListener moreListener;
    /**
     * Layout resource that is inflated when the footer's holder is created.
     */
    private int moreLayout;

    public MyEasyRecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public abstract MyEasyBaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    public List<T> getAllData() {
        // Returns the list itself, so changes made through it send no notify calls.
        return mObjects;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setMore(@LayoutRes int layoutRes, OnMoreListener listener) {
        this.moreLayout = layoutRes;
        this.moreListener = listener;
        // Full refresh, because the footer may appear or disappear.
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        // Inserts at the old size, so the footer only moves down; with 10 rows, adding 5 notifies
        // positions 10 to 14.
        int start = mObjects.size();
        mObjects.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void insertAll(Collection<? extends T> items, int index) {
        // index must be between 0 and the size; outside that range List.addAll throws
        // IndexOutOfBoundsException.
        mObjects.addAll(index, items);
        notifyItemRangeInserted(index, items.size());
    }

    public void update(T item, int position) {
        mObjects.set(position, item);
        notifyItemChanged(position);
    }

    public void clear() {
        mObjects.clear();
        notifyDataSetChanged();
    }

    private boolean hasMore() {
        // No footer on an empty list, so an empty list never reports onMoreShow.
        return moreListener != null && !mObjects.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mObjects.size() + (hasMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount adds at most one row, so any position at or past the data size is the
        // footer.
        return position < mObjects.size() ? getViewType(position) : TYPE_MORE;
    }

    @Override
    public MyEasyBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            MyEasyBaseViewHolder more = new MyEasyBaseViewHolder(parent, moreLayout);
            // A click on the footer goes straight to onMoreClick.
            more.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreListener.onMoreClick();
                }
            });
            return more;
        }
        final MyEasyBaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because it shifts after inserts above the
                // row; NO_POSITION means the holder is being removed or the data is mid-change.
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyEasyBaseViewHolder holder, int position) {
        if (position < mObjects.size()) {
            holder.setData(mObjects.get(position));
        } else {
            // Runs on every bind of the footer, including rebinds after notifyDataSetChanged, so
            // onMoreShow can come more than once for the same end of the list.
            moreListener.onMoreShow();
        }
    }
}
