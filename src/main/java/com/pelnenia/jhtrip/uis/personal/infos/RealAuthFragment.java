/*
 * Collects a phone number and an SMS code to open the user's QR account. The view callback finds
 * the inputs, prefills the phone from the stored account, and wires the send-code button to
 * sendVerifyCode and the agreement link and apply button to onClick. apply checks phone, code and
 * agreement, posts the request, then refreshes the QR account state through
 * Action.checkHasQcodeAccount before announcing success. Inside a PersonalFragment it goes back
 * there; otherwise it finishes its host activity.
 */
package com.pelnenia.jhtrip.uis.personal.infos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.blankj.utilcode.util.ResourceUtils;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.events.EventApplyQcode;
import com.pelnenia.jhtrip.globals.AppParam;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.common.Action;
import com.pelnenia.jhtrip.uis.common.AgreementActivity;
import com.pelnenia.jhtrip.uis.personal.PersonalFragment;
import com.pelnenia.jhtrip.views.InputCommon;
import com.pelnenia.jhtrip.views.InputVerify;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the user's QR account: phone, SMS code, the auth agreement. Also the form of
 * ApplyQcodeActivity.
 */
public class RealAuthFragment extends BasePersonalSubFragment implements View.OnClickListener {

    private InputCommon mInputPhone;
    private InputVerify mInputVerify;
    private CheckBox mCbAgree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three fields are set only inside this first-view callback, so sendVerifyCode and
        // apply rely on it having run before any click reaches them.
        return setContentView(inflater, container, R.layout.fragment_real_auth, new IFirstViewCreated() {
            @Override
            public void onFirstViewCreated(View view) {
                mInputPhone = (InputCommon) view.findViewById(R.id.input_phone);
                mInputVerify = (InputVerify) view.findViewById(R.id.input_verify);
                mCbAgree = (CheckBox) view.findViewById(R.id.cb_agree);
                // The phone is only a prefill; whatever the user leaves in the field is what both
                // requests send.
                mInputPhone.setInputText(DataModel.getInstance().getAccount());
                mInputVerify.setOnBtnVerifyClickListener(new InputVerify.OnBtnVerifyClickListener() {
                    @Override
                    public void onBtnVerifyClick(View v) {
                        sendVerifyCode();
                    }
                });
                view.findViewById(R.id.tv_agreement).setOnClickListener(RealAuthFragment.this);
                view.findViewById(R.id.btn_apply).setOnClickListener(RealAuthFragment.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the agreement link and the apply button register this listener, so any id other
        // than tv_agreement is handled as apply.
        if (v.getId() == R.id.tv_agreement) {
            Intent intent = new Intent(getActivityContext(), AgreementActivity.class);
            intent.putExtra(AgreementActivity.EXTRA_TITLE, getString(R.string.apply_qcode_agreement_title));
            // The auth policy text is read from assets with the GB2312 charset and handed whole to
            // AgreementActivity as an extra.
            intent.putExtra(AgreementActivity.EXTRA_CONTENT, ResourceUtils.readAssets2String(AppParam.FILE_PATH_POLICY_AUTH, "GB2312"));
            startActivity(intent);
        } else {
            apply();
        }
    }

    private void sendVerifyCode() {
        String phone = mInputPhone.getInputText();
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.input_hint_phone));
            return;
        }
        ApiRequest request = new ApiRequest();
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("MobilePhone", phone);
        ApiClient.getInstance().sendVerifyCode(request, getActivityContext(), new ResponseListener<String>() {
            @Override
            public void onSuccess(String message, String data) {
                showMessage(message);
                // The countdown starts only after the server accepts the send, so a failed send
                // leaves the button usable at once.
                mInputVerify.countDown(Const.SECOND_VERIFY_COUNT_DOWN);
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
            }
        });
    }

    private void apply() {
        String phone = mInputPhone.getInputText();
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.input_hint_phone));
            return;
        }
        String code = mInputVerify.getVerifyText();
        if (TextUtils.isEmpty(code)) {
            showMessage(getString(R.string.input_verify_hint));
            return;
        }
        // Checks run phone, then code, then agreement; only the first failing one shows its
        // message.
        if (!mCbAgree.isChecked()) {
            showMessage(getString(R.string.apply_qcode_msg_agree));
            return;
        }
        ApiRequest request = new ApiRequest();
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("UID", DataModel.getInstance().getUserNo());
        request.addParam("MobilePhone", phone);
        request.addParam("VerifyCode", code);
        ApiClient.getInstance().postAccountApply(request, getActivityContext(), new ResponseListener<String>() {
            @Override
            public void onSuccess(final String message, String data) {
                // The account state is refreshed first, so EventApplyQcode listeners see the new
                // account; the server's success message waits for that refresh to finish.
                Action.checkHasQcodeAccount(getActivityContext(), new Action.CheckHasQcodeAccountDone() {
                    @Override
                    public void onFinish() {
                        EventBus.getDefault().post(new EventApplyQcode());
                        showMessage(message);
                        // Under ApplyQcodeActivity the fragment is added straight to the activity
                        // and has no parent fragment, so the else branch closes the activity.
                        if (getParentFragment() instanceof PersonalFragment) {
                            ((PersonalFragment) getParentFragment()).back();
                        } else {
                            getActivity().finish();
                        }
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
    public int getTitle() {
        return R.string.apply_qcode_title;
    }
}
