/*
 * Loads an icon ad for one placement and reports one result through a wrapping listener. loadIcon
 * fills in a default size, sets the timeout, registers the wrapper and cancels this loader's
 * earlier timeout and config task. It then posts a new timeout and a config request on the main
 * thread. The config answer is shown inline by an AdDisplayer, loaded from a selected advertiser
 * ration, or passed to requestS2sAd. The shared finished flag is set by the first result, failure
 * or timeout, after which config answers and views are ignored.
 */
package com.yd.base.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.api.AdConfigLoader;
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
 * 加载icon广告
 * */
public class IconAdLoader extends AbstractAdLoader {
    /**
     * Wrapper around the caller's listener; destroy nulls it, and the displayer callbacks check
     * for that.
     */
    private AdViewIconListener iconListener;
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    /**
     * Requested size; a dimension given as 0 becomes 128.
     */
    public int width;
    public int height;

    public void loadIcon(WeakReference<Context> context, String placeId, int width, int height,
                         final int timeout, final AdViewIconListener listener) {
        //上下文
        this.contextRef = context;
        //广告位id
        this.placeId = placeId;
        //控件宽高
        this.width = width;
        this.height = height;

        //如果宽高为0，给个默认值
        if (this.width == 0) {
            // Applied before the timeout and config task are set up; for example, a 0x64 request
            // becomes 128x64.
            this.width = 128;
        }
        if (this.height == 0) {
            this.height = 128;
        }

        //广告源请求超时
        this.timeoutMillis = (timeout < 3 ? 5 : timeout) * 1000;

        //装饰一下监听器
        wrapListener(listener);

        //取消当次广告的后续所有加载
        cancelLoad();
        // Reset after cancelLoad so that a timeout left from an earlier load cannot end this one.
        finished = false;

        //请求超时
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // If finished is set, the task only clears its own stale references.
                if (!finished) {
                    // Reported through iconListener, which skips a null listener and sets
                    // finished, so a config or view arriving later is dropped.
                    iconListener.onAdFailed(new YdError(7423, "拉取icon广告时间超时"));
                    if (currentAdapter != null) {
                        currentAdapter.requestTimeout();
                    }
                } else {
                    cancelTimeout();
                }
            }
        };
        // The delay is timeout seconds, but values below 3 become 5 rather than 3: 2 gives 5000 ms
        // and 3 gives 3000 ms. The countdown covers both the config request and the ad load.
        timeoutHandler.postDelayed(timeoutTask, timeoutMillis);

        uiHandler = new Handler(Looper.getMainLooper());
        // Posted so that cancelLoad can remove it if destroy or another load comes before it runs.
        configTask = new Runnable() {
            @Override
            public void run() {
                //先请求拿广告配置
                AdConfigLoader.getInstance().requestConfig(placeId, IconAdLoader.this.width, IconAdLoader.this.height, 1,
                        extraParam, new ApiListener() {
                            @Override
                            public void onSuccess(AdRation ration) {
                                // A null ration, or one that arrives after the load has ended, is
                                // dropped with no callback.
                                if (ration != null && !finished) {
                                    //记录本次请求的uuid
                                    requestUuid = ration.uuid;
                                    // Inline adInfos take priority; requestS2sAd runs only when
                                    // both lists are null or empty.
                                    if (ration.adInfos != null && ration.adInfos.size() > 0) {
                                        adInfoHelper = new AdDisplayer();
                                        adInfoHelper.show(context, ration.adInfos, 8, IconAdLoader.this.width, IconAdLoader.this.height, new OnYqAdListener() {
                                            @Override
                                            public void onAdViewReceived(View view) {
                                                // A view arriving after the timeout is dropped.
                                                if (finished) {
                                                    return;
                                                }
                                                // Set before the null check, so the load ends even
                                                // after destroy has cleared iconListener.
                                                finished = true;
                                                if (iconListener == null) {
                                                    return;
                                                }
                                                // A null view becomes a failure; otherwise the view
                                                // is delivered through onAdDisplay.
                                                if (view == null) {
                                                    iconListener.onAdFailed(new YdError("view is null"));
                                                } else {
                                                    iconListener.onAdDisplay(view);
                                                }
                                            }

                                            @Override
                                            public void onAdClick(String url) {
                                                // Clicks are forwarded without a finished check.
                                                if (iconListener == null) {
                                                    return;
                                                }
                                                iconListener.onAdClick();
                                            }

                                            @Override
                                            public void onAdFailed(YdError ydError) {
                                                if (iconListener == null) {
                                                    return;
                                                }
                                                iconListener.onAdFailed(ydError);
                                            }

                                            // Native ad lists are not used for icons.
                                            @Override
                                            public void onNativeAdReceived(List<AdInfoPoJo> ads) {

                                            }
                                        });
                                    } else if (ration.advertiser != null && ration.advertiser.size() > 0) {
                                        handleAdvertiser(selectRation(ration.advertiser));
                                    } else {
                                        requestS2sAd("_icon");
                                    }
                                }
                            }

                            private void handleAdvertiser(Ration ration) {
                                // Icons need no extra setup; "_icon" matches the suffix used in
                                // putListener and requestS2sAd.
                                loadAd(ration, "_icon");
                            }

                            @Override
                            public void onFailed(String error) {
                                // A config failure ends the load, and its error text is wrapped in
                                // a YdError.
                                finished = true;
                                if (iconListener == null) {
                                    return;
                                }
                                iconListener.onAdFailed(new YdError(error));
                            }
                        });
            }
        };
        uiHandler.post(configTask);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancels the timeout before nulling iconListener, because the timeout task calls
        // iconListener without a null check.
        cancelLoad();
        iconListener = null;
    }

    private void wrapListener(final AdViewIconListener listener) {
        iconListener = new AdViewIconListener() {
            @Override
            public void onAdDisplay(View view) {
                // Set before both checks, so a null view or a null caller listener still ends the
                // load.
                finished = true;
                if (view == null) {
                    return;
                }
                if (listener == null) {
                    return;
                }
                listener.onAdDisplay(view);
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
        // Uses placeId, so loadIcon assigns it before calling wrapListener.
        putListener(placeId, "_icon", iconListener);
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
