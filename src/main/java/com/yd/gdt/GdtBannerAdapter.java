/*
 * Loads a GDT unified banner for a configured ad place and passes the result to the BannerAdapter
 * base class and to AdEventReporter. The static load method registers the class with an
 * AdViewAdRegistry when the SDK class is on the classpath. handle then builds the view, whose
 * listener reports request, impression, exposure, click and error events. A receipt that arrives
 * after isTimeout is set is ignored, and destroy releases the view.
 */
package com.yd.gdt;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.BannerAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

public class GdtBannerAdapter extends BannerAdapter {

    // Registers this adapter only when the GDT banner SDK is present
    public static void load(AdViewAdRegistry registry) {
        try {
            // Class.forName throws ClassNotFoundException when the SDK is absent, so the catch
            // below quietly skips registration; it never returns null.
            Class<?> clazz = Class.forName("com.qq.e.ads.banner2.UnifiedBannerView");
            if (clazz != null) {
                // The key joins the fixed prefix with type 1, giving "广点通_1".
                registry.registerClass("广点通_" + getAdType(), GdtBannerAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    private UnifiedBannerView banner;

    @Override
    protected void disposeError(YdError e) {
        LogUtil.error("ms_banner-error-gdt == " + e);
        // Error codes get a "201" prefix, so SDK code 5004 is reported as "2015004".
        AdEventReporter.getInstance().reportError(key, uuid, ration, "201" + e.getCode(), e.getMsg());
        // The error is logged and reported whatever the timeout state; only onFailed is held back
        // once timed out.
        if (isTimeout) {
            return;
        }
        onFailed();
    }

    @Override
    public void handle() {
        if (!isConfigDataReady()) return;
        AdEventReporter.getInstance().reportRequest(key, uuid, ration, 1);
        // The listener reads banner, which is assigned once this constructor returns and before
        // loadAD starts the request.
        banner = new UnifiedBannerView(activityRef.get(), adPlace.appId, adPlace.adPlaceId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                disposeError(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                if (isTimeout) {
                    return;
                }
                AdEventReporter.getInstance().reportImpression(key, uuid, ration);
                if (banner != null) {
                    onYdAdSuccess(banner);
                }
            }

            @Override
            public void onADExposure() {
                AdEventReporter.getInstance().reportImprEffect(key, uuid, ration);
            }

            @Override
            public void onADClicked() {
                AdEventReporter.getInstance().reportClick(key, uuid, ration);
                onYdAdClick();
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }

            @Override
            public void onADClosed() {

            }
        });
        // Refresh is set to 0 before loadAD, so the setting is in place for the first load.
        banner.setRefresh(0);
        banner.loadAD();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (banner != null) {
            banner.destroy();
        }
    }

    private static int getAdType() {
        return 1;
    }
}
