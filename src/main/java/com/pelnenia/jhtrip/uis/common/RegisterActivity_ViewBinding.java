/*
 * Connects RegisterActivity to its layout. It looks up the phone, code, password, confirmation and
 * checkbox views plus the privacy and login links by id, and stores them in the activity's fields.
 * It attaches debounced click listeners that call toPrivacy, toLogin and regist. The three
 * clickable views are kept so unbind can detach their listeners; unbind then nulls every bound
 * field, and a second call throws. The code button inside the InputVerify field is not wired here,
 * because RegisterActivity sets that listener itself.
 */
package com.pelnenia.jhtrip.uis.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.InputCommon;
import com.pelnenia.jhtrip.views.InputVerify;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Held only so unbind can detach its listener; there is one field per click target set in the
   * constructor.
   */
  private View view2131231372;

  private View view2131231387;

  private View view2131230819;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Searches the whole window's decor view when no root view is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails, naming the quoted field in its message, if the id is missing or the
    // view has the wrong type.
    target.mInputPhone = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'mInputPhone'", InputCommon.class);
    target.mInputVerify = Utils.findRequiredViewAsType(source, R.id.input_verify, "field 'mInputVerify'", InputVerify.class);
    target.mInputSetPassword = Utils.findRequiredViewAsType(source, R.id.input_set_password, "field 'mInputSetPassword'", InputCommon.class);
    target.mInputConfirmPassword = Utils.findRequiredViewAsType(source, R.id.input_confirm_password, "field 'mInputConfirmPassword'", InputCommon.class);
    target.mCbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'mCbAgree'", CheckBox.class);
    // The privacy and login links are both fields and click targets, so each is fetched once and
    // then cast. The register button is a click target only.
    view = Utils.findRequiredView(source, R.id.tv_privacy, "field 'mTvPrivacy' and method 'toPrivacy'");
    target.mTvPrivacy = Utils.castView(view, R.id.tv_privacy, "field 'mTvPrivacy'", TextView.class);
    view2131231372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_to_login, "field 'mTvToLogin' and method 'toLogin'");
    target.mTvToLogin = Utils.castView(view, R.id.tv_to_login, "field 'mTvToLogin'", TextView.class);
    view2131231387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'regist'");
    view2131230819 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.regist();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above, before it touches any
    // view.
    this.target = null;

    target.mInputPhone = null;
    target.mInputVerify = null;
    target.mInputSetPassword = null;
    target.mInputConfirmPassword = null;
    target.mCbAgree = null;
    target.mTvPrivacy = null;
    target.mTvToLogin = null;

    // Detaching the listeners stops a late click from calling into an activity whose fields are
    // now null.
    view2131231372.setOnClickListener(null);
    view2131231372 = null;
    view2131231387.setOnClickListener(null);
    view2131231387 = null;
    view2131230819.setOnClickListener(null);
    view2131230819 = null;
  }
}
