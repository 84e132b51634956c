/*
 * Changes the logged-in user's password from a three-field form. changePassword checks that the
 * old, new and confirm fields are non-empty and that new equals confirm. It then sends both
 * passwords as md5 hashes with the stored token, user number and account phone. On success it
 * shows the server message and returns to its parent, which it casts to PersonalFragment, so it
 * must be hosted inside one.
 */
package com.pelnenia.jhtrip.uis.personal.infos;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;
import com.pelnenia.jhtrip.uis.personal.PersonalFragment;
import com.pelnenia.jhtrip.views.InputCommon;

/**
 * Changes the log-in password: the old one, the new one twice.
 */
public class ResetPasswordFragment extends BasePersonalSubFragment {

    private InputCommon mInputOldPassword;
    private InputCommon mInputSetPassword;
    private InputCommon mInputConfirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, R.layout.fragment_reset_password, new IFirstViewCreated() {
            @Override
            public void onFirstViewCreated(View view) {
                mInputOldPassword = (InputCommon) view.findViewById(R.id.input_old_password);
                mInputSetPassword = (InputCommon) view.findViewById(R.id.input_set_password);
                mInputConfirmPassword = (InputCommon) view.findViewById(R.id.input_confirm_password);
                view.findViewById(R.id.btn_reset_password).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changePassword();
                    }
                });
            }
        });
    }

    /**
     * Checks stop at the first failure and show only that field's hint.
     */
    private void changePassword() {
        String oldPassword = mInputOldPassword.getInputText();
        if (TextUtils.isEmpty(oldPassword)) {
            showMessage(getString(R.string.reset_password_hint_old));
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
        // The comparison is exact on the text getInputText returns, so even a case or space
        // difference is rejected here.
        if (!password.equals(confirmPassword)) {
            showMessage(getString(R.string.msg_confirm_pwd_error));
            return;
        }
        ApiRequest request = new ApiRequest();
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("UID", DataModel.getInstance().getUserNo());
        request.addParam("MobilePhone", DataModel.getInstance().getAccount());
        // Only the md5 hashes go out, never the plain text; the phone comes from the stored
        // account, not from any input.
        request.addParam("OldPassword", TntNavigatorActivity.md5(oldPassword));
        request.addParam("NewPassword", TntNavigatorActivity.md5(password));
        ApiClient.getInstance().postChangePassword(request, getActivityContext(), new ResponseListener<String>() {
            @Override
            public void onSuccess(String message, String data) {
                // After the message, the cast below requires a PersonalFragment parent; there is
                // no activity fallback as in RealAuthFragment.
                showMessage(message);
                ((PersonalFragment) getParentFragment()).back();
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
            }
        });
    }

    @Override
    public int getTitle() {
        return R.string.reset_password_title;
    }
}
