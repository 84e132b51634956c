/*
 * Shared sign-in helpers used by the login and registration screens. login builds a token request
 * from a phone number and an MD5-hashed password, then forwards the API result to a LoginResult.
 * checkHasQcodeAccount fetches the account list for the stored token and UID and saves the first
 * entry into DataModel. Callers run login first and call checkHasQcodeAccount from its success
 * path, after the token and user number are saved, because the list request reads both from
 * DataModel.
 */
package com.pelnenia.jhtrip.uis.common;

import android.content.Context;
import android.text.TextUtils;

import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.GetTokenResult;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.QcodeAccount;
import com.pelnenia.jhtrip.models.data.DataModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 这里处理一些通用的逻辑操作
 */

public class Action {

    /**
     * The listener may be null. When one is given, onFinish is called after either success or
     * failure, so callers can wait for the check without caring how it turned out.
     */
    public static void checkHasQcodeAccount(Context context, CheckHasQcodeAccountDone listener){
        /*
        查询该账号绑定的三联账户列表，若有，默认取第一个保存
         */
        ApiRequest apiRequest= new ApiRequest();
        apiRequest.addParam("token", DataModel.getInstance().getToken());
        apiRequest.addParam("UID",DataModel.getInstance().getUserNo());
        ApiClient.getInstance().getAccountList(apiRequest, context, new ResponseListener<List<QcodeAccount>>() {
            @Override
            public void onSuccess(String msg, List<QcodeAccount> data) {
                // An empty or null list saves null, which clears any stored account. A failed
                // request leaves the stored account as it was.
                if(data == null || data.size() == 0){
                    DataModel.getInstance().saveQcodeAccount(null);
                }else{
                    QcodeAccount account = data.get(0);
                    DataModel.getInstance().saveQcodeAccount(account);
                }
                if(listener != null){
                    listener.onFinish();
                }
            }

            @Override
            public void onFail(String msg) {
                if(listener != null){
                    listener.onFinish();
                }
            }
        });
    }

    public interface CheckHasQcodeAccountDone{
        void onFinish();
    }

    public static void login(Context context, boolean isAutoLogin, String phone, String password, LoginResult listener){
        ApiRequest apiRequest = new ApiRequest();
        // The account name is the phone with a MOBILE. prefix, e.g. 13800000000 becomes
        // MOBILE.13800000000.
        apiRequest.addParam("username","MOBILE."+phone);
        apiRequest.addParam("password",md5(password));
        ApiClient.getInstance().getToken(apiRequest, context,isAutoLogin, new ResponseListener<GetTokenResult>() {
            @Override
            public void onSuccess(String msg, GetTokenResult data) {
                // The listener is called without a null check, so callers must always pass one.
                listener.onSuccess(msg, data);
            }

            @Override
            public void onFail(String msg) {
                listener.onFail(msg);
            }
        });
    }
    public interface LoginResult{
        void onSuccess(String msg, GetTokenResult data);
        void onFail(String msg);
    }
    /**
     * Returns the MD5 digest as 32 uppercase hex characters. Empty or null input, or a missing MD5
     * provider, yields an empty string.
     */
    private static String md5( String text ) {
        if( TextUtils.isEmpty(text) ){
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes without an argument encodes with the platform default charset.
            byte[] results = md.digest(text.getBytes());
            String resultString = "";
            for (byte b : results) {
                // Masking with 255 turns the signed byte into 0..255, and the padding keeps two
                // digits per byte. For example, byte -1 becomes 255 and "ff", and byte 10 becomes
                // "a" and then "0a"; both are uppercased at the end.
                int res = b & 255;
                String single = Integer.toHexString(res);
                if (single.length() == 1) {
                    single = "0" + single;
                }
                resultString += single;
            }
            return resultString.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
