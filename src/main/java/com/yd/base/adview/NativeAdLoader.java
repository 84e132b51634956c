/*
 * Loads a batch of native ads for one place id. It requests the place config, turns any ads
 * bundled in the response into YdNativePojo objects, and fills the shortfall first from a
 * weighted-random advertiser ration with its backups and then from a server-to-server request.
 * remainingCount tracks how many ads are still needed across these stages and nativePojos collects
 * them, so the caller's listener gets one combined list. A timer posted on a Handler fails the
 * load if nothing finishes in time, and the shared finished flag makes the config callback ignore
 * a response that arrives after that. Each built pojo reports its own impression and clicks, and
 * routes a click to a mini program, a deep link, a download or an in-app H5 page.
 */
package com.yd.base.adview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd.base.api.AdConfigLoader;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.ad.AdDownloadManager;
import com.yd.common.ad.AdTracker;
import com.yd.common.ad.VisibilityHolder;
import com.yd.common.http.HttpRequester;
import com.yd.common.h5.YdH5Activity;
import com.yd.common.install.ClickFrequencyChecker;
import com.yd.common.listener.ApiListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackStringListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.PrefsUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader extends AbstractAdLoader {

    /**
     * Pending timeout runnable and the handler it was posted to; cancelTimeout nulls both.
     */
    private Runnable timeoutTask;
    private Handler timeoutHandler;
    /**
     * Ads gathered so far in arrival order; recreated on each loadNativeAds call.
     */
    private List<YdNativePojo> nativePojos;

    /**
     * Requested ad count; before each top-up request it is rewritten to the shortfall, so later
     * stages ask only for what is missing.
     */
    public int adCount;
    /**
     * Ads still missing from the requested count.
     */
    private int remainingCount;

    /**
     * Requested ad size; a zero width or height is replaced with 690 by 388 before the config
     * request.
     */
    public int adWidth;

    public int adHeight;

    /**
     * Must run on a thread with a Looper, since new Handler() binds to the calling thread's looper
     * and the timeout runs there.
     */
    public void loadNativeAds(WeakReference<Context> context, String placeId, int adCount, int adWidth, int adHeight, int timeout, String extraParam, final AdViewNativeListener listener) {

        this.contextRef = context;
        this.placeId = placeId;
        this.adCount = adCount;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        // Timeouts under 3 seconds become 5 seconds: timeout 2 gives 5000 ms, while timeout 8
        // gives 8000 ms.
        this.timeoutMillis = (timeout < 3 ? 5 : timeout) * 1000;
        this.extraParam = extraParam;
        nativePojos = new ArrayList<>();
        // Cancels any timer left by an earlier call on this loader before a new one is posted.
        cancelTimeout();
        finished = false;
        this.timeoutHandler = new Handler();
        this.timeoutTask = new Runnable() {
            public void run() {
                if (!NativeAdLoader.this.finished) {
                    // Finishes the load, so a config arriving later is dropped.
                    NativeAdLoader.this.finished = true;
                    if (null != listener) {
                        listener.onAdFailed(new YdError(7423, "拉取原生广告时间超时"));
                    }
                    // Lets the running adapter know the load timed out.
                    if (currentAdapter != null) {
                        currentAdapter.requestTimeout();
                    }
                } else {
                    // The load is already done, so the runnable only clears the timer state.
                    NativeAdLoader.this.cancelTimeout();
                }
            }
        };
        timeoutHandler.postDelayed(timeoutTask, this.timeoutMillis);
        // Wrapper passed to the server-to-server stage: it appends that stage's ads to those
        // already collected, and on failure still delivers whatever was collected.
        final AdViewNativeListener nativeCallback = new AdViewNativeListener() {
            @Override
            public void onAdDisplay(List<YdNativePojo> ydNativePojos) {
                finished = true;
                if (ydNativePojos == null || ydNativePojos.size() <= 0) {
                    // Nothing came, so the caller gets the ads collected so far or a failure.
                    onAdFailed(new YdError("未能获取到广告信息"));
                    return;
                }
                if (null == listener) {
                    return;
                }
                // The caller gets the combined list, not just this stage's ads.
                nativePojos.addAll(ydNativePojos);
                listener.onAdDisplay(nativePojos);
            }

            @Override
            public void onAdClick(int index, String result) {
                if (null == listener) {
                    return;
                }
                listener.onAdClick(index, result);
            }

            @Override
            public void onAdFailed(YdError ydError) {
                NativeAdLoader.this.finished = true;
                if (null == listener) {
                    return;
                }
                // A partial result counts as success: the caller gets the collected ads instead of
                // the error.
                if (null != nativePojos && nativePojos.size() > 0) {
                    listener.onAdDisplay(nativePojos);
                } else {
                    listener.onAdFailed(ydError);
                }
            }
        };
        // These defaults are applied after the timer is posted, so they only affect the config
        // request and the later stages.
        if (this.adWidth == 0) {
            this.adWidth = 690;
        }
        if (this.adHeight == 0) {
            this.adHeight = 388;
        }
        AdConfigLoader.getInstance().requestConfig(placeId, this.adWidth, this.adHeight, this.adCount, this.extraParam, new ApiListener() {
            @Override
            public void onSuccess(AdRation adRation) {
                // A null config, or one arriving after timeout or completion, is ignored.
                if (adRation != null && !finished) {
                    requestUuid = adRation.uuid;
                    // A requested count below 1 means the count from the config is used.
                    if(NativeAdLoader.this.adCount<1){
                        NativeAdLoader.this.adCount = adRation.adCount;
                    }
                    remainingCount = NativeAdLoader.this.adCount;
                    if (adRation.adInfos != null && adRation.adInfos.size() > 0) {
                        for (AdInfoPoJo adInfo : adRation.adInfos) {
                            // index is the ad's position in the config list and is what onAdClick
                            // receives.
                            int index = adRation.adInfos.indexOf(adInfo);
                            nativePojos.add(buildNativePojo(adInfo, index, listener));
                        }
                    }
                    // Example: adCount 3 with 1 bundled ad leaves 2, so adCount becomes 2 and an
                    // advertiser is asked for 2 more; with 3 or more bundled ads the caller gets
                    // them right away.
                    remainingCount = remainingCount - nativePojos.size();
                    if (remainingCount > 0) {
                        NativeAdLoader.this.adCount = remainingCount;
                        if (adRation.advertiser != null && adRation.advertiser.size() > 0) {
                            // selectRation also rebuilds backupRations, which the failure path
                            // below consumes.
                            loadRation(selectRation(adRation.advertiser));
                        } else {
                            requestNativeS2s(nativeCallback);
                        }
                    } else {
                        finished = true;
                        if (listener == null) {
                            return;
                        }
                        listener.onAdDisplay(nativePojos);
                    }
                }
            }

            // Loads one advertiser ration and chains the backups and the server-to-server stage
            // onto its callbacks.
            private void loadRation(Ration ration) {
                // For a ration whose name equals the literal checked here, the appId of its first
                // AdPlace is saved to preferences before the adapter starts.
                if ("头条".equals(ration.name) && ration.adplaces != null && ration.adplaces.size() > 0) {
                    AdPlace adPlace = ration.adplaces.get(0);
                    if (adPlace != null) {
                        PrefsUtil.getInstance().put("tt_app_id", adPlace.appId);
                    }
                }
                NativeAdLoader.this.loadNativeAd(ration, new AdViewNativeListener() {
                    @Override
                    public void onAdDisplay(List<YdNativePojo> ydNativePojos) {
                        // Marking the load finished keeps the timeout from reporting a failure
                        // while the remaining stages run.
                        finished = true;
                        if (ydNativePojos != null && ydNativePojos.size() > 0) {
                            nativePojos.addAll(ydNativePojos);
                        }

                        // Only this advertiser's ads are subtracted; the bundled ones were counted
                        // when the config came.
                        remainingCount = remainingCount - (ydNativePojos == null ? 0 : ydNativePojos.size());
                        // Example: with 2 missing, an advertiser that returns 1 ad leaves 1, and
                        // that 1 is requested server to server.
                        if (remainingCount > 0) {
                            NativeAdLoader.this.adCount = remainingCount;
                            requestNativeS2s(nativeCallback);
                        } else {
                            if (listener == null) {
                                return;
                            }
                            listener.onAdDisplay(nativePojos);
                        }
                    }

                    @Override
                    public void onAdClick(int index, String result) {
                        if (listener == null) {
                            return;
                        }
                        listener.onAdClick(index, result);
                    }

                    @Override
                    public void onAdFailed(YdError ydError) {
                        // On failure the next backup is tried; once none is left, the full
                        // remaining count goes to the server-to-server stage.
                        Ration backup = pollBackupRation();
                        if (backup != null) {
                            loadRation(backup);
                        } else {
                            NativeAdLoader.this.adCount = remainingCount;
                            requestNativeS2s(nativeCallback);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String s) {
                // A config error ends the load at once, and no advertiser or server-to-server
                // stage is tried.
                NativeAdLoader.this.finished = true;
                if (listener == null) {
                    return;
                }
                listener.onAdFailed(new YdError(s));
            }
        });
    }

    /**
     * Besides the shared cleanup in the base class, cancels the timer, empties the collected ads
     * and clears the global VisibilityHolder.
     */
    @Override
    public void destroy() {
        super.destroy();
        cancelTimeout();
        if (this.nativePojos != null) {
            this.nativePojos.clear();
        }

        VisibilityHolder.getInstance().clear();
    }

    /**
     * Does nothing when no timer is pending; otherwise removes the posted runnable so it never
     * runs.
     */
    private void cancelTimeout() {
        if (this.timeoutTask != null) {
            if (this.timeoutHandler != null) {
                this.timeoutHandler.removeCallbacks(this.timeoutTask);
                this.timeoutHandler = null;
            }

            this.timeoutTask = null;
        }

    }

    /**
     * Wraps one config ad in an anonymous YdNativePojo whose methods capture adInfo, its index and
     * the caller's listener.
     */
    private YdNativePojo buildNativePojo(final AdInfoPoJo adInfo, final int index, final AdViewNativeListener listener) {
        YdNativePojo pojo = new YdNativePojo() {
            public void bindViewGroup(ViewGroup viewGroup) {
                // Binding a view group counts as the impression.
                this.reportDisplay();
            }

            public void bindClickViews(List<View> views) {
                for (View view : views) {
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // A click rejected by the frequency check, or one with no listener, is
                            // neither forwarded nor tracked.
                            if(!ClickFrequencyChecker.isClickAllowed()){
                                return;
                            }
                            if (null == listener) {
                                return;
                            }
                            listener.onAdClick(index, adInfo.click_url);
                            // The position relative to the parent and the absolute screen position
                            // are written into adInfo before reportClick sends it.
                            adInfo.r_pos_x = view.getX();
                            adInfo.r_pos_y = view.getY();
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            adInfo.a_pos_x = location[0];
                            adInfo.a_pos_y = location[1];
                            AdTracker.getInstance().reportClick(adInfo);
                            // Dispatch on ac_type; this path has no download branch, so any value
                            // other than "7" or "6" opens the H5 page.
                            if (adInfo.ac_type.equals("7")) {
                                launchMiniProgram(contextRef.get(), adInfo);
                            } else if (adInfo.ac_type.equals("6")) {
                                openDeepLinkOrH5(contextRef.get(), adInfo);
                            } else {
                                YdH5Activity.launch(contextRef.get(), adInfo.click_url);
                            }

                        }
                    });
                }

            }

            // Click triggered from code, with the same checks and tracking as bindClickViews.
            public void clickAD(View view) {
                if(!ClickFrequencyChecker.isClickAllowed()){
                    return;
                }
                if (null == listener) {
                    return;
                }
                listener.onAdClick(index, adInfo.click_url);
                adInfo.r_pos_x = view.getX();
                adInfo.r_pos_y = view.getY();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                adInfo.a_pos_x = location[0];
                adInfo.a_pos_y = location[1];
                AdTracker.getInstance().reportClick(adInfo);
                if (adInfo.ac_type.equals("7")) {
                    launchMiniProgram(contextRef.get(), adInfo);
                } else if (adInfo.ac_type.equals("6")) {
                    openDeepLinkOrH5(contextRef.get(), adInfo);
                } else if (adInfo.ac_type.equals("1")) {
                    Toast.makeText(contextRef.get(), "开始下载...", Toast.LENGTH_SHORT).show();
                    AdDownloadManager.getInstance().startDownload(contextRef.get(), adInfo, adInfo.click_url);
                } else {
                    YdH5Activity.launch(contextRef.get(), adInfo.click_url);
                }
            }

            public void reportDisplay() {
                // isReportExposure limits the impression report to once per pojo.
                if (!this.isReportExposure) {
                    this.isReportExposure = true;
                    AdTracker.getInstance().reportImpress(adInfo);
                }

            }

            public void render() {
            }
        };
        pojo.title = adInfo.title;
        pojo.desc = adInfo.description;
        pojo.iconUrl = adInfo.logo_icon;
        pojo.imgUrl = adInfo.img_url;
        pojo.uuid = this.requestUuid;
        pojo.isReportExposure = false;
        pojo.appPage = adInfo.click_url;
        // The button text follows ac_type: "1" gets the download label and any other value gets
        // the details label.
        if ("1".equals(adInfo.ac_type)) {
            pojo.btnText = "开始下载";
        } else {
            pojo.btnText = "查看详情";
        }
        return pojo;
    }

    /**
     * Opens deep_url only when it is set and the app package is installed; otherwise it falls back
     * to click_url in YdH5Activity. The deep-link notice URLs are reported with type 1 after
     * launching, 3 on fallback and 2 when an exception occurs.
     */
    private void openDeepLinkOrH5(Context context, AdInfoPoJo adInfo) {
        try {
            if (!TextUtils.isEmpty(adInfo.deep_url)) {
                if (DeviceInfo.isAppInstalled(adInfo.app_package)) {
                    Toast.makeText(context, "正在启动", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(adInfo.deep_url));
                    context.startActivity(intent);
                    AdTracker.getInstance().requestUrlsWithDeepType(adInfo.deeplink_notice_urls, 1);
                } else {
                    YdH5Activity.launch(context, adInfo.click_url);
                    AdTracker.getInstance().requestUrlsWithDeepType(adInfo.deeplink_notice_urls, 3);
                }
            } else {
                YdH5Activity.launch(context, adInfo.click_url);
                AdTracker.getInstance().requestUrlsWithDeepType(adInfo.deeplink_notice_urls, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            YdH5Activity.launch(context, adInfo.click_url);
            AdTracker.getInstance().requestUrlsWithDeepType(adInfo.deeplink_notice_urls, 2);
        }

    }

    /**
     * Launches the mini program named by miniProgramOriginId through the imported WeChat open SDK,
     * passing miniPath only when it is non-blank, then sends a GET to click_url and ignores its
     * result. Exceptions are printed and swallowed, so no fallback page opens.
     */
    private void launchMiniProgram(Context context, AdInfoPoJo adInfo) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(context, adInfo.wxAppId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            //拉起小程序页面
            req.userName = adInfo.miniProgramOriginId; // 填小程序原始id
            if (!TextUtils.isEmpty(adInfo.miniPath) && adInfo.miniPath.trim().length() > 0) {
                req.path = adInfo.miniPath; //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            }
            // 可选打开 开发版，体验版和正式版 0为正式版，1为开发版，2为体验版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);

            HttpRequester.getInstance().doGet(adInfo.click_url,new HttpCallbackStringListener(){
                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onSuccess(String data) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
