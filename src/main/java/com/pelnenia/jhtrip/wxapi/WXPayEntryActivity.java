/*
 * Receives WeChat's callback intent and lets the WeChat API object parse it and call back onReq or
 * onResp on this activity. Each pay response is posted on EventBus as a WechatPayEvent with its
 * error code, transaction and error text.
 */
package com.pelnenia.jhtrip.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pelnenia.jhtrip.globals.AppParam;
import com.pelnenia.jhtrip.pays.WechatPayEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat hands its pay result to this activity; it is posted as a WechatPayEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AppParam.JINHU_WECHAT_APPID).handleIntent(getIntent(), this);
        // The activity shows nothing and closes right after handing the intent over.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are forwarded; other response types and all requests are dropped.
        if (resp instanceof PayResp) {
            EventBus.getDefault().post(new WechatPayEvent(resp.errCode, resp.transaction, resp.errStr));
        }
    }
}
