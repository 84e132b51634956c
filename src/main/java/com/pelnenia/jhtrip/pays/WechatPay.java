/*
 * Starts WeChat Pay payments in two flows that mirror AliPay: pay tops up the stored deposit
 * account via postAccountTopup, and payForCustomize fetches a prepared order for an external order
 * number. Each builds a PayReq from the server's reply and sends it with IWXAPI.sendReq, which
 * returns before the user pays. The outcome arrives later as a WechatPayEvent on EventBus, so the
 * instance registers itself before each request and unregisters after a failure or once the event
 * is handled. onWechatPayEvent notifies the listeners that are set and, for the top-up flow,
 * reports the result to the server with the order number, amount and merchant id saved earlier.
 */
package com.pelnenia.jhtrip.pays;

import android.app.Activity;
import android.text.TextUtils;

import com.pelnenia.jhtrip.globals.JhUrl;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.WechatOrderResult;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.PayReqResult;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WechatPay {

    public static final String TAG_PAY_SANLIAN = "TAG_PAY_SANLIAN";
    public static final String TAG_PAY_NO_SANLIAN = "TAG_PAY_NO_SANLIAN";//用于其他项目前缀

    private PayResultListener mListener;
    private CustomPayResultListener mCustomListener;

    /**
     * Merchant id from the top-up reply, kept so payCallback can send it as SellerId.
     */
    private String mSellId;
    private String mOrderNo;
    private float mAmount;
    private Activity mContext;

    public WechatPay(Activity context) {
        mContext = context;
    }

    /**
     * @param amount   金额
     * @param listener 支付结果通知
     */
    public void pay(float amount, PayResultListener listener) {
        // Registering before the network call means the result event cannot arrive before this
        // object listens; the isRegistered check avoids EventBus's exception on registering the
        // same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mAmount = amount;
        mListener = listener;

        ApiRequest request = new ApiRequest();
        request.addParam("UID", DataModel.getInstance().getUserNo());
        request.addParam("token", DataModel.getInstance().getToken());
        // As in AliPay, getQcodeAccount returns null when no account is stored, so a saved deposit
        // account is expected here.
        request.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());
        request.addParam("Amount", String.valueOf(mAmount));
        // PayMethodId "0" marks WeChat Pay; AliPay sends "1".
        request.addParam("PayMethodId", "0");
        request.addParam("ClientIp", "192.168.1.40");//写死

        ApiClient.getInstance().postAccountTopup(request, mContext, new ResponseListener<PayReqResult>() {
            @Override
            public void onSuccess(String message, PayReqResult result) {
                if (result != null) {
                    mOrderNo = result.getOrderNO();

                    payReq(result);
                } else {
                    // Unregistering on each failure path keeps this instance from receiving a
                    // later WechatPayEvent that belongs to another payment.
                    EventBus.getDefault().unregister(WechatPay.this);
                    if (mListener != null) {
                        mListener.onResult(false, message);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                EventBus.getDefault().unregister(WechatPay.this);
                if (mListener != null) {
                    mListener.onResult(false, message);
                }
            }
        });
    }

    private void payReq(PayReqResult result) {
        // Saved before sending so the later callback can report which merchant handled the
        // payment.
        mSellId = result.getMchId();

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = result.getMchId();
        req.prepayId = result.getPrepayId();
        req.nonceStr = result.getNonceStr();
        req.timeStamp = result.getTimeStamp();
        req.packageValue = result.getPackage();
        // The request carries the paySign value from the server's reply as its signature.
        req.sign = result.getPaySign();
        signNum(req);

        // sendReq only hands the request to the WeChat app; the result comes back later through
        // onWechatPayEvent.
        api.sendReq(req);
    }

    /**
     * 生成请求签名
     */
    private String signNum(PayReq req) {
        // Fields are joined as key=value pairs in ascending key order (appid, noncestr, package,
        // partnerid, prepayid, timestamp), the key is appended last, and the uppercased MD5 hex is
        // returned.
        String sb = "appid=" + "YOUR_WECHAT_APP_ID" + "&noncestr="
                + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId
                + "&prepayid=" + req.prepayId + "&timestamp="
                + req.timeStamp;
        sb += "&key=YOUR_WECHAT_API_KEY";
        return md5(sb).toUpperCase();
    }

    private static String md5(String value) {
        // Empty or null input returns "" without hashing.
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        StringBuilder md5Value = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes to whatever
            // bytes that charset produces.
            byte[] bytes = digest.digest(value.getBytes());
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, giving "ff" instead
                // of a sign-extended "ffffffff".
                String str = Integer.toHexString(b & 0xff);
                if (str.length() == 1) {
                    // Pads single-digit values so each byte takes two characters, e.g. 0x0a gives
                    // "a" and then "0a"; the 16 MD5 bytes thus give 32 hex characters.
                    str = "0" + str;
                }

                md5Value.append(str);
            }

            return md5Value.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    /**
     * Called only from onWechatPayEvent for the top-up flow; TransactionId comes from the event,
     * while orderNO, Amount and SellerId come from the fields set by pay and payReq.
     */
    private void payCallback(WechatPayEvent resp) {
        ApiRequest request = new ApiRequest();
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());
        request.addParam("Amount", String.valueOf(mAmount));
        request.addParam("PayMethodId", "0");

        // ERR_OK is the WeChat SDK's success code; any other code is sent as PayResult "0".
        if (resp.getRespCode() == BaseResp.ErrCode.ERR_OK) {
            request.addParam("PayResult", "1");
            request.addParam("PayMsg", "支付成功");
        } else {
            request.addParam("PayResult", "0");
            request.addParam("PayMsg", "支付失败");
        }

        request.addParam("TransactionId", resp.getTransactionId());
        request.addParam("SellerId", mSellId);
        request.addParam("AppId", "YOUR_WECHAT_APP_ID");
        request.addParam("orderNO", mOrderNo);

        // The server's response is ignored, and a failure here does not reach the listener, which
        // has already been notified.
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
        // Same registration guard as in pay, so the event from this payment reaches
        // onWechatPayEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The parameter shadows the field, hence WechatPay.this in the callbacks.
        this.mCustomListener = mCustomListener;

        ApiRequest request = new ApiRequest();
        request.addParam("userNo", DataModel.getInstance().getUserNo());
        request.addParam("outTradeNo", outTradeNo);
        request.addParam("amount", amount);
        request.setUrl(JhUrl.getCustomizeWechatPayUrl());

        ApiClient.getInstance().wechatOrderForCustomize(request, mContext, new ResponseListener<WechatOrderResult>() {
            @Override
            public void onSuccess(String message, WechatOrderResult result) {
                if (result != null) {
                    payCustomizeReq(result);
                } else {
                    EventBus.getDefault().unregister(WechatPay.this);
                    if (WechatPay.this.mCustomListener != null) {
                        WechatPay.this.mCustomListener.onResult(CustomPayResultListener.RESULT_CODE_FAIL, message);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                EventBus.getDefault().unregister(WechatPay.this);
                if (WechatPay.this.mCustomListener != null) {
                    WechatPay.this.mCustomListener.onResult(CustomPayResultListener.RESULT_CODE_FAIL, message);
                }
            }
        });
    }

    private void payCustomizeReq(WechatOrderResult result) {
        // Unlike payReq, every PayReq field except the IWXAPI app id comes from WechatOrderResult,
        // and no merchant id is stored because payCallback is not used for this flow.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = result.getAppId();
        req.partnerId = result.getPartnerId();
        req.prepayId = result.getPrepayId();
        req.nonceStr = result.getNonceStr();
        req.timeStamp = result.getTimestamp();
        req.packageValue = result.getPkg();
        req.sign = result.getSign();

        api.sendReq(req);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so listeners can update the UI
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayEvent(WechatPayEvent event) {
        int respCode = event.getRespCode();

        // Both listener fields are checked independently and never cleared, so an instance that
        // ran both flows notifies both.
        if (mListener != null) {
            // 微信端返回的支付结果回调
            if (respCode == BaseResp.ErrCode.ERR_OK) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                mListener.onResult(true, "支付成功");
            } else {
                mListener.onResult(false, "支付失败");
            }

            // 支付回调(主要记录流水而已)
            payCallback(event);
        }
        if (mCustomListener != null) {
            // 微信端返回的支付结果回调
            if (respCode == BaseResp.ErrCode.ERR_OK) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                mCustomListener.onResult(CustomPayResultListener.RESULT_CODE_SUCC, event.getmErrStr());
            } else {
                mCustomListener.onResult(CustomPayResultListener.RESULT_CODE_FAIL, event.getmErrStr());
            }

        }

        // Unregistering after one event ties each registration to a single payment result; the
        // next payment registers again.
        EventBus.getDefault().unregister(this);
    }


}
