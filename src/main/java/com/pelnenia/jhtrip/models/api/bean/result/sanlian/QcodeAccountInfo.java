/*
 * Gson model of an account's two balances as floats. Absent keys leave them at 0, and float
 * amounts are approximate.
 */
package com.pelnenia.jhtrip.models.api.bean.result.sanlian;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 账户余额：可退余额与手续费余额（元）
 */
public class QcodeAccountInfo {

    @Expose
    @SerializedName("Balance")
    private float balance;
    @Expose
    @SerializedName("FeeBalance")
    private float feeBalance;

    public float getBalance() {
        return balance;
    }

    public float getFeeBalance() {
        return feeBalance;
    }
}
