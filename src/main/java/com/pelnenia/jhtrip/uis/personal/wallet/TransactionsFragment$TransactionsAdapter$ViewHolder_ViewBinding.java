/*
 * Wires one transaction row's four text views to its holder and clears them again. The constructor
 * looks up each id under the row's root view and casts it. unbind drops the holder reference
 * first, so a second call is rejected.
 */
package com.pelnenia.jhtrip.uis.personal.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

public class TransactionsFragment$TransactionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set only until unbind. Null afterwards means the bindings are cleared.
   */
  private TransactionsFragment.TransactionsAdapter.ViewHolder target;

  @UiThread
  public TransactionsFragment$TransactionsAdapter$ViewHolder_ViewBinding(TransactionsFragment.TransactionsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing under source or is not a TextView. The quoted
    // field name goes into that error text.
    target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'mTvType'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactionsFragment.TransactionsAdapter.ViewHolder target = this.target;
    // The target field is cleared before the holder's fields, so a repeated unbind stops here
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvType = null;
    target.mTvTime = null;
    target.mTvBalance = null;
    target.mTvAmount = null;
  }
}
