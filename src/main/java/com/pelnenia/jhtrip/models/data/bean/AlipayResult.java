/*
 * Copies the Alipay SDK's result map into three string fields.
 */
package com.pelnenia.jhtrip.models.data.bean;

import java.util.Map;

/**
 * 支付宝 SDK payV2 返回的结果表：resultStatus（9000 为成功）、result、memo
 */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map leaves every field null instead of throwing, and any key missing from the map
     * also gives null.
     */
    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
