/*
 * Lets a user reset a forgotten password. The phone field feeds two requests: one for a
 * verification code and one for the reset. Tapping the verify control reaches sendCode, which asks
 * the server for a code and starts the control's countdown once the send succeeds. Tapping the
 * retrieve button runs retrieve, which checks all four fields locally before posting the reset; on
 * success it shows a dialog whose button closes the screen. The view fields are null until
 * ButterKnife.bind runs in onCreate.
 */
package com.pelnenia.jhtrip.uis.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.dialog.DialogUtils;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.ApiResponse;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;
import com.pelnenia.jhtrip.views.InputCommon;
import com.pelnenia.jhtrip.views.InputVerify;

/**
 * Implementing OnBtnVerifyClickListener lets initViews register this activity to receive taps from
 * the verify control's button.
 */
public class RetrievePwdActivity extends TntNavigatorActivity implements InputVerify.OnBtnVerifyClickListener {
    @BindView(R.id.input_phone)
    InputCommon mInputPhone;
    @BindView(R.id.input_verify)
    InputVerify mInputVerify;
    @BindView(R.id.input_set_password)
    InputCommon mInputSetPassword;
    @BindView(R.id.input_confirm_password)
    InputCommon mInputConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pwd);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout, and initViews then uses them.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.retrieve_pwd_title);
        mInputVerify.setOnBtnVerifyClickListener(this);
    }

    @OnClick(R.id.btn_retrieve_password)
    public void retrieve() {
        String tel = mInputPhone.getInputText();
        if (TextUtils.isEmpty(tel)) {
            showMessage(getString(R.string.input_hint_phone));
            return;
        }
        String code = mInputVerify.getVerifyText();
        if (TextUtils.isEmpty(code)) {
            showMessage(getString(R.string.input_verify_hint));
            return;
        }
        String password = mInputSetPassword.getInputText();
        if (TextUtils.isEmpty(password)) {
            showMessage(getString(R.string.input_hint_set_password));
            return;
        }
        String confirmPassword = mInputConfirmPassword.getInputText();
        if (TextUtils.isEmpty(confirmPassword)) {
            showMessage(getString(R.string.input_hint_confirm_password));
            return;
        }
        if (!password.equals(confirmPassword)) {
            showMessage(getString(R.string.msg_confirm_pwd_error));
            return;
        }
        ApiRequest request = new ApiRequest();
        // Only the md5 form of the new password is sent; the confirm copy is used only for the
        // local match.
        request.addParam("NewPassword", md5(password));
        request.addParam("MobilePhone", tel);
        request.addParam("dx_code", code);
        ApiClient.getInstance().postResetPassword(request, this, new ResponseListener<String>() {
            @Override
            public void onSuccess(String message, String data) {
                // The screen closes only from the dialog's button, so the server's message is
                // shown before leaving.
                DialogUtils.showDialogSucc(RetrievePwdActivity.this, false, message, getString(R.string.dialog_btn_confirm), new DialogUtils.BtnListener() {
                    @Override
                    public void onBtn() {
                        RetrievePwdActivity.this.finish();
                    }
                });
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
            }
        });
    }

    @Override
    public void onBtnVerifyClick(View view) {
        sendCode();
    }

    private void sendCode() {
        // The phone field is read again at tap time rather than stored, so this number and the one
        // sent with the reset are each read when their own button is tapped.
        String tel = mInputPhone.getInputText();
        if (TextUtils.isEmpty(tel)) {
            showMessage(getString(R.string.input_hint_phone));
            return;
        }
        ApiClient.getInstance().sendCode(tel, this, new ResponseListener<ApiResponse>() {
            @Override
            public void onSuccess(String message, ApiResponse data) {
                showMessage(message);
                // The countdown starts only after the server confirms the send; a failure just
                // shows the message.
                mInputVerify.countDown(Const.SECOND_VERIFY_COUNT_DOWN);
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
            }
        });
    }
}
