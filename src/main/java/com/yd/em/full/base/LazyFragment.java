package com.yd.em.full.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page that reads its arguments in initData when created and builds its content in
 * lazyInitView only once it is first shown: a ViewPager marks the pages beside the current one as
 * not yet visible.
 */
public abstract class LazyFragment extends Fragment {

    /**
     * The view built in the first onCreateView is kept and returned again after the pager detaches
     * and reattaches the page.
     */
    private View rootView;
    private Bundle savedState;
    /**
     * Set before lazyInitView runs, so a visibility change fired from inside it cannot start a
     * second build.
     */
    private boolean viewInitialized;

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void lazyInitView(View root, Bundle savedInstanceState);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A page the pager detached and attaches again keeps the view it already built.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        // lazyInitView gets the state from the latest onCreateView, even when the view was
        // inflated earlier.
        savedState = savedInstanceState;
        initViewIfShown();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before onCreateView; rootView is then null and the build waits for
        // onCreateView.
        initViewIfShown();
    }

    private void initViewIfShown() {
        if (!viewInitialized && rootView != null && getUserVisibleHint()) {
            viewInitialized = true;
            lazyInitView(rootView, savedState);
        }
    }
}
