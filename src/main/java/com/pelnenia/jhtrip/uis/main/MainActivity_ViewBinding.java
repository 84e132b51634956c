/*
 * Binds MainActivity's radio group, four tab buttons and pager to views from the window or from a
 * given root. Clicks on the QR code area go to toQrcode through a debounced listener. That
 * clickable view is kept so unbind can clear its listener; unbind releases everything once and
 * throws if called again.
 */
package com.pelnenia.jhtrip.uis.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.TntNoSwipeableViewPager;
import com.pelnenia.jhtrip.views.TntRadioButton;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * The activity has no field for the QR code area, so this is the only reference to it; unbind
   * needs it to remove the click listener.
   */
  private View layoutQrcodeView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Throws if any id is missing from the layout or belongs to a view of another type.
    target.mRgTabs = Utils.findRequiredViewAsType(source, R.id.rg_tabs, "field 'mRgTabs'", RadioGroup.class);
    target.mRadioIndex = Utils.findRequiredViewAsType(source, R.id.radio_index, "field 'mRadioIndex'", TntRadioButton.class);
    target.mRadioBus = Utils.findRequiredViewAsType(source, R.id.radio_bus, "field 'mRadioBus'", TntRadioButton.class);
    target.mRadioRecharge = Utils.findRequiredViewAsType(source, R.id.radio_recharge, "field 'mRadioRecharge'", TntRadioButton.class);
    target.mRadioPersonal = Utils.findRequiredViewAsType(source, R.id.radio_personal, "field 'mRadioPersonal'", TntRadioButton.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", TntNoSwipeableViewPager.class);
    view = Utils.findRequiredView(source, R.id.layout_qrcode, "method 'toQrcode'");
    layoutQrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toQrcode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A null target means this binding was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRgTabs = null;
    target.mRadioIndex = null;
    target.mRadioBus = null;
    target.mRadioRecharge = null;
    target.mRadioPersonal = null;
    target.mViewPager = null;

    layoutQrcodeView.setOnClickListener(null);
    layoutQrcodeView = null;
  }
}
