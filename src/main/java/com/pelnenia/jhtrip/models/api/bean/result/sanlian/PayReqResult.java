/*
 * Gson model of a top-up order reply. Each field is bound to a capitalised server key by
 * @SerializedName, and every value stays a string.
 */
package com.pelnenia.jhtrip.models.api.bean.result.sanlian;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 充值下单结果：订单号与调起支付的参数（支付宝为订单串 Package）
 */
public class PayReqResult {

    @Expose
    @SerializedName("OrderNO")
    private String orderNO;
    @Expose
    @SerializedName("Package")
    private String pkg;
    /**
     * The merchant, prepay, nonce, timestamp and signature values are passed through exactly as
     * the server sends them.
     */
    @Expose
    @SerializedName("MchId")
    private String mchId;
    @Expose
    @SerializedName("PrepayId")
    private String prepayId;
    @Expose
    @SerializedName("NonceStr")
    private String nonceStr;
    @Expose
    @SerializedName("TimeStamp")
    private String timeStamp;
    @Expose
    @SerializedName("PaySign")
    private String paySign;

    public String getOrderNO() {
        return orderNO;
    }

    public String getPackage() {
        return pkg;
    }

    public String getMchId() {
        return mchId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPaySign() {
        return paySign;
    }
}
