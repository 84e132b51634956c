/*
 * Full-screen ad adapter base with a countdown. initAdapter copies the container, click view,
 * countdown length and screen listener from the ScreenAdView. After a subclass reports display
 * through onYdAdSuccess, startCountdown schedules a one-second Timer whose task posts to a
 * main-looper Handler. Each tick reports the remaining seconds, and once the count drops below
 * zero skip cancels everything and reports the skip. timer, timerTask and handler are created
 * together and cleared together by cancelCountdown, which both skip and destroy call.
 */
package com.yd.base.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.ScreenAdView;
import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ScreenAdapter extends AdViewAdapter {

    protected AdViewScreenListener screenListener;
    protected ViewGroup viewGroup;
    protected View  clickView;
    protected AdPlace adPlace;

    /**
     * Read only by skip in this class; while true, the skip callback is suppressed.
     */
    protected boolean isDismissed;


    //====================================== 独有数据 =============================================

    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    /**
     * Defaults to 5, but initAdapter overwrites it with the loader's countdown. It is decremented
     * on each tick and never reset, so a restarted countdown continues from the current value.
     */
    private int countdownSeconds = 5;  // 倒计时秒数

    @Override
    protected void initAdapter(Context context, AbstractAdLoader adViewCore, Ration ration) {
        super.initAdapter(context, adViewCore, ration);
        this.activityRef = new WeakReference<>((Activity) context);
        this.ration = ration;

        this.key = ((ScreenAdView) adViewManagerReference.get()).placeId;
        this.uuid = ((ScreenAdView) adViewManagerReference.get()).requestUuid;
        this.isResultReturn = ((ScreenAdView) adViewManagerReference.get()).finished;

        viewGroup = ((ScreenAdView) adViewManagerReference.get()).adContainer;
        clickView = ((ScreenAdView) adViewManagerReference.get()).clickView;
        countdownSeconds = ((ScreenAdView) adViewManagerReference.get()).countdown;
        screenListener = (AdViewScreenListener) adViewCore.getListener(key, "_screen");
    }

    /**
     * Checks run in order and stop at the first failure. A null container fails silently, while a
     * container that is not VISIBLE is reported through disposeError with code 7424.
     */
    protected boolean isConfigDataReady() {
        if (null == screenListener) {
            LogUtil.error("回调监听未初始化");
            return false;
        }

        if (null == activityRef) {
            screenListener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }

        // A missing or empty ad place list fails without notifying the listener, as for banners.
        if (null == ration || null == ration.adplaces || ration.adplaces.size() == 0) {
            return false;
        }
        adPlace = ration.adplaces.get(0);

        if (null == viewGroup ) {
            return false;
        }
        if(viewGroup.getVisibility() != View.VISIBLE){
            disposeError(new YdError(7424, "开屏容器不可见"));
            return false;
        }
        return true;
    }

    /**
     * Cancels first so no later tick can fire. The skip callback is sent only when a listener
     * exists and the ad is not dismissed.
     */
    public void skip() {
        cancelCountdown();

        if (null == screenListener) {
            return;
        }
        if (!isDismissed) {
            screenListener.onAdSkipped();
        }
    }

    protected abstract void disposeError(YdError adError);

    protected void onYdAdSuccess() {

        isResultReturn = true;

        if (null == screenListener) {
            return;
        }

        screenListener.onAdDisplay();
        onSuccess();

        // The countdown starts only after a listener exists and display has been reported.
        startCountdown();
    }

    private void startCountdown() {

        // Cancelling first keeps a single timer alive, so a second onYdAdSuccess restarts the
        // ticks rather than doubling them.
        cancelCountdown();
        // Made here, not on the timer thread, so a cancel that clears it is never undone.
        createHandler();

        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.what = 111;
                // The Timer runs on its own thread; the handler posts to the main looper so
                // listener callbacks run on the UI thread. A cancel may clear it meanwhile.
                Handler tickHandler = handler;
                if (tickHandler != null) {
                    tickHandler.sendMessage(msg);
                }
            }
        };
        // Delay 0 and a 1000 ms period, so the first tick fires immediately.
        timer.schedule(timerTask, 0, 1000L);
    }

    protected void cancelCountdown() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }

        if (null != handler) {
            // Removing the queued messages and nulling the field make any tick already in flight
            // fail the handler == this check.
            handler.removeMessages(111);
            handler = null;
        }
    }

    protected void onYdAdClick() {

        if (null == screenListener) {
            return;
        }
        screenListener.onAdClick();
    }

    @Override
    public void destroy() {
        // Stops the countdown as well, so no tick reaches the listener after destroy.
        super.destroy();
        cancelCountdown();
    }

    @SuppressLint("HandlerLeak")
    private void createHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A tick sent just before a cancel reaches a handler that is no longer current
                // and is dropped.
                if (msg.what == 111 && handler == this) {
                    // Seconds are reported only while the count is positive; the zero tick is
                    // silent.
                    if (countdownSeconds > 0) {
                        if (null == screenListener) {
                            return;
                        }
                        screenListener.onAdTick(countdownSeconds);
                    }
                    // Worked example with a countdown of 3: ticks at 0 s, 1 s and 2 s report 3, 2
                    // and 1. At 3 s the value goes from 0 to -1 with no report, so skip runs.
                    countdownSeconds--;
                    if (countdownSeconds < 0) {
                        skip();
                    }
                }
            }
        };
    }
}
