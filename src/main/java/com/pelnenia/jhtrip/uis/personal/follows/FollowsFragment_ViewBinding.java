/*
 * Attaches the follows fragment to its list and pull-to-refresh frame, and routes list taps to its
 * item-click handler by position. Unbind detaches all of it and may run only once.
 */
package com.pelnenia.jhtrip.uis.personal.follows;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import net.tuofang.refresh.LoadMoreListView;

public class FollowsFragment_ViewBinding implements Unbinder {
    private FollowsFragment target;

    private View lvFollowsView;

    @UiThread
    public FollowsFragment_ViewBinding(final FollowsFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.lv_follows, "field 'mLvFollows' and method 'onFollowItemClick'");
        target.mLvFollows = Utils.castView(view, R.id.lv_follows, "field 'mLvFollows'", LoadMoreListView.class);
        // The list view is kept so that unbind can remove the click listener after the fragment's
        // own field has been nulled.
        lvFollowsView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Only the tapped position is passed on; the clicked view and the row id are
                // dropped.
                target.onFollowItemClick(p2);
            }
        });
        target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr_frame, "field 'mPtrFrame'", PtrClassicFrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FollowsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are cleared and then the listener, so the list no longer holds a callback
        // into the fragment.
        target.mLvFollows = null;
        target.mPtrFrame = null;

        ((AdapterView<?>) lvFollowsView).setOnItemClickListener(null);
        lvFollowsView = null;
    }
}
