/*
 * Binds and releases the single amount TextView of an amount-grid row holder: the constructor
 * looks it up by id in the given row view, and unbind clears it again.
 */
package com.pelnenia.jhtrip.uis.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

public class YKRechargeActivity$AmountsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private YKRechargeActivity.AmountsAdapter.ViewHolder target;

  @UiThread
  public YKRechargeActivity$AmountsAdapter$ViewHolder_ViewBinding(YKRechargeActivity.AmountsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    YKRechargeActivity.AmountsAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAmount = null;
  }
}
