/*
 * User profile model. userNo, userName, tel and sex carry @Expose. token and accountno do not, so
 * a Gson that requires @Expose leaves them out of its output.
 */
package com.pelnenia.jhtrip.models.api.bean;

import com.google.gson.annotations.Expose;

/**
 * 用户信息；H5 页面读取的是它的 Gson 形式（字段名即键名）
 */
public class UserMessage {

    @Expose
    private String userNo;
    @Expose
    private String userName;
    @Expose
    private String tel;
    /** 0 男，1 女 */
    @Expose
    private int sex;
    /**
     * No getters exist for these two fields; only the setters below write them.
     */
    private String token;
    private String accountno;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Any value other than 1, including the default 0, shows as male.
     */
    public String getSexStr() {
        return sex == 1 ? "女" : "男";
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccountno(String accountno) {
        this.accountno = accountno;
    }
}
