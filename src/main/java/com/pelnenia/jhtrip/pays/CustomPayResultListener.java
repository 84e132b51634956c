package com.pelnenia.jhtrip.pays;

public interface CustomPayResultListener {

    /**
     * AliPay and WechatPay report customized payments to this listener with only these two codes.
     */
    int RESULT_CODE_SUCC = 9000;
    int RESULT_CODE_FAIL = 0;

    /**
     * @param code 结果码
     * @param memo 结果说明
     * @see #RESULT_CODE_SUCC
     * @see #RESULT_CODE_FAIL
     */
    void onResult(int code, String memo);

}
