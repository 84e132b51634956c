/*
 * Fetches and shows a GDT splash ad inside the adapter's view group, with the class acting as the
 * SDK listener itself. handle reports the request and starts the SplashAD. onADPresent marks
 * success, onADExposure and onADClicked report their events, and onNoAD goes through disposeError.
 * onADPresent and disposeError check isTimeout, so a late splash neither succeeds nor triggers
 * onFailed.
 */
package com.yd.gdt;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.SpreadAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

public class GdtSpreadAdapter extends SpreadAdapter implements SplashADListener {

    // Registers this adapter only when the GDT splash SDK is present
    public static void load(AdViewAdRegistry registry) {
        try {
            // A missing SDK raises ClassNotFoundException, which is caught below, so the adapter
            // stays unregistered.
            Class<?> clazz = Class.forName("com.qq.e.ads.splash.SplashAD");
            if (clazz != null) {
                // Registered under the key "广点通_7".
                registry.registerClass("广点通_" + getAdType(), GdtSpreadAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static int getAdType() {
        return 7;
    }

    @Override
    public void handle() {
        if (!isConfigDataReady()) return;
        AdEventReporter.getInstance().reportRequest(key, uuid, ration, 1);
        // fetchAndShowIn loads the ad and shows it in viewGroup in one call; the SplashAD object
        // itself is not kept.
        new SplashAD(activityRef.get(), skipView, adPlace.appId, adPlace.adPlaceId, this, 0).fetchAndShowIn(viewGroup);
    }

    @Override
    public void onADDismissed() {

    }

    @Override
    public void onNoAD(AdError adError) {
        disposeError(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    protected void disposeError(YdError e) {
        LogUtil.error("splash-error-gdt === " + e.toString());
        // SDK codes get a "201" prefix, so code 6000 becomes "2016000".
        AdEventReporter.getInstance().reportError(key, uuid, ration, "201" + e.getCode(), e.getMsg());
        // After a timeout the error is still reported, but onFailed is skipped, so no backup ad
        // shows after the failure was signalled.
        if (isTimeout) {
            return;
        }
        onFailed();
    }

    @Override
    public void onADPresent() {
        if (isTimeout) {
            return;
        }
        // The impression is counted when the splash is presented; the separate exposure callback
        // reports reportImprEffect.
        AdEventReporter.getInstance().reportImpression(key, uuid, ration);
        onYdAdSuccess();
    }

    @Override
    public void onADClicked() {
        AdEventReporter.getInstance().reportClick(key, uuid, ration);
        // Clicks are reported even after a timeout, with an empty string passed to onYdAdClick.
        onYdAdClick("");
    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onADExposure() {
        AdEventReporter.getInstance().reportImprEffect(key, uuid, ration);
    }

    @Override
    public void requestTimeout() {
        super.requestTimeout();
        if (ration != null) {
            // Reported only when ration is set, with a fixed code distinct from the "201"-prefixed
            // SDK errors.
            AdEventReporter.getInstance().reportError(key, uuid, ration, "2017423", "拉取广告时间超时");
        }
    }
}
