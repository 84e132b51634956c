/*
 * Gson model of the login reply, bound to the server's Token and UID keys. getUID keeps the key's
 * upper-case spelling.
 */
package com.pelnenia.jhtrip.models.api.bean.result.sanlian;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 登录得到的令牌与用户编号
 */
public class GetTokenResult {

    @Expose
    @SerializedName("Token")
    private String token;
    @Expose
    @SerializedName("UID")
    private String uid;

    public String getToken() {
        return token;
    }

    public String getUID() {
        return uid;
    }
}
