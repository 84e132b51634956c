/*
 * Connects SplashActivity's splash image and skip button to layout views and sends button taps to
 * pass; unbind reverses this. The button is found once and stored both on the activity as mBtnPass
 * and here, so that unbind can remove its listener. Lookups are required and typed, so missing or
 * wrongly typed views throw during construction, and a second unbind throws.
 */
package com.pelnenia.jhtrip.uis.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelnenia.jhtrip.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View btnPass;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    target.mIvSplash = Utils.findRequiredViewAsType(source, R.id.iv_splash, "field 'mIvSplash'", SimpleDraweeView.class);
    // One lookup serves both the field and the click method, so the description names both for the
    // error message.
    view = Utils.findRequiredView(source, R.id.btn_pass, "field 'mBtnPass' and method 'pass'");
    // castView checks that the view found is a Button before assigning it.
    target.mBtnPass = Utils.castView(view, R.id.btn_pass, "field 'mBtnPass'", Button.class);
    btnPass = view;
    // The debouncing listener filters quick repeat taps before calling pass.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pass();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind fails here, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvSplash = null;
    target.mBtnPass = null;

    // Detaching the listener drops the view's reference to the activity through the anonymous
    // class.
    btnPass.setOnClickListener(null);
    btnPass = null;
  }
}
