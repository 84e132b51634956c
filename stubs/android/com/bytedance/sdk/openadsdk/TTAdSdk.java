// Stand-in for the TT (Pangle) ad SDK's TTAdSdk entry point: keeps the config passed to init and
// hands out a single TTAdManager. No network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        // The config is only stored and never applied, unlike Pangle.
        config = adConfig;
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
