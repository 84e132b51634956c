/*
 * Connects a followed-line row holder to its two text views and later detaches them. The
 * constructor finds the line-name and start-end views in the row and assigns them into the holder,
 * failing at once if either is absent or of another type. Unbind nulls both fields and may run
 * only once; a second call throws IllegalStateException.
 */
package com.pelnenia.jhtrip.uis.personal.follows;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

public class FollowsFragment$FollowssAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FollowsFragment.FollowssAdapter.ViewHolder target;

    @UiThread
    public FollowsFragment$FollowssAdapter$ViewHolder_ViewBinding(FollowsFragment.FollowssAdapter.ViewHolder target, View source) {
        this.target = target;

        target.mTvLineName = Utils.findRequiredViewAsType(source, R.id.tv_line_name, "field 'mTvLineName'", TextView.class);
        target.mTvStartEnd = Utils.findRequiredViewAsType(source, R.id.tv_start_end, "field 'mTvStartEnd'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FollowsFragment.FollowssAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvLineName = null;
        target.mTvStartEnd = null;
    }
}
