/*
 * Runs Alipay payments in two flows: pay tops up the stored deposit account through
 * postAccountTopup, while payForCustomize requests an order string for an externally numbered
 * order. Both hand the server's order data to Alipay's PayTask on a new thread, because payV2
 * blocks until the user finishes, and the result map comes back as a message to mAliPayHandler.
 * The handler maps resultStatus "9000" to success and notifies whichever listeners are set; for
 * the top-up flow it also reports the outcome through payCallback. Listener, order number and
 * amount are instance fields, so one instance tracks one payment at a time.
 */
package com.pelnenia.jhtrip.pays;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pelnenia.jhtrip.globals.JhUrl;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.AlipayOrderResult;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.PayReqResult;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.models.data.bean.AlipayResult;

import java.util.Map;

public class AliPay {


    /**
     * Message code shared by both pay threads, so the handler can tell Alipay results apart from
     * other messages.
     */
    private static final int ALIPAY_RESULT_MSG = 22;

    private PayResultListener mListener;
    private CustomPayResultListener mCustomListener;

    private String mOrderNo;
    private float mAmount;
    private Activity mContext;

    @SuppressLint("HandlerLeak")
    private Handler mAliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ALIPAY_RESULT_MSG) {
                // msg.obj is the Map returned by PayTask.payV2, sent by payReq or payCustomReq.
                AlipayResult result = new AlipayResult((Map<String, String>) msg.obj);
                result.getResult();
                // 判断resultStatus 为9000则代表支付成功
                String resultStatus = result.getResultStatus();
                // The listener fields are checked independently and never cleared, so an instance
                // that has run both pay and payForCustomize notifies both listeners for any later
                // result.
                if (mListener != null) {
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        mListener.onResult(true, "支付成功");
                    } else {
                        mListener.onResult(false, "支付失败");
                    }

                    // 支付回调(主要记录流水而已)
                    payCallback(resultStatus);
                }
                if (mCustomListener != null) {
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        mCustomListener.onResult(CustomPayResultListener.RESULT_CODE_SUCC, result.getMemo());
                    } else {
                        mCustomListener.onResult(CustomPayResultListener.RESULT_CODE_FAIL, result.getMemo());
                    }
                }

            }
        }
    };

    public AliPay(Activity context) {
        mContext = context;
    }

    /**
     * @param amount   金额
     * @param listener 支付结果通知
     */
    public void pay(float amount, PayResultListener listener) {
        // The amount is kept because payCallback sends it again after the payment finishes.
        mAmount = amount;
        mListener = listener;

        ApiRequest request = new ApiRequest();
        request.addParam("UID", DataModel.getInstance().getUserNo());
        request.addParam("token", DataModel.getInstance().getToken());
        // A saved deposit account is expected: getQcodeAccount returns null when none is stored,
        // so callers should first check hasQcodeAccount.
        request.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());
        request.addParam("Amount", String.valueOf(mAmount));
        // PayMethodId "1" marks Alipay both here and in payCallback; WechatPay sends "0".
        request.addParam("PayMethodId", "1");
        ApiClient.getInstance().postAccountTopup(request, mContext, new ResponseListener<PayReqResult>() {
            @Override
            public void onSuccess(String message, PayReqResult result) {
                if (result != null) {
                    // Saved so that payCallback can refer to the same order once Alipay returns.
                    mOrderNo = result.getOrderNO();

                    payReq(result);
                } else {
                    if (mListener != null) {
                        mListener.onResult(false, message);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                if (mListener != null) {
                    mListener.onResult(false, message);
                }
            }
        });
    }

    private void payReq(final PayReqResult payReqResult) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                // payV2 blocks this worker thread until the Alipay flow ends; passing true asks
                // the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(payReqResult.getPackage(), true);
                Message msg = new Message();
                msg.what = ALIPAY_RESULT_MSG;
                msg.obj = result;
                // Sending through the handler moves the result back to the handler's thread before
                // any listener runs.
                mAliPayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payCallback(String resultStatus) {
        ApiRequest request = new ApiRequest();
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());
        request.addParam("Amount", String.valueOf(mAmount));
        request.addParam("orderNO", mOrderNo);
        request.addParam("PayMethodId", "1");
        // PayResult "1" with 支付成功 is sent only for status "9000"; any other status is reported as
        // "0".
        if (TextUtils.equals(resultStatus, "9000")) {
            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            request.addParam("PayResult", "1");
            request.addParam("PayMsg", "支付成功");
        } else {
            request.addParam("PayResult", "0");
            request.addParam("PayMsg", "支付失败");
        }

        // The server's response is ignored in both branches, and a failure here does not reach the
        // listener, which has already been notified.
        ApiClient.getInstance().payCallBack(request, mContext, new ResponseListener<String>() {
            @Override
            public void onSuccess(String message, String result) {

            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * 定制项目支付
     *
     * @param amount      金额
     * @param outTradeNo  我们产生的订单号
     * @param mCustomListener 支付结果通知
     */
    public void payForCustomize(String amount, String outTradeNo, CustomPayResultListener mCustomListener) {
        // The parameter shadows the field, so the callbacks below use AliPay.this to read the
        // field.
        this.mCustomListener = mCustomListener;

        ApiRequest request = new ApiRequest();
        request.addParam("userNo", DataModel.getInstance().getUserNo());
        request.addParam("outTradeNo", outTradeNo);
        request.addParam("amount", amount);
        // Unlike pay, this posts to the customize Alipay URL and sends only the user number, the
        // order number and the amount string unchanged.
        request.setUrl(JhUrl.getCustomizeAlipayUrl());

        ApiClient.getInstance().alipayOrderForCustomize(request, mContext, new ResponseListener<AlipayOrderResult>() {
            @Override
            public void onSuccess(String message, AlipayOrderResult result) {
                if (result != null) {
                    payCustomReq(result);
                } else {
                    if (AliPay.this.mCustomListener != null) {
                        AliPay.this.mCustomListener.onResult(CustomPayResultListener.RESULT_CODE_FAIL, message);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                if (AliPay.this.mCustomListener != null) {
                    AliPay.this.mCustomListener.onResult(CustomPayResultListener.RESULT_CODE_FAIL, message);
                }
            }
        });
    }

    private void payCustomReq(final AlipayOrderResult alipayResult) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                // The server-signed order string from AlipayOrderResult is passed to payV2 as is.
                Map<String, String> result = alipay.payV2(alipayResult.getOrderStr(), true);
                Message msg = new Message();
                msg.what = ALIPAY_RESULT_MSG;
                msg.obj = result;
                mAliPayHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
