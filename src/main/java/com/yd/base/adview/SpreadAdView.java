/*
 * Builds a splash ad screen inside a caller's RelativeLayout, with a full-size ad container and a
 * skip button at top right, then loads an ad into the container while a five-step countdown runs.
 * The countdown starts at load, before any config arrives, and also acts as the timeout: when it
 * ends it reports close, and failure as well when nothing was shown. The config picks among ad
 * infos shown by an AdDisplayer, a ration chosen from the advertiser list, or requestS2sAd. A
 * wrapping listener sets the shared finished flag on display or failure, which makes late configs
 * and views do nothing.
 */
package com.yd.base.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.base.api.AdConfigLoader;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.common.ad.AdDisplayer;
import com.yd.common.http.HttpRequester;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackBytesListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.PrefsUtil;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpreadAdView extends AbstractAdLoader {

    /**
     * Holds both the ad container and the skip button; addSkipButton empties it first, so whatever
     * the caller had inside is removed.
     */
    private RelativeLayout parentLayout;
    public ViewGroup adContainer;
    /**
     * Shows the seconds left, rewritten on each tick by updateCountdown.
     */
    public TextView skipButton;
    /**
     * Set from load's clickListener before the button is built, attached when the button is
     * created and again on every tick; when null the button has no click handler.
     */
    public View.OnClickListener skipClickListener;
    /**
     * Starts at 5 and is reset to 5 by each load and by destroy.
     */
    private int countdown = 5;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    private AdViewSpreadListener spreadListener;
    private Handler tickHandler;

    /**
     * 显示广告
     * @param contextRef 上下文
     * @param placeId 广告位Id
     * @param parentLayout 放置跳过按钮
     * @param listener 回调
     */
    public void load(final WeakReference<Context> contextRef, final String placeId, RelativeLayout parentLayout, String extraParam, View.OnClickListener clickListener,final AdViewSpreadListener listener){
        this.contextRef = contextRef;
        this.parentLayout = parentLayout;
        this.placeId = placeId;
        this.extraParam = extraParam;
        this.skipClickListener = clickListener;

        /**
         * 使用单独的监听器包装类
         */
        wrapListener(listener);
        /**
         * 加入跳过按钮
         */
        addSkipButton(this.contextRef.get());

        // Runs after the new button and container are added, so it clears only the old timer, tick
        // handler and config task.
        cancelAll();
        // Each load counts down in full and is unfinished, even on an instance loaded before.
        countdown = 5;
        finished = false;

        // The countdown starts before the config request. If no ad shows by the time it ends, this
        // loader reports a timeout failure. Its handler is made here, not on the timer thread, so
        // a stop that clears it is never undone.
        createTickHandler();
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 111;
                // A stop on the main thread may clear the handler meanwhile.
                Handler handler = tickHandler;
                if(handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        // First tick after 500 ms, then one each second; with countdown 5 the ticks land at 0.5,
        // 1.5, 2.5, 3.5 and 4.5 s, and the one at 5.5 s ends it.
        countdownTimer.schedule(countdownTask,500,1000);

        // Posting to the main looper lets cancelAll remove the request before it runs.
        uiHandler = new Handler(Looper.getMainLooper());
        configTask = new Runnable() {
            @Override
            public void run() {
                AdConfigLoader.getInstance().requestConfig(placeId, 0, 0, 1, extraParam, new ApiListener() {
                    @Override
                    public void onSuccess(AdRation ar) {

                        // Branch order: ad infos first, then the advertiser list, and requestS2sAd
                        // with "_spread" only when both are empty.
                        if(ar!=null && !finished){
                            requestUuid = ar.uuid;
                            if(ar.adInfos!=null&&ar.adInfos.size()>0){

                                adInfoHelper = new AdDisplayer();
                                adInfoHelper.show(contextRef, ar.adInfos, 7, 0,0, new OnYqAdListener() {

                                    @Override
                                    public void onAdClick(String s) {
                                        if(spreadListener == null){
                                            return;
                                        }
                                        spreadListener.onAdClick(s);
                                    }

                                    @Override
                                    public void onAdFailed(YdError ydError) {
                                        if(spreadListener == null){
                                            return;
                                        }
                                        spreadListener.onAdFailed(ydError);
                                    }

                                    @Override
                                    public void onAdViewReceived(View adView) {
                                        // A view arriving after the countdown has ended is not
                                        // shown.
                                        if(finished || spreadListener == null){
                                            return;
                                        }
                                        // adContainer comes from addSkipButton, so it is null only
                                        // after destroy; a null adView still reports display with
                                        // an empty container.
                                        if(adContainer != null) {
                                            adContainer.removeAllViews();
                                            if (adView != null) {
                                                adView = wrapAdView(contextRef.get(),adView);
                                                adContainer.addView(adView);
                                            }
                                        }
                                        // This sets finished through the wrapper; the countdown
                                        // keeps running and at its end reports close only.
                                        spreadListener.onAdDisplay();
                                    }

                                    @Override
                                    public void onNativeAdReceived(List<AdInfoPoJo> list) {

                                    }
                                });

                            }else if(ar.advertiser!=null&&ar.advertiser.size()>0){
                                Ration ration = selectRation(ar.advertiser);
                                loadRation(ration);
                            }else{
                                requestS2sAd("_spread");
                            }
                        }

                    }

                    private void loadRation(Ration ration) {
                        // Only for a ration whose name equals that literal, the appId of its first
                        // ad place is saved in prefs under "tt_app_id" before loading; every other
                        // ration goes straight to loadAd.
                        if("头条".equals(ration.name)){
                            if(ration.adplaces!=null&&ration.adplaces.size()>0){
                                AdPlace adPlace = ration.adplaces.get(0);
                                if(adPlace!=null){
                                    PrefsUtil.getInstance().put("tt_app_id", adPlace.appId);
                                }
                            }
                        }

                        loadAd(ration,"_spread");
                    }

                    @Override
                    public void onFailed(String s) {
                        if(spreadListener == null){
                            return;
                        }
                        // Config failure marks the load finished; the countdown carries on, and at
                        // its end only close is reported.
                        spreadListener.onAdFailed(new YdError(s));
                    }
                });

            }
        };
        uiHandler.post(configTask);
    }

    /**
     * Display and failure set finished; close and click do not. The wrapper is registered under
     * placeId with "_spread", so placeId must be set first.
     */
    private void wrapListener(final AdViewSpreadListener listener){
        spreadListener = new AdViewSpreadListener() {
            @Override
            public void onAdDisplay() {
                finished = true;
                if(listener == null){
                    return;
                }
                listener.onAdDisplay();
            }

            @Override
            public void onAdClose() {
                if(listener == null){
                    return;
                }
                listener.onAdClose();
            }

            @Override
            public void onAdClick(String url) {
                if(listener == null){
                    return;
                }
                // The URL is passed on only when it is non-empty and contains that fixed text;
                // otherwise the caller receives an empty string.
                if (!TextUtils.isEmpty(url) && url.contains("lanigirOaideMsi")) {
                    listener.onAdClick(url);
                }else{
                 listener.onAdClick("");
                }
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
        putListener(placeId,"_spread",spreadListener);

    }

    @SuppressLint("HandlerLeak")
    private void createTickHandler(){
        tickHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Example with countdown 5: the button shows 5s through 1s, and the sixth tick
                // takes countdown to -1 and ends the countdown.
                // A tick sent just before a stop reaches a handler that is no longer current and is
                // dropped.
                if (msg.what == 111 && tickHandler == this) {
                    if(countdown > 0){
                        updateCountdown(countdown);
                    }
                    countdown--;
                    if(countdown < 0){
                        // End of countdown: the timer stops, close is always reported, and failure
                        // plus the adapter timeout follow only when no display or earlier failure
                        // finished the load.
                        stopCountdown();
                        if(spreadListener == null){
                            return;
                        }
                        spreadListener.onAdClose();
                        if(!finished){
                            spreadListener.onAdFailed(new YdError(7423,"拉取广告时间超时"));
                            if(currentAdapter != null){
                                currentAdapter.requestTimeout();
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public void destroy() {
        // Besides cancelling work and dropping references, countdown returns to 5; the button and
        // container stay inside parentLayout, since they are not removed from it.
        super.destroy();
        cancelAll();
        parentLayout = null;
        adContainer = null;
        skipButton = null;
        skipClickListener = null;
        countdown = 5;
    }

    /**
     * There is no separate timeout runnable to cancel here, because the countdown plays that role.
     */
    private void cancelAll(){
        stopCountdown();
        if(configTask != null){
            if(uiHandler != null){
                uiHandler.removeCallbacks(configTask);
                uiHandler = null;
            }
            configTask = null;
        }
    }

    private void stopCountdown() {
        if(countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
        }
        if(tickHandler != null){
            tickHandler.removeMessages(111);
            tickHandler = null;
        }
    }

    /**
     * Also creates adContainer, so it must run before any ad view can arrive. With margin at 10 dp
     * in px, the top margin is 25 dp and the right margin 15 dp, on a 70 by 24 dp button.
     */
    private void addSkipButton(Context context){
        adContainer = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.setLayoutParams(layoutParams);

        parentLayout.removeAllViews();
        parentLayout.addView(adContainer);

        skipButton = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceInfo.dp2px(70.0F), DeviceInfo.dp2px(24.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        double margin = DeviceInfo.dp2px(10.0F);
        params.setMargins(0,(int)(margin*2.5f),(int)(margin*1.5f),0);
        skipButton.setLayoutParams(params);
        skipButton.setTextSize(12f);
        skipButton.setGravity(Gravity.CENTER);

        float[] outerR = new float[8];
        float[] innerR = new float[8];
        float s = 0;
        float m = DeviceInfo.dp2px(15.0F);
        // s is 0, so all eight values (an x and a y radius for each corner) are 15 dp, which
        // rounds the 24 dp high button's ends fully.
        for(int i=0;i<outerR.length;i++){
            outerR[i] = s + m;
            innerR[i] = m;
        }
        RectF inset = new RectF(0,0,0,0);
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(outerR,inset,innerR));
        // #80000000 is black at alpha 0x80, about half transparent.
        background.getPaint().setColor(Color.parseColor("#80000000"));

        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.JELLY_BEAN){
            skipButton.setBackground(background);
        }else{
            skipButton.setBackgroundDrawable(background);
        }
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setText("跳过");
        skipButton.setTextColor(Color.parseColor("#ffffff"));
        if(skipClickListener != null){
            skipButton.setOnClickListener(skipClickListener);
        }
        parentLayout.addView(skipButton);
    }

    /**
     * Reattaches the click listener, then writes the seconds in one colour and the label in white;
     * the label is the Chinese one only when the locale string is exactly "zh-CN", and English
     * otherwise.
     */
    private void updateCountdown(int countdown){
        if(skipButton != null){
            if(skipClickListener != null){
                skipButton.setOnClickListener(skipClickListener);
            }
            if("zh-CN".equals(DeviceInfo.getLocale())){
                skipButton.setText(Html.fromHtml(String.format("<font color='#df112a'>%s</font><font color='#ffffff'>| 跳过</font>",(countdown+"s "))));
            }else{
                skipButton.setText(Html.fromHtml(String.format("<font color='#df112a'>%s</font><font color='#ffffff'>| Skip</font>",(countdown+"s "))));
            }
        }
    }

    /**
     * Returns a layout with the ad view and a bottom-right ImageView that fills in later from a
     * fixed address; it stays blank if the download fails or decodeStream returns null.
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
}
