/*
 * Loads a TT splash ad into the adapter's view group and reports its life cycle. handle() checks
 * the config, reports the request, then loads a 1080 by 1920 splash through an ad native built
 * from the current activity. On load, the container is cleared and filled with the splash view,
 * and the SDK countdown is turned off. Interaction callbacks then map click, show, skip and end of
 * time to reports, the base class, or the host listeners. Errors and request timeouts report
 * 202-prefixed codes; register adds the class under 头条_7 and can initialise the manager holder.
 */
package com.yd.tt;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.SpreadAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;
import com.yd.config.store.PrefsUtil;
import com.yd.tt.config.TTAdManagerHolder;

public class TtSplashAdapter extends SpreadAdapter {

    @Override
    public void handle() {
        if (!isConfigDataReady()) {
            return;
        }

        // The request is reported as a count of 1 before the manager lookup, so a missing manager
        // still counts as a request.
        AdEventReporter.getInstance().reportRequest(key, uuid,ration, 1);
        TTAdManager t = TTAdManagerHolder.get();
        // With no manager, the failure goes straight to the listener, skipping disposeError, so no
        // error report is sent.
        if (t == null) {
            if (listener == null) {
                return;
            }
            listener.onAdFailed(new YdError("no ad fill"));
            return;
        } else {
            TTAdNative   mTTAdNative = t.createAdNative(activityRef.get());
            // The slot asks for a 1080 by 1920 image, and 2000 is passed alongside the listener as
            // the load timeout.
            mTTAdNative.loadSplashAd(new AdSlot.Builder()
                    .setCodeId(adPlace.adPlaceId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build(), new TTAdNative.SplashAdListener() {

                @MainThread
                @Override
                public void onError(int code, String message) {
                    // Load errors carry the SDK code and message into disposeError.
                    disposeError(new YdError(code,message));
                }

                // The SDK's own timeout callback does nothing here; timeout reporting is done only
                // in requestTimeout.
                @MainThread
                @Override
                public void onTimeout() {
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    // A null ad is dropped with no report and no failure signal.
                    if (ad == null) {
                        return;
                    }
                    AdEventReporter.getInstance().reportImpression(key, uuid,ration);
                    //获取SplashView
                    View splashView = ad.getSplashView();
                    //把SplashView 添加到ViewGroup中
                    viewGroup.removeAllViews();
                    // The container is cleared first, so it holds only the splash view and
                    // anything shown before is replaced.
                    viewGroup.addView(splashView);
                    //设置不开启开屏广告倒计时功能
                    ad.setNotAllowSdkCountdown();
                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            AdEventReporter.getInstance().reportClick(key, uuid,ration);
                            onYdAdClick("");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            AdEventReporter.getInstance().reportImprEffect(key, uuid,ration);
                            // Success is signalled when the SDK reports the ad as shown, not when
                            // it loads.
                            onYdAdSuccess();
                        }

                        @Override
                        public void onAdSkip() {
                            // A skip is routed to the host's skip click listener as if skipView
                            // had been tapped; if either is missing, the skip is ignored.
                            if (skipView != null) {
                                if (skipClickListener != null)
                                    skipClickListener.onClick(skipView);
                            }
                        }

                        @Override
                        public void onAdTimeOver() {
                            // The end of the display time is passed to the listener as a close.
                            if (listener != null) {
                                listener.onAdClose();
                            }
                        }
                    });
                }
            }, 2000);
        }
    }

    /**
     * The value 7 forms the registry key 头条_7.
     */
    private static int getAdType() {
        return 7;
    }

    @Override
    protected void disposeError(YdError error) {
        LogUtil.error("splash-error-tt === "+ error.toString());
        // The code is a string concatenation, so SDK code 40001 becomes "20240001".
        AdEventReporter.getInstance().reportError(key, uuid,ration, "202" + error.getCode(), error.getMsg());
        onFailed();
    }

    @Override
    public void requestTimeout() {
        // Without a ration nothing is reported; otherwise the concatenation yields the fixed code
        // "2027423".
        if(ration != null)
            AdEventReporter.getInstance().reportError(key, uuid,ration, "202" + 7423, "拉取广告时间超时");
    }

    /**
     * Registers under 头条_7 only when the SDK class loads. With a context and a non-empty stored
     * tt_app_id, it initialises the manager holder from the first context. A missing SDK prints
     * the stack trace.
     */
    public static void register(AdViewAdRegistry registry, Context...context) {
        try {
            Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            if (clazz != null) {
                registry.registerClass("头条_" + getAdType(), TtSplashAdapter.class);
                if (context != null && context.length > 0) {
                    String appId = PrefsUtil.getInstance().getString("tt_app_id");
                    if (!TextUtils.isEmpty(appId)) {
                        TTAdManagerHolder.init(context[0], appId);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
