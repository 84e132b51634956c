/*
 * Requests an icon ad the same way a banner is requested. YdIcon.Builder collects key, width,
 * height, timeout and listener, and build() passes them to the YdIcon constructor. requestIcon()
 * either reports no network to the listener or starts a new IconAdLoader with those values.
 * destroy() forwards to that loader and does nothing if requestIcon() never got as far as creating
 * it.
 */
package com.yd.ydsdk;

import android.content.Context;

import com.yd.base.adview.IconAdLoader;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdIcon {

    private AdViewIconListener mAdViewIconListener;
    private WeakReference<Context> mContextRef;

    private String mKey;
    private int mWidth;
    private int mHeight;
    private int mMaxTimeoutSeconds;

    /**
     * Null until requestIcon passes the network check; a second request replaces it, so destroy
     * reaches only the newest loader.
     */
    private IconAdLoader mIconManager;

    public YdIcon(WeakReference<Context> contextRef, String key, int width, int height, int maxTimeoutSeconds, AdViewIconListener iconListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mWidth = width;
        this.mHeight = height;
        this.mMaxTimeoutSeconds = maxTimeoutSeconds;
        this.mAdViewIconListener = iconListener;
    }

    public void requestIcon() {
        try {
            String networkType = DeviceInfo.getNetworkType();
            // When DeviceInfo reports "0", the request ends here with onAdFailed(YdError(0, ...)),
            // so no IconAdLoader exists and a later destroy is a no-op.
            if ("0".equals(networkType)) {
                mAdViewIconListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            mIconManager = new IconAdLoader();
            mIconManager.loadIcon(mContextRef, mKey, mWidth, mHeight, mMaxTimeoutSeconds, mAdViewIconListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        if (mIconManager != null)
            mIconManager.destroy();
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private AdViewIconListener iconListener;

        private String key;
        private int width;
        private int height;
        private int maxTimeoutSeconds;

        /**
         * The Context is wrapped in a WeakReference here, and that same reference object is handed
         * to the built YdIcon and then to the loader.
         */
        public Builder(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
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

        public Builder setIconListener(AdViewIconListener iconListener) {
            this.iconListener = iconListener;
            return this;
        }

        public YdIcon build() {
            return new YdIcon(contextRef, key, width, height, maxTimeoutSeconds, iconListener);
        }
    }
}
