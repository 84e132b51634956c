/*
 * Gson model holding the single order string from the Alipay order endpoint.
 */
package com.pelnenia.jhtrip.models.api.bean.result;

import com.google.gson.annotations.Expose;

/**
 * 支付宝下单结果，即交给支付宝 SDK 的订单串
 */
public class AlipayOrderResult {

    @Expose
    private String orderStr;

    public String getOrderStr() {
        return orderStr;
    }
}
