/*
 * Connects YKRechargeActivity's annotated fields and click handlers to views in its layout, and
 * undoes that in unbind. The one-argument constructor searches from the window's decor view, so it
 * must run after setContentView. Grid item clicks pass the clicked position to onAmountClick. The
 * description text and the recharge button call toAgreement and recharge through debouncing click
 * listeners.
 */
package com.pelnenia.jhtrip.uis.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.TntMeasureGridView;

public class YKRechargeActivity_ViewBinding implements Unbinder {
  private YKRechargeActivity target;

  /**
   * The three view fields keep the views that received listeners, so unbind can detach those
   * listeners after the activity's fields are nulled.
   */
  private View view2131230940;

  private View view2131231347;

  private View view2131230816;

  @UiThread
  public YKRechargeActivity_ViewBinding(YKRechargeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public YKRechargeActivity_ViewBinding(final YKRechargeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the error message names both the field and
    // the method.
    view = Utils.findRequiredView(source, R.id.gv_amounts, "field 'mGvAmounts' and method 'onAmountClick'");
    target.mGvAmounts = Utils.castView(view, R.id.gv_amounts, "field 'mGvAmounts'", TntMeasureGridView.class);
    view2131230940 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onAmountClick(p2);
      }
    });
    target.mCbAlipay = Utils.findRequiredViewAsType(source, R.id.cb_alipay, "field 'mCbAlipay'", CheckBox.class);
    target.mCbWechat = Utils.findRequiredViewAsType(source, R.id.cb_wechat, "field 'mCbWechat'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_desc, "field 'mTvDesc' and method 'toAgreement'");
    target.mTvDesc = Utils.castView(view, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    view2131231347 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAgreement();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_recharge, "method 'recharge'");
    view2131230816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recharge();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    YKRechargeActivity target = this.target;
    // A second unbind call fails here, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGvAmounts = null;
    target.mCbAlipay = null;
    target.mCbWechat = null;
    target.mTvDesc = null;

    ((AdapterView<?>) view2131230940).setOnItemClickListener(null);
    view2131230940 = null;
    // Listeners are removed through the kept view references, since the target's fields are
    // already null at this point.
    view2131231347.setOnClickListener(null);
    view2131231347 = null;
    view2131230816.setOnClickListener(null);
    view2131230816 = null;
  }
}
