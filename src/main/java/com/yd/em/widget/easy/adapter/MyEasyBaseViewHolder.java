package com.yd.em.widget.easy.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row inflated from a layout; subclasses look their views up with $ and fill them in
 * setData.
 */
public class MyEasyBaseViewHolder extends RecyclerView.ViewHolder {

    public MyEasyBaseViewHolder(ViewGroup parent, @LayoutRes int layoutRes) {
        // Inflated against parent for its layout params but not attached; the RecyclerView
        // attaches it.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /**
     * Does nothing by default; the adapter calls it with the row's item.
     */
    public void setData(Object data) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(@IdRes int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller.
        return (T) itemView.findViewById(id);
    }
}
