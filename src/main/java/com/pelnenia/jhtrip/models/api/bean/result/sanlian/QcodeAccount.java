/*
 * Gson model of one Qcode account: its account number and mobile phone, read from the AccountNO
 * and MobilePhone keys.
 */
package com.pelnenia.jhtrip.models.api.bean.result.sanlian;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 二维码（三联）账户
 */
public class QcodeAccount {

    @Expose
    @SerializedName("AccountNO")
    private String accountNO;
    @Expose
    @SerializedName("MobilePhone")
    private String mobilePhone;

    public String getAccountNO() {
        return accountNO;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }
}
