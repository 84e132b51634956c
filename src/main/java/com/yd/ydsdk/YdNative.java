/*
 * Requests native ads. YdNative.Builder gathers key, ad count, size, timeout, city code and
 * listener, and requestNative() runs a fixed chain of checks before creating a NativeAdLoader and
 * passing all of them to loadNativeAds. Setup problems are shown as short Toasts, a missing
 * network is reported through the listener, and a null reference field ends the call silently.
 * destroy() forwards to the loader only if one was created.
 */
package com.yd.ydsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.yd.base.adview.NativeAdLoader;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdNative {
    private AdViewNativeListener mAdViewNativeListener;
    private WeakReference<Context> mContextRef;
    private String mKey;
    private int mAdCount;
    private int mWidth;
    private int mHeight;
    private String mCityCode;
    private int mMaxTimeoutSeconds;
    /**
     * Created by each requestNative call that passes every check; a repeated request replaces it,
     * so destroy reaches only the latest loader.
     */
    private NativeAdLoader adViewNativeManager;

    public YdNative(WeakReference<Context> contextRef, String key, int adCount, int width, int height, int maxTimeoutSeconds, String cityCode, AdViewNativeListener nativeListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mAdCount = adCount;
        this.mWidth = width;
        this.mHeight = height;
        this.mMaxTimeoutSeconds = maxTimeoutSeconds;
        this.mCityCode = cityCode;
        this.mAdViewNativeListener = nativeListener;
    }

    public void requestNative() {
        // Checked first because every later branch calls get() on this reference; it returns
        // without a Toast or a callback.
        if (mContextRef == null)
            return;
        if (!(mContextRef.get() instanceof Activity)) {
            Toast.makeText(mContextRef.get(), "请传入持有Activity引用的Context", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mKey)) {
            Toast.makeText(mContextRef.get(), "缺少key", Toast.LENGTH_SHORT).show();
            return;
        }
        String networkType = DeviceInfo.getNetworkType();
        // The listener test comes first because the failure is delivered to that listener; with no
        // network and no listener, the next check shows its Toast instead. Example: network "0"
        // with a listener gives onAdFailed(YdError(0, ...)), while network "0" with a null
        // listener gives the incomplete-parameters Toast.
        if (mAdViewNativeListener != null && "0".equals(networkType)) {
            mAdViewNativeListener.onAdFailed(new YdError(0, "无网络连接"));
            return;
        }
        if (mAdViewNativeListener == null) {
            Toast.makeText(mContextRef.get(), "参数不齐全", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // A city code left unset in the builder reaches the loader as an empty string rather
            // than null.
            if (mCityCode == null)
                mCityCode = "";
            adViewNativeManager = new NativeAdLoader();
            adViewNativeManager.loadNativeAds(mContextRef, mKey, mAdCount, mWidth, mHeight, mMaxTimeoutSeconds, mCityCode, mAdViewNativeListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        if (adViewNativeManager != null) {
            adViewNativeManager.destroy();
        }
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private AdViewNativeListener nativeListener;
        private String key;
        /**
         * Int fields that are never set keep their default of 0 and are passed to the loader as 0.
         */
        private int adCount;
        private int width;
        private int height;
        private int maxTimeoutSeconds;
        private String cityCode;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setCityCode(String cityCode) {
            this.cityCode = cityCode;
            return this;
        }

        public Builder setMaxTimeoutSeconds(int maxTimeoutSeconds) {
            this.maxTimeoutSeconds = maxTimeoutSeconds;
            return this;
        }

        public Builder setNativeListener(AdViewNativeListener nativeListener) {
            this.nativeListener = nativeListener;
            return this;
        }

        public YdNative build() {
            return new YdNative(contextRef, key, adCount, width, height, maxTimeoutSeconds, cityCode, nativeListener);
        }
    }

}
