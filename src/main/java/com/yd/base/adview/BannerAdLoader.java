/*
 * Loads a banner ad for one placement and reports one result through a wrapping listener.
 * loadBanner stores the request, registers the wrapper, cancels this loader's earlier timeout and
 * config task, then posts a new timeout and a config request on the main thread. The config answer
 * picks one path: inline ad infos shown by an AdDisplayer, an advertiser ration passed to loadAd,
 * or requestS2sAd. The shared finished flag ends the load, so config answers or views that arrive
 * after a result or timeout are ignored.
 */
package com.yd.base.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.api.AdConfigLoader;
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

/*
 * 加载banner广告
 * */
public class BannerAdLoader extends AbstractAdLoader {
    /**
     * Wraps the caller's listener; the timeout, config and displayer callbacks below all report
     * through it.
     */
    private AdViewBannerListener bannerListener;
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    /**
     * Requested size; a dimension given as 0 is replaced by 640 or 100 before the config task
     * reads it.
     */
    public int width;
    public int height;

    public void loadBanner(WeakReference<Context> context, String placeId, int width, int height,
                           final int timeout, final AdViewBannerListener listener) {
        //上下文
        this.contextRef = context;
        //广告位id
        this.placeId = placeId;
        //控件宽高
        this.width = width;
        this.height = height;
        //广告源请求超时
        this.timeoutMillis = (timeout >= 3 ? timeout : 3) * 1000;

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
                // If finished is already set, only the stale timeout references are cleared.
                if (!finished) {
                    // Reported through bannerListener, which skips a null listener and sets
                    // finished, so a config or view arriving later is dropped.
                    bannerListener.onAdFailed(new YdError(7423, "拉取Banner广告时间超时"));
                    // An adapter that is in use is also told the request timed out.
                    if (currentAdapter != null) {
                        currentAdapter.requestTimeout();
                    }
                } else {
                    cancelTimeout();
                }
            }
        };
        // The delay is timeout seconds with a floor of 3: 2 gives 3000 ms and 10 gives 10000 ms.
        // It is posted before the config task, so it covers both the config request and the ad
        // load.
        timeoutHandler.postDelayed(timeoutTask, timeoutMillis);
        //如果宽高为0，给个默认值
        if (this.width == 0) {
            // The config task reads width and height only when it runs, so these defaults reach
            // the request; for example, 0x250 becomes 640x250.
            this.width = 640;
        }
        if (this.height == 0) {
            this.height = 100;
        }


        // Posted rather than run inline, so cancelLoad can still remove it if destroy or another
        // load comes first.
        uiHandler = new Handler(Looper.getMainLooper());
        configTask = new Runnable() {
            @Override
            public void run() {
                //先请求拿广告配置
                AdConfigLoader.getInstance().requestConfig(placeId, BannerAdLoader.this.width, BannerAdLoader.this.height, 1,
                        extraParam, new ApiListener() {
                            @Override
                            public void onSuccess(AdRation ration) {
                                // A null ration, or one that arrives after the load has ended, is
                                // dropped with no callback.
                                if (ration != null && !finished) {
                                    //记录本次请求的uuid
                                    requestUuid = ration.uuid;
                                    // Inline adInfos take priority over advertiser rations;
                                    // requestS2sAd runs only when both lists are null or empty.
                                    if (ration.adInfos != null && ration.adInfos.size() > 0) {
                                        adInfoHelper = new AdDisplayer();
                                        adInfoHelper.show(context, ration.adInfos, 1, BannerAdLoader.this.width, BannerAdLoader.this.height, new OnYqAdListener() {
                                            @Override
                                            public void onAdViewReceived(View view) {
                                                // A view arriving after the timeout is dropped.
                                                if (finished) {
                                                    return;
                                                }
                                                // Set before the null check, so the load ends even
                                                // without a wrapper.
                                                finished = true;
                                                if (bannerListener == null) {
                                                    return;
                                                }
                                                // A null view is reported as a failure instead of
                                                // being passed on.
                                                if (view == null) {
                                                    bannerListener.onAdFailed(new YdError("view is null"));
                                                } else {
                                                    bannerListener.onReceived(view);
                                                }
                                            }

                                            @Override
                                            public void onAdClick(String url) {
                                                // Clicks are forwarded without a finished check.
                                                if (bannerListener == null) {
                                                    return;
                                                }
                                                bannerListener.onAdClick();
                                            }

                                            @Override
                                            public void onAdFailed(YdError ydError) {
                                                // Displayer failures pass straight through; the
                                                // wrapper sets finished.
                                                if (bannerListener == null) {
                                                    return;
                                                }
                                                bannerListener.onAdFailed(ydError);
                                            }

                                            @Override
                                            public void onNativeAdReceived(List<AdInfoPoJo> ads) {

                                            }
                                        });
                                    } else if (ration.advertiser != null && ration.advertiser.size() > 0) {
                                        handleAdvertiser(selectRation(ration.advertiser));
                                    } else {
                                        requestS2sAd("_banner");
                                    }
                                }
                            }

                            // For a ration whose name equals the literal below and that has
                            // places, the first place's appId is saved under "tt_app_id" before
                            // loadAd runs with the "_banner" suffix.
                            private void handleAdvertiser(Ration ration) {
                                //头条广告源时保存其appId
                                if ("头条".equals(ration.name) && ration.adplaces != null && ration.adplaces.size() > 0) {
                                    AdPlace adPlace = ration.adplaces.get(0);
                                    if (adPlace != null) {
                                        PrefsUtil.getInstance().put("tt_app_id", adPlace.appId);
                                    }
                                }
                                loadAd(ration, "_banner");
                            }

                            @Override
                            public void onFailed(String error) {
                                // A config failure ends the load, and its text is wrapped in a
                                // YdError.
                                finished = true;
                                if (bannerListener == null) {
                                    return;
                                }
                                bannerListener.onAdFailed(new YdError(error));
                            }
                        });
            }
        };
        uiHandler.post(configTask);
    }

    @Override
    public void destroy() {
        // Removes the pending timeout and config task after the base cleanup; bannerListener is
        // kept.
        super.destroy();
        cancelLoad();
    }

    private void wrapListener(final AdViewBannerListener listener) {
        // onReceived and onAdFailed set finished before checking the caller listener, so a null
        // listener still ends the load; clicks leave finished unchanged.
        bannerListener = new AdViewBannerListener() {

            @Override
            public void onReceived(View bannerView) {
                finished = true;
                if (listener == null) {
                    return;
                }
                listener.onReceived(bannerView);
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
        // Uses placeId, so loadBanner assigns it before calling wrapListener; "_banner" is also
        // the suffix given to loadAd and requestS2sAd.
        putListener(placeId, "_banner", bannerListener);
    }

    private void cancelLoad() {
        // Nulling the handler and task after removal makes a second call a no-op.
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
        // Also called by the timeout task itself once finished is set, to drop its own references.
        if (timeoutTask != null) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
                timeoutHandler = null;
            }
            timeoutTask = null;
        }
    }
}
