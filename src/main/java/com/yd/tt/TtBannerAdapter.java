/*
 * Requests one TT banner sized to the adapter's width and height and hands its view to the base
 * class. handle() checks the config and reports the request. It then fails straight to the
 * listener when the manager holder is empty, or loads through an ad native built from the current
 * activity. The load callback reports an impression, passes the view on through onYdAdSuccess, and
 * attaches click, show, download and dislike listeners. The static register method adds the class
 * to the registry under the 头条_1 key and can initialise the shared manager holder from a stored
 * app id.
 */
package com.yd.tt;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.BannerAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;
import com.yd.config.store.PrefsUtil;
import com.yd.tt.config.TTAdManagerHolder;

public class TtBannerAdapter extends BannerAdapter {

    /**
     * Set on the first active-download callback and never reset, so the in-progress hint is logged
     * at most once per adapter instance.
     */
    private boolean downloadHintShown = false;

    @Override
    public void handle() {
        // Stops before any request is reported when the base configuration is not ready.
        if (!isConfigDataReady()) {
            return;
        }
        // One request is reported before the manager is looked up, so the missing-manager path
        // below still counts as a request.
        AdEventReporter.getInstance().reportRequest(key, uuid,ration, 1);
        TTAdManager t = TTAdManagerHolder.get();
        // With no manager in the holder, the failure goes straight to the listener and bypasses
        // disposeError and onFailed; with no listener it is dropped.
        if (t == null) {
            if (listener == null) {
                return;
            }
            listener.onAdFailed(new YdError("no ad fill"));
            return;
        } else {
            // The ad native is built from the current activity reference, and the slot asks for
            // the adapter's own width and height as the image size.
            final TTAdNative mTTAdNative = t.createAdNative(activityRef.get());
            mTTAdNative.loadBannerAd(new AdSlot.Builder()
                            .setCodeId(adPlace.adPlaceId)
                            .setSupportDeepLink(true)// 是否支持深度跳转
                            .setImageAcceptedSize(width,height)
                            .build(),
                    new TTAdNative.BannerAdListener() {

                        @Override
                        public void onError(int code, String message) {
                            // Load errors pass the SDK code and message to disposeError.
                            disposeError(new YdError(code,message));
                        }

                        @Override
                        public void onBannerAdLoad(TTBannerAd ad) {
                            // A null ad is dropped with no report and no failure signal.
                            if (ad == null) {
                                return;
                            }
                            // The impression is reported before the view is checked, so a load
                            // with no view still counts as an impression but never reaches
                            // onYdAdSuccess.
                            AdEventReporter.getInstance().reportImpression(key, uuid,ration);
                            //获取banner广告的view
                            View bannerView = ad.getBannerView();
                            if (bannerView == null) {
                                return;
                            }
                            // The view goes to the base class before any interaction, download or
                            // dislike listener is attached.
                            onYdAdSuccess(bannerView);
                            //设置广告互动监听回调
                            ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                    AdEventReporter.getInstance().reportClick(key, uuid,ration);
                                    onYdAdClick();
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    // SDK show events are reported as impression effects, separate
                                    // from the load-time impression above.
                                    AdEventReporter.getInstance().reportImprEffect(key, uuid,ration);
                                }
                            });
                            //设置下载监听
                            bindDownloadListener(ad);
                            //在banner中显示网盟提供的dislike icon
                            ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int position, String value) {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    });
        }

    }

    /**
     * Attaches a download listener that only logs each state change; only the active-download
     * message is limited by downloadHintShown.
     */
    private void bindDownloadListener(TTBannerAd ad) {
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtil.info( "点击图片开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadHintShown) {
                    downloadHintShown = true;
                    LogUtil.info( "下载中，点击图片暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.info( "下载暂停，点击图片继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.info( "下载失败，点击图片重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtil.info( "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtil.info( "点击图片安装");
            }
        });
    }

    /**
     * The value 1 forms the registry key 头条_1 used in register.
     */
    private static int getAdType() {
        return 1;
    }

    @Override
    public void destroy() {
    }

    @Override
    protected void disposeError(YdError error) {
        // Logs the error and signals failure through onFailed; no error report is sent from here.
        LogUtil.error("ms_banner-error-tt == "+ error);
        onFailed();
    }

    /**
     * Registers the adapter only when the TT SDK class can be loaded, and swallows
     * ClassNotFoundException, which leaves it unregistered. When at least one context is passed
     * and the stored tt_app_id is non-empty, the manager holder is initialised with the first
     * context. A null or empty id skips that step.
     */
    public static void register(AdViewAdRegistry registry, Context...context) {
        try {
            Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            if (clazz != null) {
                registry.registerClass("头条_" + getAdType(), TtBannerAdapter.class);
                if (context != null && context.length > 0) {
                    String appId = PrefsUtil.getInstance().getString("tt_app_id");
                    if (!TextUtils.isEmpty(appId)) {
                        TTAdManagerHolder.init(context[0], appId);
                    }
                }
            }

        } catch (ClassNotFoundException e) {
        }
    }
}
