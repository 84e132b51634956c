/*
 * Loads a video ad for a place. requestVideoAd registers a wrapped listener, arms a timeout on a
 * Handler and posts a config request to the main looper. The config reply is rendered in one of
 * three ways: with its own ad infos through AdDisplayer, by loading a ration chosen from its
 * advertiser list, or through requestS2sAd when it has neither. The shared finished flag, set by
 * the wrapper on prepare or failure and by the config failure path, turns the timeout and any
 * later config reply into no-ops. isVideoReady and playVideo reach the current adapter only when
 * it is a VideoAdapter.
 */
package com.yd.base.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yd.base.adapter.VideoAdapter;
import com.yd.base.api.AdConfigLoader;
import com.yd.base.interfaces.AdViewVideoListener;
import com.yd.common.ad.AdDisplayer;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.PrefsUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdViewVideo extends AbstractAdLoader {

    /**
     * Always the wrapper built by bindListener, never the caller's listener itself; the wrapper
     * null-checks its delegate.
     */
    private AdViewVideoListener videoListener;
    public int adCount;
    public int orientation;
    private Runnable timeoutRunnable;
    /**
     * Used only for the timeout; the config task runs through uiHandler instead.
     */
    private Handler handler;

    public void requestVideoAd(final WeakReference<Context> context, final String placeId, int adCount, int orientation, int time, final AdViewVideoListener listener) {
        this.contextRef = context;
        this.placeId = placeId;
        this.orientation = orientation;
        // Ad count and orientation are clamped to at least 1, so 0 or negatives never reach the
        // config request or the adapters.
        if (adCount > 0) {
            this.adCount = adCount;
        } else {
            this.adCount = 1;
        }
        if (this.orientation < 1) {
            this.orientation = 1;
        }
        // Any time below 3 seconds becomes 5; e.g. 2 gives 5 s, 3 stays 3 s.
        timeoutMillis = ((time < 3) ? (5) : time) * 1000;

        bindListener(listener);

        // Cancels the timeout and config task of an earlier request before the fields are reused,
        // so they cannot fire for this one.
        cancelTimers();
        finished = false;
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, and the timeout fires on that thread.
        handler = new Handler();
        timeoutRunnable = new Runnable() {

            @Override
            public void run() {
                // When a result has already arrived, the timeout only clears its own references.
                if (!finished) {
                    // Reported through the wrapper, which skips a null listener and sets finished,
                    // so a config arriving later is dropped.
                    videoListener.onAdFailed(new YdError(7423, "拉取视频广告时间超时"));
                    if (currentAdapter != null) {
                        // Sets the current adapter's isTimeout flag so the adapter can tell that
                        // this request has timed out.
                        currentAdapter.requestTimeout();
                    }
                } else {
                    cancelTimeout();
                }
            }
        };
        handler.postDelayed(timeoutRunnable, timeoutMillis);
        // Posted rather than run inline, so cancelTimers can still remove the config task before
        // it starts.
        uiHandler = new Handler(Looper.getMainLooper());
        configTask = new Runnable() {

            @Override
            public void run() {
                // Only the ad count goes with the config request; the orientation is stored but not
                // passed here.
                AdConfigLoader.getInstance().requestConfig(placeId, 0, 0, AdViewVideo.this.adCount, extraParam, new ApiListener() {
                    @Override
                    public void onSuccess(AdRation adRation) {
                        // A reply that arrives after finished is set, for example after the
                        // timeout, is ignored entirely, including its uuid.
                        if (adRation != null && !finished) {
                            // Stored before the branches below, so every rendering path sees this
                            // reply's uuid.
                            requestUuid = adRation.uuid;

                            if (adRation.adInfos != null && adRation.adInfos.size() > 0) {  // 优先渲染自家进程返回 Adinfos
                                adInfoHelper = new AdDisplayer();
                                // Only onAdViewReceived marks finished on this path. Failures go
                                // through the wrapper, which sets finished as well.
                                adInfoHelper.show(context, adRation.adInfos, 5, 0, 0, new OnYqAdListener() {
                                    @Override
                                    public void onAdClick(String s) {
                                        if (null == videoListener) {
                                            return;
                                        }
                                        videoListener.onAdClick();
                                    }

                                    @Override
                                    public void onAdFailed(YdError adError) {
                                        if (null == videoListener) {
                                            return;
                                        }
                                        videoListener.onAdFailed(adError);
                                    }

                                    @Override
                                    public void onNativeAdReceived(List<AdInfoPoJo> adInfoPoJos) {
                                    }

                                    @Override
                                    public void onAdViewReceived(View view) {
                                        AdViewVideo.this.finished = true;
                                        if (null == videoListener) {
                                            return;
                                        }
                                    }
                                });
                            } else if (adRation.advertiser != null && adRation.advertiser.size() > 0) {
                                // selectRation picks one ration from the advertiser list, and
                                // prepareRation loads it through an adapter with the video suffix.
                                prepareRation(selectRation(adRation.advertiser));
                            } else {
                                requestS2sAd("_video");
                            }
                        }
                    }

                    private void prepareRation(Ration ration) {
                        // For a ration with this fixed name, the first ad place's appId is saved
                        // in preferences under tt_app_id before loadAd creates the adapter.
                        if ("头条".equals(ration.name)) {
                            // 为头条适配设置appId
                            if (ration.adplaces != null && ration.adplaces.size() > 0) {
                                AdPlace adPlace = ration.adplaces.get(0);
                                if (adPlace != null) {
                                    PrefsUtil.getInstance().put("tt_app_id", adPlace.appId);
                                }
                            }
                        }
                        loadAd(ration, "_video");
                    }

                    @Override
                    public void onFailed(String message) {
                        // Sets finished before the listener check, so the pending timeout does
                        // nothing even without a listener.
                        finished = true;
                        if (null == videoListener) {
                            return;
                        }
                        videoListener.onAdFailed(new YdError(message));
                    }
                });
            }
        };
        uiHandler.post(configTask);
    }

    @Override
    public void destroy() {
        super.destroy();
        cancelTimers();
    }

    /**
     * Returns false unless the current adapter is a VideoAdapter; the instanceof check is also
     * false for null.
     */
    public boolean isVideoReady() {
        if (null != currentAdapter && currentAdapter instanceof VideoAdapter) {
            return ((VideoAdapter) currentAdapter).isReady();
        }
        return false;
    }

    public void playVideo() {
        // Does nothing when the current adapter is not a VideoAdapter; isVideoReady reports that
        // same adapter's readiness.
        if (null != currentAdapter && currentAdapter instanceof VideoAdapter) {
            ((VideoAdapter) currentAdapter).show();
        }
    }

    private void bindListener(final AdViewVideoListener delegate) {
        // onVideoPrepared and onAdFailed set finished before forwarding, so the timeout is
        // disarmed even when the caller passed a null listener. The other callbacks only forward.
        videoListener = new AdViewVideoListener() {
            @Override
            public void onAdShow() {
                if (null == delegate) {
                    return;
                }
                delegate.onAdShow();
            }

            @Override
            public void onAdClose() {
                if (null == delegate) {
                    return;
                }
                delegate.onAdClose();
            }

            @Override
            public void onVideoPrepared() {
                AdViewVideo.this.finished = true;
                if (null == delegate) {
                    return;
                }
                delegate.onVideoPrepared();
            }

            @Override
            public void onVideoReward() {
                if (null == delegate) {
                    return;
                }
                delegate.onVideoReward();
            }

            @Override
            public void onAdClick() {
                if (null == delegate) {
                    return;
                }
                delegate.onAdClick();
            }

            @Override
            public void onAdFailed(YdError adError) {
                AdViewVideo.this.finished = true;
                if (null == delegate) {
                    return;
                }
                delegate.onAdFailed(adError);
            }
        };
        // Registered under placeId with the video suffix, so placeId must be assigned before this
        // call, as requestVideoAd does.
        putListener(placeId, "_video", videoListener);
    }

    /**
     * Clears both the timeout and the queued config task and nulls the handler fields, so a second
     * call is a no-op.
     */
    private void cancelTimers() {
        cancelTimeout();
        if (null != configTask) {
            if (null != uiHandler) {
                uiHandler.removeCallbacks(configTask);
                uiHandler = null;
            }
            configTask = null;
        }
    }

    /**
     * 取消广告拉取倒计时
     */
    private void cancelTimeout() {
        // Also reached from the timeout runnable once a result has arrived; nulling both fields
        // makes repeated calls harmless.
        if (timeoutRunnable != null) {
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
                handler = null;
            }
            timeoutRunnable = null;
        }
    }
}
