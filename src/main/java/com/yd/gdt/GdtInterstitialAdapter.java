/*
 * Loads a GDT unified interstitial for a configured ad place and shows it as soon as it arrives.
 * load registers the class with the registry when the SDK class is found. handle creates the ad
 * with a listener that reports events through AdEventReporter and drives the InterstitialAdapter
 * callbacks. Failures go through disposeError, which reports them and signals onFailed unless the
 * request has already timed out.
 */
package com.yd.gdt;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.InterstitialAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

public class GdtInterstitialAdapter extends InterstitialAdapter  {

    private UnifiedInterstitialAD interstitialAD;

    // Registers this adapter only when the GDT interstitial SDK is present
    public static void load(AdViewAdRegistry registry) {
        try {
            // A missing SDK ends in the catch, which prints the stack trace instead of
            // registering; forName never yields null here.
            Class<?> clazz = Class.forName("com.qq.e.ads.interstitial2.UnifiedInterstitialAD");
            if (clazz != null) {
                // Registered under the key "广点通_2".
                registry.registerClass("广点通_" + getAdType(), GdtInterstitialAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static int getAdType() {
        return 2;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void handle() {
        if (!isConfigDataReady()) return;
        AdEventReporter.getInstance().reportRequest(key, uuid, ration, 1);
        // interstitialAD is assigned when the constructor returns, before loadAD, so onADReceive
        // can call show on it.
        interstitialAD = new UnifiedInterstitialAD(activityRef.get(), adPlace.appId, adPlace.adPlaceId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // An ad received after the timeout is neither reported, marked successful nor
                // shown.
                if (isTimeout) {
                    return;
                }
                AdEventReporter.getInstance().reportImpression(key,uuid,ration);
                // Success is signalled first, and then the ad is shown straight away; nothing
                // waits for a later show call.
                onYdAdSuccess();
                interstitialAD.show();
            }

            @Override
            public void onNoAD(AdError adError) {
                disposeError(new YdError(adError.getErrorCode(),adError.getErrorMsg()));
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {
                // Clicks are reported without a timeout check, unlike onADReceive.
                AdEventReporter.getInstance().reportClick(key,uuid,ration);
                onYdAdClick();
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {

            }
        });
        interstitialAD.loadAD();
    }

    @Override
    protected void disposeError(YdError e) {
        LogUtil.error("interstitial-error-gdt ==== "+e.toString());
        // The SDK code is prefixed with "201", so code 4011 becomes "2014011".
        AdEventReporter.getInstance().reportError(key,uuid,ration,"201" + e.getCode(),e.getMsg());
        // After a timeout the error is still reported, but onFailed is skipped, so no backup ad
        // shows after the failure was signalled.
        if (isTimeout) {
            return;
        }
        onFailed();
    }
}
