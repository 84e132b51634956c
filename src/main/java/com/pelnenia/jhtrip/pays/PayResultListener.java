package com.pelnenia.jhtrip.pays;

public interface PayResultListener {

    /**
     * onResult() takes a boolean, so these codes are never passed to it.
     */
    int RESULT_CODE_SUCC = 9000;
    int RESULT_CODE_FAIL = 0;

    /**
     * @param isSuccess 是否支付成功
     * @param memo      结果说明
     */
    void onResult(boolean isSuccess, String memo);

}
