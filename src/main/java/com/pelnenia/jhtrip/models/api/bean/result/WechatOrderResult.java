/*
 * Gson model of the parameters needed to start a WeChat Pay request. All values are kept as
 * strings, in the form the server sends them.
 */
package com.pelnenia.jhtrip.models.api.bean.result;

import com.google.gson.annotations.Expose;

/**
 * 微信下单结果，即调起微信支付的参数
 */
public class WechatOrderResult {

    @Expose
    private String appId;
    @Expose
    private String partnerId;
    @Expose
    private String prepayId;
    @Expose
    private String nonceStr;
    @Expose
    private String timestamp;
    @Expose
    private String pkg;
    @Expose
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPkg() {
        return pkg;
    }

    public String getSign() {
        return sign;
    }
}
