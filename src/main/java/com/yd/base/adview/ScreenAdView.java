/*
 * Loads a full-screen ad into a caller's container, shows it with a countdown, and reports
 * display, click, tick, skip and failure through a wrapping listener. load cancels earlier work,
 * arms a timeout, then posts a config request to the main looper. The config either carries ad
 * infos, which an AdDisplayer turns into a view, or an advertiser list, from which one ration is
 * chosen and loaded, or neither, in which case requestS2sAd is called. The wrapper sets the shared
 * finished flag on display or failure, and that flag turns the timeout and any late config or view
 * into no-ops. Once a view is shown, a one-second timer drives ticks through a main-thread handler
 * until countdown drops below zero or the click view is pressed, and either one skips.
 */
package com.yd.base.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yd.base.api.AdConfigLoader;
import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.common.ad.AdDisplayer;
import com.yd.common.http.HttpRequester;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackBytesListener;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenAdView extends AbstractAdLoader {

    /**
     * Receives the wrapped ad view, cleared before each add; destroy sets it to null, after which
     * an arriving view is not placed.
     */
    public ViewGroup adContainer;
    /**
     * When set, pressing it skips the ad, but its listener is attached only once an ad view has
     * been shown.
     */
    public View clickView;
    /**
     * Set by the caller before load; it is decremented in place by each tick and not reset in this
     * class, so it must be set again before each load.
     */
    public int countdown;

    private Timer countdownTimer;
    private TimerTask countdownTask;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private Handler tickHandler;
    private AdViewScreenListener screenListener;

    /**
     * Order matters: the wrapper is made and registered first, cancelLoad then removes pending
     * timeout and config tasks from any earlier load, and only after that is finished cleared for
     * the new load.
     */
    public void load(final WeakReference<Context> contextRef, final String placeId, ViewGroup adContainer, View clickView, final AdViewScreenListener listener) {
        this.contextRef = contextRef;
        this.adContainer = adContainer;
        this.placeId = placeId;
        this.clickView = clickView;

        /**
         * 使用单独的监听器包装类
         */
        wrapListener(listener);

        /**
         * 取消所有操作
         */
        cancelLoad();
        finished = false;

        // new Handler() binds to the calling thread's Looper, so load must be called on a thread
        // that has one.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(!finished){
                    // Reported through the wrapper, which skips a null listener and sets finished,
                    // so a config or view arriving later is dropped.
                    screenListener.onAdFailed(new YdError(7423,"拉取广告时间超时"));
                    if(currentAdapter != null){
                        // The adapter loading at the moment, if any, is told of the timeout as
                        // well.
                        currentAdapter.requestTimeout();
                    }
                }else{
                    // The load had already finished, so the runnable only unregisters itself.
                    cancelTimeout();
                }
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable,timeoutMillis);

        // Posting rather than calling inline lets cancelLoad remove the request before it starts.
        uiHandler = new Handler(Looper.getMainLooper());
        configTask = new Runnable() {
            @Override
            public void run() {
                // The same argument positions take width, height and count in TemplateAdView's
                // call, so here width and height are 0 and one ad is asked for.
                AdConfigLoader.getInstance().requestConfig(placeId, 0, 0, 1, extraParam, new ApiListener() {
                    @Override
                    public void onSuccess(AdRation ar) {

                        // A config after timeout or display is ignored, and requestUuid is taken
                        // only from an accepted one.
                        if(ar!=null && !finished) {
                            requestUuid = ar.uuid;
                            // Branch order: ad infos win, then the advertiser list, and
                            // requestS2sAd with "_screen" only when both are empty.
                            if(ar.adInfos!=null&&ar.adInfos.size()>0){

                                adInfoHelper = new AdDisplayer();
                                adInfoHelper.show(contextRef, ar.adInfos, 99,0,0, new OnYqAdListener(){

                                    @Override
                                    public void onAdClick(String s) {
                                        if(screenListener == null){
                                            return;
                                        }
                                        screenListener.onAdClick();
                                    }

                                    @Override
                                    public void onAdFailed(YdError ydError) {
                                        if(screenListener == null){
                                            return;
                                        }
                                        screenListener.onAdFailed(ydError);
                                    }

                                    @Override
                                    public void onAdViewReceived(View adView) {
                                        // A view arriving after the timeout is not shown.
                                        if(finished || screenListener == null){
                                            return;
                                        }
                                        // Even a null adView clears the container and still
                                        // reports display, though then no countdown starts and no
                                        // click listener is set.
                                        if(adContainer!=null) {
                                            adContainer.removeAllViews();
                                            if (adView != null) {
                                                startCountdown();
                                                View view = wrapAdView(contextRef.get(), adView);
                                                adContainer.addView(view);
                                                if (clickView != null) {
                                                    // This replaces any click listener the caller had on
                                                    // clickView.
                                                    clickView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            skipAd();
                                                        }
                                                    });
                                                }

                                            }
                                        }
                                        // Through the wrapper this sets finished, so the pending
                                        // timeout does nothing when it fires.
                                        screenListener.onAdDisplay();
                                    }

                                    @Override
                                    public void onNativeAdReceived(List<AdInfoPoJo> list) {

                                    }
                                });

                            }else if(ar.advertiser!=null&&ar.advertiser.size()>0){
                                Ration ration = selectRation(ar.advertiser);
                                loadRation(ration);
                            }else{
                                requestS2sAd("_screen");
                            }
                        }
                    }

                    private void loadRation(Ration ration) {
                        // typeKey is the ration name plus "_99", the same form pollBackupRation
                        // gives a backup.
                        ration.typeKey = ration.name + "_99";
                        loadAd(ration,"_screen");
                    }

                    @Override
                    public void onFailed(String s) {
                        if(screenListener == null){
                            return;
                        }
                        // Config failure goes through the wrapper, which marks the load finished.
                        screenListener.onAdFailed(new YdError(s));
                    }
                });
            }
        };
        uiHandler.post(configTask);
    }

    /**
     * Every callback skips a null caller listener; only display and failure set finished, while
     * click, tick and skip leave it alone. Registration uses placeId, so load sets placeId before
     * calling this.
     */
    private void wrapListener(final AdViewScreenListener listener){
        screenListener = new AdViewScreenListener() {
            @Override
            public void onAdDisplay() {
                finished = true;
                if(listener == null){
                    return;
                }
                listener.onAdDisplay();
            }

            @Override
            public void onAdClick() {
                if(listener == null){
                    return;
                }
                listener.onAdClick();
            }

            @Override
            public void onAdTick(int i) {
                if(listener == null){
                    return;
                }
                listener.onAdTick(i);
            }

            @Override
            public void onAdSkipped() {
                if(listener == null){
                    return;
                }
                listener.onAdSkipped();
            }

            @Override
            public void onAdFailed(YdError code) {
                finished = true;
                if(listener == null){
                    return;
                }
                listener.onAdFailed(code);
            }
        };
        /**
         * 在显示广告信息的时候放置listener提供回调
         */
        putListener(placeId,"_screen",screenListener);
    }

    @Override
    public void destroy() {
        // Cancels pending timeout and config, stops the countdown and drops the container; a view
        // arriving later is not added.
        super.destroy();
        cancelLoad();
        stopCountdown();
        adContainer = null;
    }

    /**
     * Nulls the handlers as well as the tasks; load creates fresh ones. A config request already
     * sent is not withdrawn here, only the finished check in its callback stops it.
     */
    private void cancelLoad(){
        cancelTimeout();
        if(configTask != null){
            if(uiHandler != null){
                uiHandler.removeCallbacks(configTask);
                uiHandler = null;
            }
            configTask = null;
        }

    }

    /**
     * A second call does nothing, since both fields are nulled on the first.
     */
    private void cancelTimeout(){

        if(timeoutRunnable != null){
            if(timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                timeoutHandler = null;
            }
            timeoutRunnable = null;
        }
    }

    /**
     * Returns at once a RelativeLayout holding the ad view and an ImageView pinned bottom-right;
     * the image fills in later from a fixed address and stays empty if the download fails.
     */
    private View wrapAdView(Context context, View adView) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(adView);
        final ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(params);

        HttpRequester.getInstance().doGet("http://static.adsdk.example/ad.png", new HttpCallbackBytesListener() {
            @Override
            public void onSuccess(byte[] bytes) {
                ByteArrayInputStream bitmapStream = new ByteArrayInputStream(bytes);
                // BitmapFactory.decodeStream returns null for bytes it cannot decode, which leaves
                // the ImageView blank.
                Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception e) {

            }
        });
        layout.addView(imageView);
        return layout;
    }

    @Override
    public synchronized Ration pollBackupRation() {
        if( AbstractAdLoader.backupRations == null|| AbstractAdLoader.backupRations .size() == 0){
            return null;
        }
        Ration ration = null;
        for(Ration r: AbstractAdLoader.backupRations){
            ration = r;
            ration.typeKey = ration.name + "_99";
            break;
        }
        if(ration != null){
            AbstractAdLoader.backupRations.remove(ration);
        }
        return ration;
    }


    /**
     * Stopping first means a second view never leaves two timers running; delay 0 and period 1000
     * ms put the first tick at once.
     */
    private void startCountdown(){
        stopCountdown();
        // Made here, not on the timer thread, so a stop that clears it is never undone.
        createTickHandler();
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 101;
                // A stop on the main thread may clear the handler meanwhile.
                Handler handler = tickHandler;
                if(handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        countdownTimer.schedule(countdownTask,0,1000);
    }

    @SuppressLint("HandlerLeak")
    private void createTickHandler(){
        tickHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Example with countdown 3: the ticks report 3, 2, 1, and the fourth tick (about 3
                // s in) takes countdown to -1 and skips. With countdown 0, the first tick skips at
                // once.
                // A tick sent just before a stop reaches a handler that is no longer current and is
                // dropped.
                if (msg.what == 101 && tickHandler == this) {
                    if(countdown > 0){
                        if(screenListener == null){
                            return;
                        }
                        screenListener.onAdTick(countdown);
                    }
                    countdown--;
                    if(countdown < 0){
                        skipAd();
                    }
                }
            }
        };
    }
    private void skipAd(){
        // Stopping first keeps any further tick from reaching the listener after the skip.
        stopCountdown();
        if(screenListener == null){
            return;
        }
        screenListener.onAdSkipped();
    }

    /**
     * Pending 101 messages are removed so that no queued tick fires after stopping. The handler is
     * made again by the next start.
     */
    private void stopCountdown(){
        if(countdownTimer != null){
            // Timer.cancel ends its thread and drops scheduled tasks; cancelling the task too
            // leaves nothing to run.
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
        }
        if(tickHandler != null){
            tickHandler.removeMessages(101);
            tickHandler = null;
        }
    }
}
