/*
 * Registration screen: validates the phone, SMS code, password, its confirmation and the agreement
 * checkbox, then submits the registration. After the user confirms the success dialog, it signs in
 * with the same phone and password. A successful sign-in stores the session in DataModel, posts
 * login and registration events, starts the linked account check without waiting for it, and opens
 * MainActivity. A failed sign-in shows the message and closes the screen. The code button sends an
 * SMS to the entered phone and starts a countdown on the code field, and the privacy link shows
 * the bundled policy text in AgreementActivity.
 */
package com.pelnenia.jhtrip.uis.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ResourceUtils;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.dialog.DialogUtils;
import com.pelnenia.jhtrip.events.EventRegistSuccess;
import com.pelnenia.jhtrip.events.EventUserLogin;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.ApiResponse;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.GetTokenResult;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.views.InputCommon;
import com.pelnenia.jhtrip.views.InputVerify;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户注册页面
 */
public class RegisterActivity extends TntNavigatorActivity implements InputVerify.OnBtnVerifyClickListener {


    @BindView(R.id.input_phone)
    InputCommon mInputPhone;
    @BindView(R.id.input_verify)
    InputVerify mInputVerify;
    @BindView(R.id.input_set_password)
    InputCommon mInputSetPassword;
    @BindView(R.id.input_confirm_password)
    InputCommon mInputConfirmPassword;
    @BindView(R.id.cb_agree)
    CheckBox mCbAgree;
    @BindView(R.id.tv_privacy)
    TextView mTvPrivacy;
    @BindView(R.id.tv_to_login)
    TextView mTvToLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.register_title);
        // Routes the code button inside InputVerify to onBtnVerifyClick, which sends the code.
        mInputVerify.setOnBtnVerifyClickListener(this);
        mTvPrivacy.setText(Html.fromHtml(getString(R.string.register_text_privacy)));
        mTvToLogin.setText(Html.fromHtml(getString(R.string.register_btn_to_login)));
    }

    @Override
    public void onBtnVerifyClick(View v) {
        sendCode();
    }

    @OnClick(R.id.btn_register)
    public void regist() {
        // The checks run in on-screen order and stop at the first failure, so only one hint shows
        // at a time.
        final String phone = mInputPhone.getInputText();
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.input_hint_phone));
            return;
        }
        final String code = mInputVerify.getVerifyText();
        if (TextUtils.isEmpty(code)) {
            showMessage(getString(R.string.input_verify_hint));
            return;
        }
        final String pwd = mInputSetPassword.getInputText();
        if (TextUtils.isEmpty(pwd)) {
            showMessage(getString(R.string.input_hint_set_password));
            return;
        }
        String confirm = mInputConfirmPassword.getInputText();
        if (TextUtils.isEmpty(confirm)) {
            showMessage(getString(R.string.input_hint_confirm_password));
            return;
        }
        // An exact, case-sensitive comparison; both fields are already known to be non-empty.
        if (!pwd.equals(confirm)) {
            showMessage(getString(R.string.msg_confirm_pwd_error));
            return;
        }
        // The agreement checkbox is checked last, only after every field check passes.
        if (!mCbAgree.isChecked()) {
            showMessage(getString(R.string.register_msg_privacy));
            return;
        }
        //添加用户
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("mobilePhone", phone);
        apiRequest.addParam("dx_code", code);
        apiRequest.addParam("password",md5(pwd));
        apiRequest.addParam("userType", "MOBILE");
        // The result is the new user's id, which is saved below once the dialog is confirmed.
        ApiClient.getInstance().register(apiRequest, this, new ResponseListener<Integer>() {
            @Override
            public void onSuccess(String msg, Integer userId) {
                // Nothing is saved and no sign-in starts until the user taps the dialog's confirm
                // button.
                DialogUtils.showDialogSucc(RegisterActivity.this, false, msg, getString(R.string.dialog_btn_confirm), new DialogUtils.BtnListener() {
                    @Override
                    public void onBtn() {
                        //保存账号与用户ID
                        DataModel.getInstance().saveAccount(phone);
                        // String.valueOf turns the id into text, e.g. 1024 becomes "1024". The
                        // sign-in that follows overwrites it with the UID from the token result.
                        DataModel.getInstance().saveUserNo(String.valueOf(userId));
                        //登录账户
                        login(phone,pwd);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                showMessage(msg);
            }
        });
    }



    @OnClick(R.id.tv_privacy)
    public void toPrivacy() {
        // Reads the policy file from assets as GB2312 text and shows it in AgreementActivity under
        // a fixed title.
        String content = ResourceUtils.readAssets2String("policys/policy_privacy.txt","GB2312");
        Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
        intent.putExtra(AgreementActivity.EXTRA_TITLE, "用户协议和隐私政策");
        intent.putExtra(AgreementActivity.EXTRA_CONTENT, content);
        startActivity(intent);
    }

    @OnClick(R.id.tv_to_login)
    public void toLogin() {
        // Only closes this screen, returning to whatever opened it.
        finish();
    }

    //登录
    private void login(String phone, String password){
        // Passes false as isAutoLogin, unlike LoginActivity, which passes true.
        Action.login(this, false, phone, password, new Action.LoginResult() {
            @Override
            public void onSuccess(String msg, GetTokenResult data) {
                //保存个人信息
                DataModel.getInstance().saveAccount(phone);
                DataModel.getInstance().saveToken(data.getToken());
                DataModel.getInstance().saveUserNo(data.getUID());
                //保存个人信息
                UserMessage userMessage = new UserMessage();
                userMessage.setTel(phone);
                userMessage.setUserName(phone);
                DataModel.getInstance().setUserMessage(userMessage);
                //发送登录通知
                EventBus.getDefault().post(new EventUserLogin());
                //检查对应的三联账号
                Action.checkHasQcodeAccount(RegisterActivity.this, null);
                //发送注册成功通知
                EventBus.getDefault().post(new EventRegistSuccess());
                //跳转到主界面
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and closes
                // the screens above it. The account check started above with a null listener may
                // still be running when this starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            @Override
            public void onFail(String msg) {
                showMessage(msg);
                // The screen closes on sign-in failure even though the account was already created
                // and its phone and id saved.
                finish();
            }
        });
    }

    private void sendCode() {
        // Only checks that the phone is non-empty. The countdown starts only after the server
        // accepts the request, so a failed send starts no countdown.
        String phone = mInputPhone.getInputText();
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.input_hint_phone));
            return;
        }
        ApiClient.getInstance().sendCode(phone, this, new ResponseListener<ApiResponse>() {
            @Override
            public void onSuccess(String msg, ApiResponse data) {
                showMessage(msg);
                mInputVerify.countDown(Const.SECOND_VERIFY_COUNT_DOWN);
            }

            @Override
            public void onFail(String msg) {
                showMessage(msg);
            }
        });
    }
}
