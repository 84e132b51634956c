/*
 * Initializes the TTAdSdk library once per process and hands out its ad manager afterwards; get
 * returns null until init has run.
 */
package com.yd.tt.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.yd.config.store.DeviceInfo;

public class TTAdManagerHolder {

    /**
     * Set after the first init; it stops re-initialization and gates get.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        // Before init has run, callers receive null instead of a manager, so they must check for
        // it.
        if (!sInit) return null;
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String appid) {
        doInit(context, appid);
    }

    // 只初始化一次穿山甲SDK
    private static void doInit(Context context, String appid) {
        if (!sInit) {
            // The config is built only on the first call, so an appid passed to a later init is
            // ignored.
            TTAdSdk.init(context, buildConfig(appid));
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig(String appid) {
        return new TTAdConfig.Builder()
                .appId(appid)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(DeviceInfo.getAppName())
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true)
                .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程
                .build();
    }
}
