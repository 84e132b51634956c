/*
 * Stacks a refresh layout holding the list, a centred spinner and an error text, and show makes
 * just one of the three visible. The observer registered in setAdapter switches back to the list
 * on a full change or an insertion. So a load that adds rows ends the spinner or error without any
 * call from the caller. The other public methods pass straight through to the RecyclerView or the
 * SwipeRefreshLayout.
 */
package com.yd.em.widget.easy;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A RecyclerView under a SwipeRefreshLayout, with a spinner and an error text over it. The list
 * shows itself again as soon as its adapter changes, so callers only ever ask for the spinner or
 * the error.
 */
public class MyEasyRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ProgressBar progressView;
    private final TextView errorView;

    /**
     * Handles only full changes and insertions; item updates, removals and moves leave whichever
     * view is showing.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showContent();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showContent();
        }
    };

    public MyEasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        refreshLayout = new SwipeRefreshLayout(context);
        // The RecyclerView is the SwipeRefreshLayout's only child, which the refresh layout uses
        // to tell whether a pull should start a refresh.
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context);
        // Added after the refresh layout, so the spinner and the error text draw above it.
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText("加载失败");
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts out showing the list.
        showContent();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // This registration is what makes a later insertion or full change in the adapter bring
        // the list back into view.
        adapter.registerAdapterDataObserver(observer);
        recyclerView.setAdapter(adapter);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void showProgress() {
        show(progressView);
    }

    public void showError() {
        show(errorView);
    }

    private void showContent() {
        show(refreshLayout);
    }

    private void show(View view) {
        // The list becomes INVISIBLE, not GONE, so it keeps its full size while covered; the
        // spinner and error become GONE so they take no space.
        refreshLayout.setVisibility(view == refreshLayout ? VISIBLE : INVISIBLE);
        progressView.setVisibility(view == progressView ? VISIBLE : GONE);
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
    }
}
