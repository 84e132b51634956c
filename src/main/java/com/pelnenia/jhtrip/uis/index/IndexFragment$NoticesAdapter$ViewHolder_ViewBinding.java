/*
 * Connects a notice row's view to its holder. The constructor finds the title and time views in
 * the source view by id and writes them into the target's fields, and unbind nulls those fields.
 */
package com.pelnenia.jhtrip.uis.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

public class IndexFragment$NoticesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private IndexFragment.NoticesAdapter.ViewHolder target;

  @UiThread
  public IndexFragment$NoticesAdapter$ViewHolder_ViewBinding(
    IndexFragment.NoticesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexFragment.NoticesAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvTime = null;
  }
}
