/*
 * Loads a TT interaction ad and shows it over the current activity as soon as it arrives. handle()
 * follows the same config check, request report and manager lookup as the other TT adapters, then
 * loads a 600 by 600 slot. On load it reports an impression and attaches interaction listeners.
 * For download-type ads it also attaches an empty download listener, then shows the ad at once.
 * Failures go through disposeError, which logs, reports a 201-prefixed error code and calls
 * onFailed; load registers the class under 头条_2.
 */
package com.yd.tt;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.InterstitialAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;
import com.yd.tt.config.TTAdManagerHolder;

public class TtInterstitialAdapter extends InterstitialAdapter {

    @Override
    public void handle() {
        if (!isConfigDataReady()) {
            return;
        }
        // The request is reported as a count of 1 before the manager lookup, so a missing manager
        // still counts as a request.
        AdEventReporter.getInstance().reportRequest(key, uuid,ration, 1);
        TTAdManager t = TTAdManagerHolder.get();
        // With no manager, the failure goes directly to interstitialListener, skipping
        // disposeError, so no error report is sent.
        if (t == null) {
            if (interstitialListener == null) {
                return;
            }
            interstitialListener.onAdFailed(new YdError("no ad fill"));
            return;
        } else {
            TTAdNative mTTAdNative = t.createAdNative(activityRef.get());

            // The slot asks for a fixed 600 by 600 image, independent of any size set on the
            // adapter.
            mTTAdNative.loadInteractionAd(new AdSlot.Builder()
                            .setCodeId(adPlace.adPlaceId) //广告位id
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(600, 600)
                            .build(),
                    new TTAdNative.InteractionAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            disposeError(new YdError(code,message));
                        }

                        @Override
                        public void onInteractionAdLoad(TTInteractionAd ad) {
                            // The impression counts as soon as the ad loads; success is signalled
                            // only later, from onAdShow.
                            AdEventReporter.getInstance().reportImpression(key, uuid,ration);
                            ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked() {
                                    AdEventReporter.getInstance().reportClick(key, uuid,ration);
                                    onYdAdClick();
                                }

                                @Override
                                public void onAdShow() {
                                    AdEventReporter.getInstance().reportImprEffect(key, uuid,ration);
                                    // Success is tied to the ad actually being shown, so an ad
                                    // that loads but never displays never reaches onYdAdSuccess.
                                    onYdAdSuccess();
                                }

                                @Override
                                public void onAdDismiss() {
                                }
                            });
                            // Only download-type ads get a download listener, and every one of its
                            // callbacks is empty, so download progress has no effect here.
                            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                                ad.setDownloadListener(new TTAppDownloadListener() {
                                    @Override
                                    public void onIdle() {
                                    }

                                    @Override
                                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    }

                                    @Override
                                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                    }

                                    @Override
                                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                    }

                                    @Override
                                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    }

                                    @Override
                                    public void onInstalled(String fileName, String appName) {
                                    }

                                });
                            }

                            // Showing fails if the reference has already been cleared.
                            ad.showInteractionAd(activityRef.get());
                        }
                    });
        }
    }

    private static int getAdType() {
        return 2;
    }

    @Override
    public void destroy() {
    }

    @Override
    protected void disposeError(YdError error) {
        LogUtil.error("interstitial-error-tt ==== "+ error.toString());
        // The code is built by string concatenation, not arithmetic: SDK code 40001 becomes
        // "20140001".
        AdEventReporter.getInstance().reportError(key, uuid,ration, "201" + error.getCode(), error.getMsg());
        onFailed();
    }

    /**
     * Registers under 头条_2 when the SDK class loads. Unlike register in the banner, feed and
     * splash adapters, it takes no context and does not initialise the manager holder. A missing
     * SDK only prints the stack trace.
     */
    public static void load(AdViewAdRegistry registry) {
        try {
            Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            if (clazz != null) {
                registry.registerClass("头条_" + getAdType(), TtInterstitialAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
