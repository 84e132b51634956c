/*
 * Loads an interstitial ad for one placement and, for an inline ad, shows it in a CloseableDialog.
 * loadInterstitial fixes the size at 600x500, registers a wrapping listener and cancels this
 * loader's earlier timeout and config task. It then schedules a new timeout and posts a config
 * request. The config answer is shown through an AdDisplayer, loaded from a selected advertiser
 * ration, or passed to requestS2sAd. The shared finished flag stops later answers and views once a
 * result, failure or timeout has been reported.
 */
package com.yd.base.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.base.api.AdConfigLoader;
import com.yd.common.dialog.CloseableDialog;
import com.yd.common.ad.AdDisplayer;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;
import java.util.List;

/*
 * 拉取插屏广告
 * */
public class InterstitialAdLoader extends AbstractAdLoader {
    /**
     * Fixed size sent with the config request and to the displayer; no caller value is taken.
     */
    private int width;
    private int height;
    /**
     * Wrapper around the caller's listener; the results below are reported through it.
     */
    private AdViewInterstitialListener interstitialListener;
    private Handler timeoutHandler;
    private Runnable timeoutTask;

    public void loadInterstitial(WeakReference<Context> context, String placeId, final AdViewInterstitialListener listener) {
        //上下文
        this.contextRef = context;
        //广告位id
        this.placeId = placeId;
        //插屏的宽高
        this.width = 600;
        this.height = 500;

        //装饰一下监听器
        wrapListener(listener);

        //取消当次广告的后续所有加载
        cancelLoad();
        finished = false;

        //请求超时
        timeoutHandler = new Handler();
        // The handler above is created with Handler(), which binds to the calling thread's Looper,
        // so loadInterstitial must run on a thread that has one; unlike the config handler, it is
        // not forced onto the main thread.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // If finished is set, only the stale timeout references are cleared.
                if (!finished) {
                    // Reported through interstitialListener, which skips a null listener and sets
                    // finished, so a config or view arriving later is dropped.
                    interstitialListener.onAdFailed(new YdError(7423, "拉取插屏广告时间超时"));
                    if (currentAdapter != null) {
                        currentAdapter.requestTimeout();
                    }
                } else {
                    cancelTimeout();
                }
            }
        };
        // timeoutMillis is not assigned in this method, so the delay is whatever the inherited
        // field holds.
        timeoutHandler.postDelayed(timeoutTask, timeoutMillis);

        uiHandler = new Handler(Looper.getMainLooper());
        configTask = new Runnable() {
            @Override
            public void run() {
                //先请求拿广告配置
                AdConfigLoader.getInstance().requestConfig(placeId, width, height, 1, "", new ApiListener() {
                    @Override
                    public void onSuccess(AdRation ration) {
                        // A null ration, or one that arrives after the load has ended, is dropped
                        // with no callback.
                        if (ration != null && !finished) {
                            //记录本次请求的uuid
                            requestUuid = ration.uuid;
                            // Inline adInfos take priority; requestS2sAd runs only when both lists
                            // are null or empty.
                            if (ration.adInfos != null && ration.adInfos.size() > 0) {
                                adInfoHelper = new AdDisplayer();
                                adInfoHelper.show(context, ration.adInfos, 2, width, height, new OnYqAdListener() {
                                    @Override
                                    public void onAdViewReceived(View view) {
                                        // A view arriving after the timeout is not shown.
                                        if (finished) {
                                            return;
                                        }
                                        // Set before the null check, so the load ends even without
                                        // a wrapper.
                                        finished = true;
                                        if (interstitialListener == null) {
                                            return;
                                        }
                                        if (view == null) {
                                            interstitialListener.onAdFailed(new YdError("view is null"));
                                        } else {
                                            // The view is detached before being handed to the
                                            // dialog, since a View that already has a parent
                                            // cannot be added to another.
                                            if (view.getParent() != null) {
                                                ((ViewGroup) view.getParent()).removeView(view);
                                            }
                                            // The listener hears onAdDisplay before the dialog is
                                            // shown; the dialog uses the context held by the weak
                                            // reference.
                                            interstitialListener.onAdDisplay();
                                            new CloseableDialog(context.get(), view).show();
                                        }
                                    }

                                    @Override
                                    public void onAdClick(String url) {
                                        // Clicks are forwarded without a finished check.
                                        if (interstitialListener == null) {
                                            return;
                                        }
                                        interstitialListener.onAdClick();
                                    }

                                    @Override
                                    public void onAdFailed(YdError ydError) {
                                        // Displayer failures pass straight through; the wrapper
                                        // sets finished.
                                        if (interstitialListener == null) {
                                            return;
                                        }
                                        interstitialListener.onAdFailed(ydError);
                                    }

                                    @Override
                                    public void onNativeAdReceived(List<AdInfoPoJo> ads) {
                                    }
                                });
                            } else if (ration.advertiser != null && ration.advertiser.size() > 0) {
                                handleAdvertiser(selectRation(ration.advertiser));
                            } else {
                                requestS2sAd("_interstitial");
                            }
                        }
                    }

                    private void handleAdvertiser(Ration ration) {
                        // "_interstitial" matches the suffix used in putListener and requestS2sAd.
                        loadAd(ration, "_interstitial");
                    }

                    @Override
                    public void onFailed(String error) {
                        // A config failure ends the load, and its error text is wrapped in a
                        // YdError.
                        finished = true;
                        if (interstitialListener == null) {
                            return;
                        }
                        interstitialListener.onAdFailed(new YdError(error));
                    }
                });
            }
        };
        uiHandler.post(configTask);
    }

    private void wrapListener(final AdViewInterstitialListener listener) {
        interstitialListener = new AdViewInterstitialListener() {
            @Override
            public void onAdDisplay() {
                // onAdDisplay and onAdFailed set finished before checking the caller listener;
                // clicks leave it unchanged.
                finished = true;
                if (listener == null) {
                    return;
                }
                listener.onAdDisplay();
            }

            @Override
            public void onAdClick() {
                if (listener == null) {
                    return;
                }
                listener.onAdClick();
            }

            @Override
            public void onAdFailed(YdError ydError) {
                finished = true;
                if (listener == null) {
                    return;
                }
                listener.onAdFailed(ydError);
            }
        };
        // Uses placeId, so loadInterstitial assigns it before calling wrapListener.
        putListener(placeId, "_interstitial", interstitialListener);
    }

    private void cancelLoad() {
        // Nulling the handler and task after removal makes repeated calls no-ops.
        cancelTimeout();
        if (configTask != null) {
            if (uiHandler != null) {
                uiHandler.removeCallbacks(configTask);
                uiHandler = null;
            }
            configTask = null;
        }
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            // Also reached from the timeout task once finished is set.
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
                timeoutHandler = null;
            }
            timeoutTask = null;
        }
    }
}
