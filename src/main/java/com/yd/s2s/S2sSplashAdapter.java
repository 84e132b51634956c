/*
 * Adapts a server-forwarded splash ad to SpreadAdapter and registers it as "s2s_7" when the
 * SplashAd class is present. handle takes the skip button, skip listener, container and extra
 * parameter from the SpreadAdView, then constructs SplashAd with this adapter as its listener. The
 * SDK fills the container itself and reports through the OnYqAdListener methods: a received view
 * signals success unless timed out, clicks are forwarded, and failures go to disposeError.
 */
package com.yd.s2s;

import android.view.View;

import com.server.widget.SplashAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.SpreadAdapter;
import com.yd.base.adview.SpreadAdView;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.util.List;

/**
 * 后端转发广告sdk 开屏类型
 */
public class S2sSplashAdapter extends SpreadAdapter implements OnYqAdListener{

    private static int getSourceType() {

        return 7;
    }
    public static void load(AdViewAdRegistry reg) {
        try {
            Class<?> clazz = Class.forName("com.server.widget.SplashAd");
            if (clazz != null) {
                reg.registerClass("s2s_" + getSourceType(), S2sSplashAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handle() {
        if (listener == null) {
            LogUtil.info("回调监听未初始化");
            return;
        }

        if (activityRef == null) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return;
        }
        // The four casts require adViewManagerReference to hold a live SpreadAdView; cityCode is
        // overwritten by its extraParam.
        skipView = ((SpreadAdView)adViewManagerReference.get()).skipButton;
        skipClickListener = ((SpreadAdView)adViewManagerReference.get()).skipClickListener;
        viewGroup = ((SpreadAdView)adViewManagerReference.get()).adContainer;
        cityCode = ((SpreadAdView)adViewManagerReference.get()).extraParam;
        // The SplashAd instance is not kept; every later result arrives through this adapter's
        // callback methods.
        new SplashAd(activityRef.get(),key,uuid,viewGroup,cityCode,this);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 错误返回
     */
    @Override
    protected void disposeError(YdError error) {
        // The result is marked as returned before the null-listener check, so it is set even when
        // nobody is notified.
        isResultReturn = true;

        if (listener == null) {
            return;
        }

        listener.onAdFailed(error);
    }

    @Override
    public void onNativeAdReceived(List<AdInfoPoJo> list) {
    }

    @Override
    public void onAdClick(String s) {
        //上报点击事件
        onYdAdClick(s);
    }

    @Override
    public void onAdFailed(YdError ydError) {
        disposeError(ydError);
    }

    @Override
    public void onAdViewReceived(View view) {
        // The view is not added here, because SplashAd was given viewGroup; only success is
        // signalled, and nothing is signalled after a timeout.
        if (isTimeout) {
            return;
        }

        //展示成功
        onYdAdSuccess();
    }
}
