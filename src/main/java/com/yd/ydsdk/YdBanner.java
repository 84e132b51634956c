/*
 * Requests a banner ad: callers fill a YdBanner.Builder, build() copies its fields into a
 * YdBanner, and requestBanner() checks the network and then hands the stored context reference,
 * key, size, timeout and listener to a new BannerAdLoader. The same listener receives the
 * no-network failure raised here and whatever the loader reports. destroy() only has an effect
 * once requestBanner() has created a loader.
 */
package com.yd.ydsdk;

import android.content.Context;

import com.yd.base.adview.BannerAdLoader;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdBanner {

    private AdViewBannerListener mAdViewBannerListener;
    private WeakReference<Context> mContextRef;

    private String mKey;
    private int mWidth;
    private int mHeight;
    private int mMaxTimeoutSeconds;

    /**
     * Set by requestBanner and null until then; each call replaces it, so destroy reaches only the
     * most recent loader.
     */
    private BannerAdLoader mBannerManager;

    public YdBanner(WeakReference<Context> contextRef, String key, int width, int height, int maxTimeoutSeconds, AdViewBannerListener bannerListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mWidth = width;
        this.mHeight = height;
        this.mMaxTimeoutSeconds = maxTimeoutSeconds;
        this.mAdViewBannerListener = bannerListener;
    }

    public void requestBanner() {
        try {
            String networkType = DeviceInfo.getNetworkType();
            // A network type of "0" is treated as no connection: the listener gets a YdError with
            // code 0, and no loader is created.
            if ("0".equals(networkType)) {
                mAdViewBannerListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            mBannerManager = new BannerAdLoader();
            mBannerManager.loadBanner(mContextRef, mKey, mWidth, mHeight, mMaxTimeoutSeconds, mAdViewBannerListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        if (mBannerManager != null)
            mBannerManager.destroy();
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private AdViewBannerListener bannerListener;

        private String key;
        private int width;
        private int height;
        private int maxTimeoutSeconds;

        /**
         * Only a WeakReference to the Context is kept, so neither this builder nor the YdBanner it
         * builds keeps the Context from being garbage collected.
         */
        public Builder(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setBannerListener(AdViewBannerListener bannerListener) {
            this.bannerListener = bannerListener;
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

        public Builder setMaxTimeoutSeconds(int maxTimeoutSeconds) {
            this.maxTimeoutSeconds = maxTimeoutSeconds;
            return this;
        }

        public YdBanner build() {
            return new YdBanner(contextRef, key, width, height, maxTimeoutSeconds, bannerListener);
        }
    }
}
