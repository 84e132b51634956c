/*
 * Login screen: checks that phone and password are filled in and signs in through Action.login. On
 * success it stores the account, token, user number and a minimal user profile in DataModel and
 * announces the login on EventBus. It closes with RESULT_OK only after the linked account check
 * has finished. A failed sign-in shows the server message and keeps the screen open. The phone
 * field is prefilled from the last saved account, and two links open the password recovery and
 * registration screens.
 */
package com.pelnenia.jhtrip.uis.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.events.EventUserLogin;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.GetTokenResult;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;
import com.pelnenia.jhtrip.views.InputCommon;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户登录
 */

public class LoginActivity extends TntNavigatorActivity {


    /**
     * Filled in by ButterKnife.bind in onCreate and null until then.
     */
    @BindView(R.id.input_phone)
    InputCommon mInputPhone;
    @BindView(R.id.input_password)
    InputCommon mInputPassword;
    @BindView(R.id.tv_to_register)
    TextView mTvToRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initViews();
    }


    private void initViews(){
        setTitle(R.string.login_title);
        mTvToRegister.setText(Html.fromHtml(getString(R.string.login_btn_to_register)));
        //登录账号回显
        mInputPhone.setInputText(DataModel.getInstance().getAccount());
    }

    /**
     * 登录操作
     */
    @OnClick(R.id.btn_login)
    public void login(){
        // An empty field stops the request with a hint. The phone is checked first, so when both
        // fields are empty only the phone hint appears.
        final String phone = mInputPhone.getInputText();
        if(TextUtils.isEmpty(phone)){
            showMessage(getString(R.string.input_hint_phone));
            return;
        }
        final String password = mInputPassword.getInputText();
        if(TextUtils.isEmpty(password)){
            showMessage(getString(R.string.input_hint_password));
            return;
        }
        // Passes true as isAutoLogin to Action.login, unlike the registration flow, which passes
        // false.
        Action.login(this, true, phone, password, new Action.LoginResult() {
            @Override
            public void onSuccess(String msg, GetTokenResult data) {
                //存储信息
                DataModel.getInstance().saveAccount(phone);
                // The result is read without a null check, so a success must carry a token result.
                DataModel.getInstance().saveToken(data.getToken());
                DataModel.getInstance().saveUserNo(data.getUID());
                //保存个人信息
                UserMessage userMessage = new UserMessage();
                // No profile is fetched here; the phone serves as both the telephone and the user
                // name.
                userMessage.setTel(phone);
                userMessage.setUserName(phone);
                DataModel.getInstance().setUserMessage(userMessage);
                //发送登录通知
                EventBus.getDefault().post(new EventUserLogin());
                //检查对应的三联账号
                Action.checkHasQcodeAccount(LoginActivity.this, new Action.CheckHasQcodeAccountDone() {
                    @Override
                    public void onFinish() {
                        //设置返回值，登录成功
                        setResult(RESULT_OK);
                        // finish runs inside onFinish, which fires whether the account lookup
                        // succeeds or fails, so the caller gets RESULT_OK whenever sign-in itself
                        // succeeded.
                        finish();
                    }
                });

            }

            @Override
            public void onFail(String msg) {
                showMessage(msg);
            }
        });

    }

    private void getUserMessage(String phone){
        ApiClient.getInstance().getUserMessage(phone, this, new ResponseListener<UserMessage>() {
            @Override
            public void onSuccess(String msg, UserMessage data) {
                if(data != null){
                    DataModel.getInstance().setUserMessage(data);
                    //设置返回值，登录成功
                    setResult(RESULT_OK);
                    finish();
                }else{
                    showMessage(msg);
                }

            }

            @Override
            public void onFail(String msg) {
                showMessage(msg);
            }
        });
    }

    @OnClick(R.id.tv_to_retrieve_pwd)
    public void toRetrievePwd(){
        startActivity(new Intent(this,RetrievePwdActivity.class));
    }

    @OnClick(R.id.tv_to_register)
    public void toRegister(){
        // Registration opens on top of this screen. RegisterActivity's toLogin link only finishes,
        // which returns here.
        startActivity(new Intent(this,RegisterActivity.class));
    }
}
