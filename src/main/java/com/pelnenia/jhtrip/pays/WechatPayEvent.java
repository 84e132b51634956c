/*
 * Immutable carrier of one WeChat payment result that WechatPay receives through EventBus.
 * WechatPay decides success by comparing respCode with BaseResp.ErrCode.ERR_OK and passes the
 * transaction id and error string on unchanged.
 */
package com.pelnenia.jhtrip.pays;

public class WechatPayEvent {

    private int mRespCode;
    private String mTransactionId;
    private String mErrStr;


    /**
     * 构造方法
     *
     * @param respCode      根据该字段判断是否支付成功
     * @param transactionId 无需处理
     * @param errStr        无需处理
     */
    public WechatPayEvent(int respCode, String transactionId, String errStr) {
        this.mRespCode = respCode;
        this.mTransactionId = transactionId;
        this.mErrStr = errStr;
    }

    /**
     * 返回的状态码
     */
    public int getRespCode() {
        return mRespCode;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getmErrStr() {
        return mErrStr;
    }
}
