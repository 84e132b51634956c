/*
 * Wires the two text views of one complaint list row into its holder and clears them again. The
 * constructor looks both views up by id in the row view, and unbind may run only once per binding.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.complains;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

public class ComplainsFragment$ComplainsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ComplainsFragment.ComplainsAdapter.ViewHolder target;

  @UiThread
  public ComplainsFragment$ComplainsAdapter$ViewHolder_ViewBinding(
      ComplainsFragment.ComplainsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or the view is not a TextView,
    // so a layout change fails as soon as the row is bound.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComplainsFragment.ComplainsAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvTime = null;
  }
}
