/*
 * Lets the user bind a new phone number, confirmed with a verification code that the server sends.
 * Tapping the code button asks the server to send a code to the typed number, and the code field's
 * countdown starts only once that succeeds. Tapping bind sends the user number, the new number and
 * the code together. Both actions check only that their fields are not empty before calling the
 * server, and both show the server's message on failure.
 */
package com.pelnenia.jhtrip.uis.personal.infos;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.dialog.DialogUtils;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.ApiResponse;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.base.TntCacheFragment;
import com.pelnenia.jhtrip.views.InputCommon;
import com.pelnenia.jhtrip.views.InputVerify;

/**
 * 绑定手机号
 */

public class BindPhoneFragment extends BasePersonalSubFragment {

    @BindView(R.id.input_phone)
    InputCommon mInputPhone;

    @BindView(R.id.input_verify)
    InputVerify mInputVerify;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, R.layout.fragment_bind_phone, new TntCacheFragment.IFirstViewCreated() {
            @Override
            public void onFirstViewCreated(View view) {
                // Binding has to come first because initViews sets a listener on mInputVerify.
                unbinder = ButterKnife.bind(getFragmentContext(), view);
                initViews();
            }
        });
    }

    private void initViews() {
        mInputVerify.setOnBtnVerifyClickListener(new InputVerify.OnBtnVerifyClickListener() {
            @Override
            public void onBtnVerifyClick(View v) {
                sendCode();
            }
        });
    }

    @OnClick(R.id.btn_bind)
    public void bind() {
        // The phone is checked before the code, so with both fields empty only the phone hint
        // shows. TextUtils.isEmpty treats null and "" alike, and nothing else about the number is
        // checked here.
        String phone = mInputPhone.getInputText();
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.bind_phone_input_hint_phone));
            return;
        }

        String verify = mInputVerify.getVerifyText();
        if (TextUtils.isEmpty(verify)) {
            showMessage(getString(R.string.input_verify_hint));
            return;
        }

        // The server receives userNo, newTel and code; no request goes out unless both fields hold
        // text.
        ApiRequest request = new ApiRequest();
        request.addParam("userNo", DataModel.getInstance().getUserNo());
        request.addParam("newTel", phone);
        request.addParam("code", verify);

        ApiClient.getInstance().bindPhone(request, getActivityContext(), new ResponseListener<ApiResponse>() {
            @Override
            public void onSuccess(String respDesc, ApiResponse response) {
                // On success the server's description is shown in a confirm dialog, and the input
                // fields keep their contents.
                DialogUtils.showDialogSucc(getActivityContext(), false, respDesc, getString(R.string.dialog_btn_confirm), null);
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
            }
        });
    }

    private void sendCode() {
        // The number is read when the code is sent and read again in bind(), so a number edited
        // after sending is the one that gets bound.
        String phone = mInputPhone.getInputText();
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.bind_phone_input_hint_phone));
            return;
        }

        ApiClient.getInstance().sendCode(phone, getActivityContext(), new ResponseListener<ApiResponse>() {
            @Override
            public void onSuccess(String respDesc, ApiResponse response) {
                showMessage(respDesc);
                // The countdown starts only after the server accepts the send, so a failed request
                // starts no countdown.
                mInputVerify.countDown(Const.SECOND_VERIFY_COUNT_DOWN);
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
            }
        });
    }

    @Override
    public int getTitle() {
        return R.string.bind_phone_title;
    }
}
