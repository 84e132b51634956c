/*
 * Sets each list row's ViewHolder fields to the title and time views found in that row, and clears
 * them on unbind. The ViewHolder binds in its constructor, so this runs once for each inflated row
 * and not for rows that are reused.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.msgs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

public class MsgsFragment$MsgsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MsgsFragment.MsgsAdapter.ViewHolder target;

  @UiThread
  public MsgsFragment$MsgsAdapter$ViewHolder_ViewBinding(MsgsFragment.MsgsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the row layout lacks the id or the view there is not a TextView.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgsFragment.MsgsAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvTime = null;
  }
}
