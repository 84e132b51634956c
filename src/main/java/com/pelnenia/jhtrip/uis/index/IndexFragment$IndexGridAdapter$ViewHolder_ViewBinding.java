/*
 * Connects a grid cell's view to its holder. The constructor finds the icon and label views in the
 * source view by id and stores them on the target, and unbind clears both fields again.
 */
package com.pelnenia.jhtrip.uis.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.TntIconText;

public class IndexFragment$IndexGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  private IndexFragment.IndexGridAdapter.ViewHolder target;

  @UiThread
  public IndexFragment$IndexGridAdapter$ViewHolder_ViewBinding(
    IndexFragment.IndexGridAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mItIcon = Utils.findRequiredViewAsType(source, R.id.it_icon, "field 'mItIcon'", TntIconText.class);
    target.mTvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'mTvText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexFragment.IndexGridAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItIcon = null;
    target.mTvText = null;
  }
}
