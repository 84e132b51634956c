/*
 * Loads native express ads for a template slot, sized to the screen width, and gives them to the
 * listener as a list of FrameLayout wrappers. Loading starts in setListener rather than handle(),
 * and only once prepare() succeeds; results come back through the NativeExpressADListener
 * callbacks. expressViews and layouts are filled in the same order, so a click on an express view
 * maps to the index of its wrapper. An empty result and SDK errors both go through notifyFailed,
 * which always reports and tells the listener only when the request has not timed out.
 */
package com.yd.gdt;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.TemplateAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.config.exception.YdError;
import com.yd.config.store.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通模板广告
 */
public class GdtTemplateAdapter extends TemplateAdapter implements NativeExpressAD.NativeExpressADListener {
    /**
     * Views of the latest batch, in the same order as layouts; the list is kept across loads, its
     * views destroyed before each refill and in destroy().
     */
    private List<NativeExpressADView> expressViews;
    /**
     * Wrappers handed to notifyReceived; a new list is made on each non-empty load.
     */
    private List<View> layouts;
    /**
     * Only logs video events; attached just to video pattern ads.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoInit");
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            Log.i("GdtTemplateAdapter", "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoStart");
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoPause:");
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoComplete:");
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i("GdtTemplateAdapter", "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoPageClose");
        }
    };

    public static void load(AdViewAdRegistry registry){
        // Registers under "广点通_" plus getAdType(), giving "广点通_10"; when the SDK class is missing
        // the exception is swallowed and nothing is registered.
        try{
            if(Class.forName("com.qq.e.ads.nativ.NativeExpressADView") != null){
                registry.registerClass("广点通_" + getAdType(), GdtTemplateAdapter.class);
            }
        }catch (ClassNotFoundException e){
        }

    }

    /**
     * Empty on purpose: the request is made from setListener.
     */
    @Override
    public void handle() {

    }

    @Override
    public void setListener(AdViewTemplateListener listener) {
        // Stored before prepare() so the callbacks below, which call listener, can reach it once
        // loading starts.
        this.listener = listener;
        if(!prepare()){
            return;
        }
        // Unlike the screen adapter, the size goes to ADSize without a px2dp conversion.
        int width = DeviceInfo.getScreenWidth();
        // Height is width times adHeight divided by adWidth in integer math. For example, width
        // 1080, adHeight 9 and adWidth 16 give 607. A zero adWidth throws ArithmeticException.
        int height = width * adHeight / adWidth;
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activityRef.get(), new ADSize(width, height), adPlace.appId, adPlace.adPlaceId, this);
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .build());
        // Asks for adCount ads, falling back to one when adCount is zero or negative.
        nativeExpressAD.loadAD(adCount > 0 ? adCount : 1);
    }

        @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // After a timeout the batch is ignored without any report.
        if(isTimeout){
            return;
        }
        if (adList == null || adList.size() == 0) {
            // Code 0 becomes the reported code "2010" in notifyFailed.
            notifyFailed(new YdError(0, "无模板广告"));
            return;
        }
        // One impression is reported per batch, however many ads it holds.
        AdEventReporter.getInstance().reportImpression(key, uuid, ration);
        layouts = new ArrayList<>();
        if(expressViews == null){
            expressViews = new ArrayList<>();
        }
        for (NativeExpressADView view : expressViews) { //拿老的容器的expressAD，然后销毁掉
            if (view != null) {
                view.destroy();
            }
        }
        expressViews.clear();
        // Each view gets its own FrameLayout, so index i of layouts wraps index i of expressViews.
        for (final NativeExpressADView nativeExpressADView : adList) {
            // pattern type 2 is a video ad
            if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {
                nativeExpressADView.setMediaListener(mediaListener);
            }
            nativeExpressADView.render();
            FrameLayout layout = new FrameLayout(activityRef.get());
            layout.addView(nativeExpressADView);
            layouts.add(layout);
            expressViews.add(nativeExpressADView);
        }
        notifyReceived(layouts);
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        AdEventReporter.getInstance().reportImprEffect(key, uuid, ration);
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        AdEventReporter.getInstance().reportClick(key, uuid, ration);
        // indexOf gives the view's position in the current batch, matching its layout index; a
        // view from an earlier, destroyed batch gives -1.
        notifyClick(expressViews.indexOf(nativeExpressADView));
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onNoAD(AdError adError) {
        notifyFailed(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
    }

    /**
     * Reports the error, then tells the listener, which moves on to the next source, unless the
     * request already timed out.
     */
    @Override
    protected void notifyFailed(YdError error) {
        AdEventReporter.getInstance().reportError(key, uuid, ration, "201" + error.getCode(), error.getMsg());
        // The error is reported even after a timeout; only the listener call is skipped.
        if (isTimeout) {
            return;
        }
        listener.onAdFailed(error);
    }

    @Override
    public void destroy() {
        // Base cleanup first, then every view of the last batch is destroyed and the wrapper list
        // emptied.
        super.destroy();
        if(expressViews != null){
            for (NativeExpressADView view : expressViews) { //释放老的模板广告
                view.destroy();
            }
        }
        if(layouts != null){
            layouts.clear();
        }
    }

    /**
     * Suffix of the registry key, making it distinct from the screen adapter's 99.
     */
    private static int getAdType(){
        return 10;
    }
}
