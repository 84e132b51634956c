/*
 * Connects RetrievePwdActivity's four input fields and its retrieve button to views in a layout,
 * and undoes that in unbind. The one-argument constructor searches from the window's decor view.
 * Each lookup is required, so a missing or wrongly typed view fails while constructing. unbind
 * works once, and a second call throws.
 */
package com.pelnenia.jhtrip.uis.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.InputCommon;
import com.pelnenia.jhtrip.views.InputVerify;

public class RetrievePwdActivity_ViewBinding implements Unbinder {
  private RetrievePwdActivity target;

  /**
   * The button has no field on the activity, so it is kept here for unbind to detach its listener.
   */
  private View btnRetrievePassword;

  @UiThread
  public RetrievePwdActivity_ViewBinding(RetrievePwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RetrievePwdActivity_ViewBinding(final RetrievePwdActivity target, View source) {
    this.target = target;

    View view;
    target.mInputPhone = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'mInputPhone'", InputCommon.class);
    target.mInputVerify = Utils.findRequiredViewAsType(source, R.id.input_verify, "field 'mInputVerify'", InputVerify.class);
    target.mInputSetPassword = Utils.findRequiredViewAsType(source, R.id.input_set_password, "field 'mInputSetPassword'", InputCommon.class);
    target.mInputConfirmPassword = Utils.findRequiredViewAsType(source, R.id.input_confirm_password, "field 'mInputConfirmPassword'", InputCommon.class);
    // The button is needed only for its click, so it is found without a type cast.
    view = Utils.findRequiredView(source, R.id.btn_retrieve_password, "method 'retrieve'");
    btnRetrievePassword = view;
    // A debouncing listener forwards to retrieve and filters repeated taps that come in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retrieve();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RetrievePwdActivity target = this.target;
    // Clearing target first makes unbind one-shot: the null check turns any later call into an
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputPhone = null;
    target.mInputVerify = null;
    target.mInputSetPassword = null;
    target.mInputConfirmPassword = null;

    // Removing the listener drops the anonymous class's reference to the activity held by the
    // view.
    btnRetrievePassword.setOnClickListener(null);
    btnRetrievePassword = null;
  }
}
