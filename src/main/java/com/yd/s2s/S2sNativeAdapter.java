/*
 * Adapts a server-forwarded native ad source to the base NativeAdapter. load registers the class
 * under "s2s_3" when the NativeReq class can be found. handle(listener) fills in a default size
 * and starts one NativeReq, whose callback turns each received AdInfoPoJo into a YdNativePojo and
 * hands the list to the listener. Each pojo reports its impression once, and each click records
 * coordinates and reports the click. It then opens a mini program, a deep link or the H5 page,
 * chosen by ac_type. The listener, activityRef, key, uuid and size fields belong to the base class
 * and are read later by the pojo callbacks.
 */
package com.yd.s2s;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.server.widget.NativeReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.NativeAdapter;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.ad.AdTracker;
import com.yd.common.http.HttpRequester;
import com.yd.common.h5.YdH5Activity;
import com.yd.common.install.ClickFrequencyChecker;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackStringListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * native 广告后端转发渠道
 */
public class S2sNativeAdapter extends NativeAdapter {

    /**
     * Replaced on each handle(listener) call; destroy only drops this reference.
     */
    private NativeReq nativeReq;

    /**
     * Fixed id that forms the registry key, giving "s2s_3".
     */
    private static int getSourceType() {

        return 3;
    }
    /**
     * Class.forName either returns the class or throws ClassNotFoundException, so the adapter is
     * registered only when the NativeReq class is present; otherwise the stack trace is printed
     * and nothing is registered.
     */
    public static void load(AdViewAdRegistry reg) {
        try {
            Class<?> clazz = Class.forName("com.server.widget.NativeReq");
            if (clazz != null) {
                reg.registerClass("s2s_" + getSourceType(), S2sNativeAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Left empty; requests start only through the overload that takes a listener.
     */
    @Override
    public void handle() {


    }

    @Override
    public void handle(final AdViewNativeListener listener) {

        // Stored before the null check, so a null argument also clears any earlier listener.
        this.listener = listener;
        if (this.listener == null) {
            LogUtil.info("回调监听未初始化");
            return;
        }

        if (activityRef == null) {
            this.listener.onAdFailed(new YdError("未能获取到上下文"));
            return;
        }

        // Values below 1 (zero or negative) fall back to 690 by 388; positive sizes pass through
        // unchanged.
        if (width < 1) {
            width = 690;  //690
        }

        if (height < 1) {
            height = 388;   //388
        }

        // The callback may run later, so it reads the listener through S2sNativeAdapter.this and
        // uses whatever listener the adapter holds at that moment.
        nativeReq = new NativeReq(activityRef.get(), key, uuid, adCount, width, height, cityCode,new OnYqAdListener() {
            @Override
            public void onAdFailed(YdError ydError) {
                // The result counts as returned even when no listener is left to notify.
                isResultReturn = true;
                if (S2sNativeAdapter.this.listener == null) {
                    return;
                }

                S2sNativeAdapter.this.listener.onAdFailed(ydError);
            }

            @Override
            public void onNativeAdReceived(List<AdInfoPoJo> ads) {
                // Ads that arrive after the timeout flag is set are dropped and the listener is
                // not called.
                if (isTimeout) {
                    return;
                }

                List<YdNativePojo> list = new ArrayList<>();
                for (AdInfoPoJo ad : ads) {
                    // The position becomes the index later passed to onAdClick; for example, the
                    // third ad in the list gets index 2.
                    list.add(buildNativePojo(ad, ads.indexOf(ad)));
                }

                if (S2sNativeAdapter.this.listener != null) {
                    S2sNativeAdapter.this.listener.onAdDisplay(list);
                }
            }

            // View and URL callbacks are unused for this native source.
            @Override
            public void onAdViewReceived(View view) {

            }

            @Override
            public void onAdClick(String url) {

            }
        });

    }

    @Override
    public void destroy() {
        super.destroy();

        // Only the reference is cleared; no call is made on the request itself.
        if (nativeReq != null) {
            nativeReq = null;
        }
    }

    /**
     * build 一个自渲染view封装类
     */
    private YdNativePojo buildNativePojo(final AdInfoPoJo adInfo, final int index) {
        // The anonymous pojo captures one adInfo and its index, so its reports and click handlers
        // all act on that single ad.
        YdNativePojo nativePojo = new YdNativePojo() {
            @Override
            public void render() {
                //基类不实现
            }

            @Override
            public void bindViewGroup(final ViewGroup viewGroup) {
                //容器上报曝光
                reportDisplay();
            }

            @Override
            public void reportDisplay() {
                // isReportExposure lives on the pojo, so repeated bindViewGroup or reportDisplay
                // calls send at most one impression per pojo.
                if (!isReportExposure) {
                    isReportExposure = true;
                    AdTracker.getInstance().reportImpress(adInfo);
                }
            }

            @Override
            public void bindClickViews(List<View> clickViewList) {
                // Every view in the list gets the same handler for this ad; setOnClickListener
                // replaces any listener the view already had.
                for (View view : clickViewList) {
                    //使用view控件来做点击事件的监听
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /* 防止快速重复点击 */
                            if (!ClickFrequencyChecker.isClickAllowed()) {
                                return;
                            }
                            // The host listener hears about the click before coordinates are
                            // recorded and the click is reported.
                            if (listener != null) {
                                listener.onAdClick(index, adInfo.click_url);
                            }

                            //上报控件相对父容器的坐标
                            adInfo.r_pos_x = v.getX();
                            adInfo.r_pos_y = v.getY();

                            //上报控件在屏幕上的坐标
                            int[] positionAds = new int[2];
                            // Fills the array with the view's on-screen x and y in pixels.
                            v.getLocationOnScreen(positionAds);
                            adInfo.a_pos_x = positionAds[0];
                            adInfo.a_pos_y = positionAds[1];

                            // The coordinates written into adInfo just before this call are what
                            // the click report carries; each click overwrites the values from the
                            // previous one.
                            AdTracker.getInstance().reportClick(adInfo);

                            // ac_type "7" opens a mini program, "6" tries a deep link, and any
                            // other value opens click_url in the in-app H5 page.
                            if (adInfo.ac_type.equals("7")) {
                                //打开小程序
                                openMiniProgram(activityRef.get(), adInfo);
                            } else if (adInfo.ac_type.equals("6")) {
                                //打开deeplink
                                openDeepLink(activityRef.get(), adInfo);
                            } else {
                                YdH5Activity.launch(activityRef.get(), adInfo.click_url);
                            }
                        }
                    });
                }
            }

            // Runs the same sequence as the bound click listener, for hosts that deliver the click
            // themselves with the clicked view.
            @Override
            public void clickAD(final View view) {
                /* 防止快速重复点击 */
                if (!ClickFrequencyChecker.isClickAllowed()) {
                    return;
                }
                if (listener != null) {
                    listener.onAdClick(index, adInfo.click_url);
                }
                //上报控件相对父容器的坐标
                adInfo.r_pos_x = view.getX();
                adInfo.r_pos_y = view.getY();
                //上报控件在屏幕上的坐标
                int[] positionAds = new int[2];
                view.getLocationOnScreen(positionAds);
                adInfo.a_pos_x = positionAds[0];
                adInfo.a_pos_y = positionAds[1];

                AdTracker.getInstance().reportClick(adInfo);
                if (adInfo.ac_type.equals("7")) {
                    //打开小程序
                    openMiniProgram(activityRef.get(), adInfo);
                } else if (adInfo.ac_type.equals("6")) {
                    //打开deeplink
                    openDeepLink(activityRef.get(), adInfo);
                } else {
                    YdH5Activity.launch(activityRef.get(), adInfo.click_url);
                }
            }
        };

        nativePojo.title = adInfo.title;
        nativePojo.desc = adInfo.description;
        nativePojo.iconUrl = adInfo.logo_icon;
        nativePojo.imgUrl = adInfo.img_url;
        // uuid comes from the adapter, not from the ad.
        nativePojo.uuid = uuid;
        nativePojo.appPage = adInfo.click_url;
        //根据广告类型来设置按钮文案
        if("1".equals(adInfo.ac_type)){
            nativePojo.btnText = "开始下载";
        } else {
            nativePojo.btnText = "查看详情";
        }
        return nativePojo;
    }


    private void openDeepLink(Context context, AdInfoPoJo adInfo) {
        try {
            // 应用已安装则通过deeplink拉起并上报类型1；无deeplink或未安装则打开H5并上报类型3；异常时打开H5并上报类型2
            if (!TextUtils.isEmpty(adInfo.deep_url)) {
                // The install check uses app_package; a deep_url whose package is not installed
                // falls back to H5 and reports type 3.
                if (DeviceInfo.isAppInstalled(adInfo.app_package)) {
                    Toast.makeText(context, "正在启动",
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets startActivity succeed from a non-Activity context and starts
                    // the target in its own task.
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
            // Any exception reaches this branch, including one thrown after the toast was shown or
            // the activity was started.
            e.printStackTrace();
            YdH5Activity.launch(context, adInfo.click_url);
            AdTracker.getInstance().requestUrlsWithDeepType(adInfo.deeplink_notice_urls, 2);
        }
    }


    private void openMiniProgram(Context context, AdInfoPoJo adInfo) {
        try {
            // The API object is created with the ad's own app id for every click.
            IWXAPI api = WXAPIFactory.createWXAPI(context, adInfo.wxAppId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = adInfo.miniProgramOriginId; // 填小程序原始id
            // A path that is only whitespace is left unset, so the mini program's home page opens.
            if (!TextUtils.isEmpty(adInfo.miniPath) && adInfo.miniPath.trim().length() > 0) {
                req.path = adInfo.miniPath;                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            // The click_url request below is sent right after sendReq; its success and error
            // callbacks ignore the result.
            api.sendReq(req);

            //上报
            HttpRequester.getInstance().doGet(adInfo.click_url, new HttpCallbackStringListener() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        } catch (Exception e) {
            // Failures are only printed here; unlike the deep link path there is no H5 fallback.
            e.printStackTrace();
        }

    }


    /**
     * Empty because NativeReq failures are forwarded to the listener directly in handle's
     * callback.
     */
    @Override
    protected void disposeError(YdError error) {
    }

}
