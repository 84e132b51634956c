/*
 * Connects LoginActivity to its layout. It looks up the two input fields and the register link by
 * id, stores them in the activity's fields, and attaches debounced click listeners that call
 * toRegister, login and toRetrievePwd. The clickable views are kept so unbind can detach their
 * listeners and drop every reference; a second unbind throws.
 */
package com.pelnenia.jhtrip.uis.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.InputCommon;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept only so unbind can remove its click listener. The three view fields match the three
   * listeners set in the constructor.
   */
  private View view2131230814;

  private View view2131231390;

  private View view2131231389;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no explicit root view, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails, naming the quoted field in its message, if the id is missing or the
    // view has the wrong type.
    target.mInputPhone = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'mInputPhone'", InputCommon.class);
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mInputPassword'", InputCommon.class);
    // The register link is both a bound field and a click target, so it is fetched once and then
    // cast. The login button and the recovery link are click targets only.
    view = Utils.findRequiredView(source, R.id.tv_to_register, "field 'mTvToRegister' and method 'toRegister'");
    target.mTvToRegister = Utils.castView(view, R.id.tv_to_register, "field 'mTvToRegister'", TextView.class);
    view2131231389 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'login'");
    view2131230814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_to_retrieve_pwd, "method 'toRetrievePwd'");
    view2131231390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toRetrievePwd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so a repeated call fails at the check above instead
    // of reaching the already-nulled views.
    this.target = null;

    target.mInputPhone = null;
    target.mInputPassword = null;
    target.mTvToRegister = null;

    // Detaching the listeners stops a late click from calling into an activity whose fields are
    // now null.
    view2131231389.setOnClickListener(null);
    view2131231389 = null;
    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    view2131231390.setOnClickListener(null);
    view2131231390 = null;
  }
}
