/*
 * Keeps the signed-in user's session data (token, account, user number and a JSON-serialized
 * deposit account) in a private SharedPreferences file, with an in-memory cache in front of each
 * value, plus a first-launch flag and an IMEI lookup. initialize must run once before getInstance,
 * which otherwise throws AssertionError. Each save writes the cache field and then commits
 * synchronously. Each getter returns the cached value unless it is empty, and otherwise reloads it
 * from preferences with "" as the default. clearLogin resets the login values together, and
 * alreadyLogin judges login only by a non-empty user number.
 */
package com.pelnenia.jhtrip.models.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.PhoneUtils;
import com.google.gson.Gson;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.QcodeAccount;

/**
 * 应用内数据管理，记录用户数据
 */
public class DataModel {

    /**
     * Single shared instance, created only by the first initialize call; later calls keep the
     * first Context.
     */
    private static DataModel mInstance;
    private Context mContext;

    private final String SHARE_PREFERENCES_NAME = "LYX";

    private final String KEY_FIRST_LAUNCH = "first_launch";

    private final String KEY_TOKEN = "token";
    private final String KEY_ACCOUNT = "account";
    private final String KEY_USER_NO = "userNo";
    private final String KEY_QCODE_ACCOUNT = "qcodeAccount";

    private SharedPreferences mPreferences;
    private String mToken, mAccount, mUserNo, mQcodeAccount;
    private UserMessage mUserMessage;

    private DataModel(Context context) {
        mContext = context;

        mPreferences = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Calling this more than once does nothing after the first call, so a second Context is
     * ignored.
     */
    public static void initialize(Context context) {
        if (mInstance == null) {
            mInstance = new DataModel(context);
        }
    }

    public static DataModel getInstance() {
        if (mInstance == null) {
            throw new AssertionError("api service must init first!");
        }

        return mInstance;

    }

    /**************************** 设备信息 ********************/
    public String getImei() {
        // Stays null when PhoneUtils throws SecurityException, so callers must handle a null IMEI.
        String imei = null;
        try {
            imei = PhoneUtils.getIMEI();
        } catch (SecurityException e) {
        }

        return imei;
    }

    /**************************** 首次启动 ********************/

    public boolean isFirstLaunch() {
        // Defaults to true, so the app counts as first-launched until launched() has written
        // false.
        return mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    /**
     * App启动过后，不是第一次了
     */
    public void launched() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_FIRST_LAUNCH, false);
        // commit writes synchronously on the calling thread and blocks until the file is written,
        // unlike apply.
        editor.commit();
    }

    /**************************** token ********************/
    public void saveToken(String token) {
        this.mToken = token;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    public void clearToken() {
        this.mToken = null;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(KEY_TOKEN);
        editor.commit();
    }

    /**
     * An empty cached token, including "" after an earlier miss, forces another read; with nothing
     * stored this returns "" rather than null.
     */
    public String getToken() {
        if (!TextUtils.isEmpty(mToken)) {
            return mToken;
        }
        mToken = mPreferences.getString(KEY_TOKEN, "");
        return mToken;
    }
    /**************************** account ********************/

    public void saveAccount(String account) {
        this.mAccount = account;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_ACCOUNT, account);
        editor.commit();
    }

    public String getAccount() {
        if (TextUtils.isEmpty(mAccount)) {
            mAccount = mPreferences.getString(KEY_ACCOUNT, "");
        }
        return mAccount;
    }


    public void clearAccount() {
        this.mAccount = null;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(KEY_ACCOUNT);
        editor.commit();
    }

    /**************************** userMessage ********************/

    public void setUserMessage(UserMessage userMessage){
        this.mUserMessage = userMessage;
    }

    /**
     * Held only in memory and never persisted, so it is null after a process restart until
     * setUserMessage is called again.
     */
    public UserMessage getUserMessage(){
        return mUserMessage;
    }
    /**************************** userNo ********************/

    public void saveUserNo(long userNo) {
        // Stores the number as decimal text, e.g. 1024 becomes "1024", so both overloads share one
        // key.
        saveUserNo(String.valueOf(userNo));
    }

    public void saveUserNo(String userNo) {
        this.mUserNo = userNo;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_USER_NO, userNo);
        editor.commit();
    }

    public boolean alreadyLogin() {
        // Login state depends only on the stored user number; a token without a user number still
        // counts as logged out.
        return !TextUtils.isEmpty(getUserNo());
    }

    public String getUserNo() {
        if (TextUtils.isEmpty(mUserNo)) {
            mUserNo = mPreferences.getString(KEY_USER_NO, "");
        }
        return mUserNo;
    }

    public void clearUserNo() {
        this.mUserNo = null;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(KEY_USER_NO);
        editor.commit();
    }

    /**
     * 清除登录信息
     */
    public void clearLogin() {
        clearUserNo();
        clearToken();
        clearQcodeAccount();
        clearAccount();
        // Replaces the profile with a newly constructed UserMessage rather than null.
        mUserMessage = new UserMessage();
    }

    /**************************** QcodeAccount ********************/
    // 这里存入的是QcodeAccount的json字符串，以下方法则相应的做了序列化与反序列化的操作

    public void saveQcodeAccount(QcodeAccount qcodeAccount) {
        String qcodeAccountStr = null;
        if (qcodeAccount != null) {
            // A null account leaves the string null; Android's putString treats a null value like
            // remove, so saving null clears the stored account.
            qcodeAccountStr = new Gson().toJson(qcodeAccount);
        }

        this.mQcodeAccount = qcodeAccountStr;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_QCODE_ACCOUNT, qcodeAccountStr);
        editor.commit();
    }

    public QcodeAccount getQcodeAccount() {
        if (TextUtils.isEmpty(mQcodeAccount)) {
            mQcodeAccount = mPreferences.getString(KEY_QCODE_ACCOUNT, "");
        }
        // Deserializes a fresh object on every call; Gson returns null for the empty default, so
        // with no stored account this returns null.
        return new Gson().fromJson(mQcodeAccount, QcodeAccount.class);
    }

    /**
     * 判断存款账号是否存在
     *
     * @return true ：存在 false ：不存在
     */
    public boolean hasQcodeAccount() {
        // Requires both a stored account and a non-empty account number; getQcodeAccount runs
        // twice here, parsing the JSON each time.
        return getQcodeAccount() != null && !TextUtils.isEmpty(getQcodeAccount().getAccountNO());
    }

    /**
     * 获取存款账号 开通状态
     */
    public String getQcodeAccountStatus() {
        // Yields "已开通: " followed by the stored mobile phone when an account exists, otherwise
        // "未开通".
        return hasQcodeAccount() ? "已开通: " + getQcodeAccount().getMobilePhone() : "未开通";
    }



    public void clearQcodeAccount() {
        this.mQcodeAccount = null;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(KEY_QCODE_ACCOUNT);
        editor.commit();
    }


}
