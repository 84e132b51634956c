/*
 * handle() reports the request and loads a full-screen TT reward video in the adapter's
 * orientation, storing the result and marking it prepared. show() later plays it over the current
 * activity and clears it. Callbacks attached at load time forward show, close, click and reward to
 * the listener and send the matching event reports. Load and playback errors both end in
 * notifyFailed, which logs and calls onFailed. The static load method registers the class under
 * 头条_5 when the reward-video SDK class is present.
 */
package com.yd.tt;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.VideoAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;
import com.yd.tt.config.TTAdManagerHolder;

/**
 * Loads one TT reward video and keeps it until show() is called; onRewardVerify triggers the
 * reward only when it is verified.
 */
public class TtRewardVideoAdapter extends VideoAdapter {

    /**
     * Holds the loaded ad between load and show; show() and destroy() both clear it, so each
     * loaded ad is shown at most once.
     */
    private TTRewardVideoAd rewardVideoAd;

    /**
     * Set by download callbacks but never read.
     */
    private boolean downloading = false;

    @Override
    public void handle() {
        // prepare() gates the request here instead of isConfigDataReady; a false result skips even
        // the request report.
        if (prepare()) {
            // The request is reported as a count of 1, even though the slot below asks the SDK for
            // adCount ads.
            AdEventReporter.getInstance().reportRequest(key, uuid,ration, 1);
            TTAdManager t = TTAdManagerHolder.get();
            // With no manager, the failure goes straight to the listener and bypasses notifyFailed
            // and onFailed.
            if (t == null) {
                if (listener == null) {
                    return;
                }
                listener.onAdFailed(new YdError("no ad fill"));
                return;
            } else {
                // The slot asks for a 1080 by 1920 image in the adapter's orientation.
                TTAdNative mTTAdNative = t.createAdNative(activityRef.get());
                //设置广告参数
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adPlace.adPlaceId)
                        .setSupportDeepLink(true)
                        .setAdCount(adCount)
                        .setImageAcceptedSize(1080, 1920)
                        .setOrientation(orientation)
                        .build();
                //加载广告
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Load errors go to the overridden notifyFailed, which logs and calls
                        // onFailed without sending an error report.
                        notifyFailed(new YdError(code,message));
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        LogUtil.debug("TtVideoAdapter","onRewardVideoAdLoad");
                        // The impression is counted at load time, before the video is ever shown.
                        AdEventReporter.getInstance().reportImpression(key, uuid,ration);
                        // The ad is stored before notifyPrepared so show() finds it when it
                        // runs.
                        rewardVideoAd = ad;
                        // Interaction and download listeners are attached only after
                        // notifyPrepared returns.
                        notifyPrepared();
                        //广告交互监听器
                        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            @Override
                            public void onAdShow() {  //广告展示
                                LogUtil.debug("TtVideoAdapter","onAdShow");
                                // Without a listener, the show is neither forwarded nor reported
                                // as an impression effect.
                                if (listener == null) {
                                    return;
                                }
                                listener.onAdShow();
                                AdEventReporter.getInstance().reportImprEffect(key, uuid,ration);
                            }

                            @Override
                            public void onAdVideoBarClick() { //广告的下载条被点击
                                LogUtil.debug("TtVideoAdapter","onAdVideoBarClick");
                                // A click on the download bar is the only click path; the base
                                // class is notified before the click report is sent.
                                notifyClick();
                                AdEventReporter.getInstance().reportClick(key, uuid,ration);
                            }

                            @Override
                            public void onAdClose() {  //广告关闭
                                LogUtil.debug("TtVideoAdapter","onAdClose");
                                // Close is forwarded only when a listener exists; nothing is
                                // reported for it.
                                if (listener == null) {
                                    return;
                                }
                                listener.onAdClose();
                            }

                            @Override
                            public void onVideoComplete() {   //播放完成
                                // Completion is only logged; any reward comes from onRewardVerify
                                // instead.
                                LogUtil.debug("TtVideoAdapter","onVideoComplete");
                            }

                            @Override
                            public void onVideoError() {  //播放错误
                                LogUtil.debug("TtVideoAdapter","onVideoError");
                                // A playback error takes the same failure path as a load error,
                                // with a fixed message in place of an SDK code.
                                notifyFailed(new YdError("获取广告失败-TT"));
                            }

                            /**奖励验证回调*/
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                LogUtil.debug("TtVideoAdapter","onRewardVerify");
                                // The reward amount and name are ignored, and with no listener a
                                // verified reward is dropped.
                                if (listener == null || !rewardVerify) {
                                    return;
                                }
                                listener.onVideoReward();
                            }

                            @Override
                            public void onSkippedVideo() {  //跳过
                                // Skipping is only logged; it neither grants a reward nor closes
                                // anything here.
                                LogUtil.debug("TtVideoAdapter","onSkippedVideo");
                            }
                        });
                        //广告下载监听器
                        rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                LogUtil.debug("TtVideoAdapter","onIdle");
                                // Returning to idle clears the flag, so a later active callback
                                // sets it again.
                                downloading = false;
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                LogUtil.debug("TtVideoAdapter","onDownloadActive");
                                if (!downloading) {
                                    downloading = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                LogUtil.debug("TtVideoAdapter","onDownloadPaused");
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                LogUtil.debug("TtVideoAdapter","onDownloadFailed");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                LogUtil.debug("TtVideoAdapter","onDownloadFinished");
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                LogUtil.debug("TtVideoAdapter","onInstalled");
                            }
                        });
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }
                });
            }
        }
    }


    @Override
    public void show() {
        // super.show() runs first even when no ad is held, so a call before loading, or a second
        // call, reaches only the base class.
        super.show();
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activityRef.get());
            // Clearing ready and the stored ad makes each load one-shot; a new handle() is needed
            // before the next show.
            ready = false;
            rewardVideoAd = null;
        }
    }

    @Override
    public void destroy() {
        // Only drops the held reference; no SDK call is made.
        rewardVideoAd = null;
    }

    private static int getAdType() {
        return 5;
    }

    @Override
    protected void notifyFailed(YdError error) {
        LogUtil.error("video-error-tt == "+ error);
        onFailed();
    }

    /**
     * Checks for the reward-video SDK class rather than TTAdNative. Registers under 头条_5 without
     * initialising the manager holder. A missing SDK is ignored silently.
     */
    public static void load(AdViewAdRegistry registry) {
        try {
            Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            if (clazz != null) {
                registry.registerClass("头条_" + getAdType(), TtRewardVideoAdapter.class);
            }
        } catch (ClassNotFoundException e) {

        }
    }
}
