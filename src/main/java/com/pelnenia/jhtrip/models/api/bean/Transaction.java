/*
 * Gson model of one account transaction, mapping the server's capitalised keys onto camel-case
 * fields.
 */
package com.pelnenia.jhtrip.models.api.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 账户流水（充值、退款、刷码）
 */
public class Transaction {

    @Expose
    @SerializedName("TxnDateTime")
    private String txnDateTime;
    @Expose
    @SerializedName("TxnAmount")
    private String txnAmount;
    @Expose
    @SerializedName("TotalBalance")
    private float totalBalance;
    @Expose
    @SerializedName("UndoDateTime")
    private String undoDateTime;

    public String getTxnDateTime() {
        return txnDateTime;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    /**
     * Two decimals in the default locale, so 12.5f gives "12.50". A float such as 0.1 is not exact
     * but still prints as "0.10".
     */
    public String getTotalBalanceStr() {
        return String.format("%.2f", totalBalance);
    }

    public String getUndoDateTime() {
        return undoDateTime;
    }
}
