/*
 * Connects the wallet screen's four views and its three tappable areas under the root view to the
 * fragment. Each tappable area gets a listener that calls the matching fragment method, and it is
 * kept in a field so unbind can detach it. unbind clears the fragment's fields and the three
 * listeners, and it may run only once per instance.
 */
package com.pelnenia.jhtrip.uis.personal.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

public class WalletFragment_ViewBinding implements Unbinder {
  private WalletFragment target;

  /**
   * Kept only so unbind can remove their listeners and drop the view references.
   */
  private View layoutRecharge;
  private View layoutRefund;
  private View layoutTransactions;

  @UiThread
  public WalletFragment_ViewBinding(final WalletFragment target, View source) {
    this.target = target;

    // Reused for each clickable lookup. The quoted method name goes into the error if the id is
    // missing.
    View view;
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mLayoutLeftBtns = Utils.findRequiredViewAsType(source, R.id.layout_left_btns, "field 'mLayoutLeftBtns'", LinearLayout.class);
    target.mNavigatorTitle = Utils.findRequiredViewAsType(source, R.id.navigator_title, "field 'mNavigatorTitle'", TextView.class);
    target.mTbNavigator = Utils.findRequiredViewAsType(source, R.id.tb_navigator, "field 'mTbNavigator'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.layout_recharge, "method 'toRecharge'");
    layoutRecharge = view;
    // The debouncing listener drops repeat taps that arrive before the main thread has finished
    // handling the first one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toRecharge();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_refund, "method 'toRefund'");
    layoutRefund = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toRefund();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_transactions, "method 'toTransactions'");
    layoutTransactions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toTransactions();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw above instead of running again.
    this.target = null;

    target.mTvBalance = null;
    target.mLayoutLeftBtns = null;
    target.mNavigatorTitle = null;
    target.mTbNavigator = null;

    // Each listener holds the fragment, so it is removed before the view reference is dropped.
    layoutRecharge.setOnClickListener(null);
    layoutRecharge = null;
    layoutRefund.setOnClickListener(null);
    layoutRefund = null;
    layoutTransactions.setOnClickListener(null);
    layoutTransactions = null;
  }
}
