/*
 * Adapts the ad SDK's splash and native express ads to the ScreenAdapter contract for a
 * full-screen slot. handle() picks the path: a key containing "lock" loads one express ad sized to
 * viewGroup, and any other key fetches a splash ad straight into viewGroup. The SDK callbacks then
 * drive AdEventReporter (request, impression, exposure, click and error reports, all keyed by key,
 * uuid and ration) and the base class hooks for success, click and failure. The current express
 * view and the last countdown value are kept between callbacks, so a later load or destroy() can
 * release the view and a dismissal can decide whether to skip.
 */
package com.yd.gdt;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.ScreenAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.config.exception.YdError;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.LogUtil;

import java.util.List;

public class GdtScreenAdapter extends ScreenAdapter implements NativeExpressAD.NativeExpressADListener, SplashADListener {
    /**
     * Express view now shown in viewGroup; a new load destroys the previous one before replacing
     * it, and destroy() releases it.
     */
    private NativeExpressADView expressView;
    /**
     * Last countdown value from onADTick; it stays 0 until the first tick arrives, so a dismissal
     * before any tick does not call skip().
     */
    private long tickMillis;
    /**
     * Only logs video events; onADLoaded attaches it just to video pattern ads.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoInit");
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            Log.i("GdtScreenAdapter", "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoStart");
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoPause:");
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoComplete:");
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i("GdtScreenAdapter", "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoPageClose");
        }
    };

    /**
     * Registers under "广点通_" plus getAdType(), which gives "广点通_99". Registration is skipped
     * when the SDK class cannot be loaded, so a build without the SDK still starts.
     */
    public static void load(AdViewAdRegistry registry) {
        try{
            if(Class.forName("com.qq.e.ads.nativ.NativeExpressADView") != null){
                registry.registerClass("广点通_" + getAdType(), GdtScreenAdapter.class);
            }
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    public void handle() {
        // Without config data nothing is requested or reported.
        if(!isConfigDataReady()){
            return;
        }
        // Sent before either path starts, so each request that passes the config check is counted
        // once, whichever SDK path follows.
        AdEventReporter.getInstance().reportRequest(key, uuid, ration, 1);
        // The 10 dp by 10 dp view is built once and reused on later calls; only the splash path
        // hands it to the SDK.
        if(clickView == null){
            clickView = new View(activityRef.get());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DeviceInfo.dp2px(10.0F), DeviceInfo.dp2px(10.0F));
            clickView.setLayoutParams(params);
        }
        // Keys containing "lock" take the express path; every other key takes the splash path.
        if(key.contains("lock")){
            // ADSize takes dp, so both sides go through px2dp. For example, a 1080 px wide group
            // at density 3 gives a width of 360.
            NativeExpressAD nativeExpressAD = new NativeExpressAD(activityRef.get(), new ADSize(DeviceInfo.px2dp(viewGroup.getWidth()), DeviceInfo.px2dp(viewGroup.getHeight())), adPlace.appId, adPlace.adPlaceId, this);
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                    .setAutoPlayMuted(true)
                    .build());
            // Asks for one ad; onADLoaded uses only the first view of the returned list.
            nativeExpressAD.loadAD(1);
            if(clickView != null){
                // On this path a click on the small view is reported to screenListener as a skip,
                // not as an ad click.
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(screenListener != null){
                            screenListener.onAdSkipped();
                        }
                    }
                });
            }
        } else {
            // The splash SDK fetches and shows the ad in viewGroup itself and answers through the
            // SplashADListener methods below.
            new SplashAD(activityRef.get(), clickView, adPlace.appId, adPlace.adPlaceId, this, 0).fetchAndShowIn(viewGroup);
        }
    }

    @Override
    public void onADDismissed() {
        // Dismissal calls skip() only when the last tick was above 500; for example a last tick of
        // 3000 skips, while 400, or no tick yet, does nothing.
        if (tickMillis > 500) {
            skip();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.d("GdtScreenAdapter", "ScreenAD error");
        // The SDK code and message pass through unchanged so disposeError can prefix the code.
        YdError error = new YdError(adError.getErrorCode(), adError.getErrorMsg());
        disposeError(error);
    }

    @Override
    public void onADPresent() {
        // A presentation after the request timed out is dropped, so it yields no impression and no
        // success.
        if(isTimeout){
            return;
        }
        AdEventReporter.getInstance().reportImpression(key, uuid, ration);
        onYdAdSuccess();
    }

    @Override
    public void onADClicked() {
        AdEventReporter.getInstance().reportClick(key, uuid, ration);
        onYdAdClick();
    }

    @Override
    public void onADTick(long tickMillis) {
        this.tickMillis = tickMillis;
    }

    @Override
    public void onADExposure() {
        // Splash exposure is reported apart from the impression sent in onADPresent.
        AdEventReporter.getInstance().reportImprEffect(key, uuid, ration);
    }

    @Override
    protected void disposeError(YdError error) {
        LogUtil.error("screen-error-gdt === " + error.toString());
        // The reported code is "201" followed by the SDK code as text; for example code 5004 gives
        // "2015004".
        AdEventReporter.getInstance().reportError(key, uuid, ration, "201" + error.getCode(), error.getMsg());
        onFailed();
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the express view, if one was loaded, is released.
        super.destroy();
        if(expressView != null){
            expressView.destroy();
        }
    }

    @Override
    public void requestTimeout() {
        super.requestTimeout();
        // The timeout report goes out only when ration is set; the base timeout handling above
        // runs either way.
        if(ration != null){
            AdEventReporter.getInstance().reportError(key, uuid, ration, "2017423", "拉取广告时间超时");
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LogUtil.debug("GdtScreenAdapter", "ScreenAD load");
        if(isTimeout){
            return;
        }
        AdEventReporter.getInstance().reportImpression(key, uuid, ration);
        // Impression and success are reported on load, before render(), so a later onRenderFail
        // does not change them.
        onYdAdSuccess();
        if (expressView != null) {
            expressView.destroy();
        }
        // An empty list throws IndexOutOfBoundsException here.
        expressView = list.get(0);
        // pattern type 2 is a video ad
        if (expressView.getBoundData().getAdPatternType() == 2) {
            expressView.setMediaListener(mediaListener);
        }
        expressView.render();
        // Clearing viewGroup leaves the express view as its only child.
        if(viewGroup.getChildCount() > 0){
            viewGroup.removeAllViews();
        }
        viewGroup.addView(expressView);
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        // Render outcome is only logged; success was already reported in onADLoaded.
        LogUtil.debug("GdtScreenAdapter", "ScreenAD onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        LogUtil.debug("GdtScreenAdapter", "ScreenAD onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LogUtil.debug("GdtScreenAdapter", "ScreenAD exposure");
        // Express exposure is reported the same way as the splash onADExposure.
        AdEventReporter.getInstance().reportImprEffect(key, uuid, ration);
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LogUtil.debug("GdtScreenAdapter", "ScreenAD click");
        AdEventReporter.getInstance().reportClick(key, uuid, ration);
        onYdAdClick();
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // Closing the express ad only logs; it neither skips nor notifies screenListener.
        LogUtil.debug("GdtScreenAdapter", "ScreenAD close");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogUtil.debug("GdtScreenAdapter", "ScreenAD leftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.d("GdtScreenAdapter", "ScreenAD openOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.d("GdtScreenAdapter", "ScreenAD closeOverlay");
    }

    private static int getAdType(){
        return 99;
    }
}
