/*
 * Loads and plays a reward video in two steps. First, requestRewardVideo() checks the network and
 * creates an AdViewVideo that starts the request. Then isReady() and show() query and play that
 * same object. isReady(), show() and destroy() all work only on the AdViewVideo created by the
 * latest request that got past the network check.
 */
package com.yd.ydsdk;

import android.content.Context;

import com.yd.base.adview.AdViewVideo;
import com.yd.base.interfaces.AdViewVideoListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdVideo {

    private AdViewVideoListener mAdViewVideoListener;
    private WeakReference<Context> mContextRef;

    private String mKey;
    private int mAdCount;
    private int mOrientation;
    private int mMaxTimeoutSeconds;

    /**
     * Null until a request passes the network check; each such request replaces it.
     */
    private AdViewVideo mAdViewVideoManager;

    public YdVideo(WeakReference<Context> contextRef, String key, int adCount, int orientation, int maxTimeoutSeconds, AdViewVideoListener videoListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mAdCount = adCount;
        this.mOrientation = orientation;
        this.mMaxTimeoutSeconds = maxTimeoutSeconds;
        this.mAdViewVideoListener = videoListener;
    }

    public void requestRewardVideo() {
        try {
            String networkType = DeviceInfo.getNetworkType();
            // No network ("0") is reported as YdError code 0, and any previously created
            // AdViewVideo is left in place.
            if ("0".equals(networkType)) {
                mAdViewVideoListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            mAdViewVideoManager = new AdViewVideo();
            mAdViewVideoManager.requestVideoAd(mContextRef, mKey, mAdCount, mOrientation, mMaxTimeoutSeconds, mAdViewVideoListener);
        } catch (Exception e) {
        }
    }

    public boolean isReady() {
        if (mAdViewVideoManager != null)
            return mAdViewVideoManager.isVideoReady();
        // Before any request has created an AdViewVideo, the ad is reported as not ready.
        return false;
    }

    public void show() {
        // Without a created AdViewVideo, show does nothing and no callback is made.
        if (mAdViewVideoManager != null)
            mAdViewVideoManager.playVideo();
    }

    public void destroy() {
        if (mAdViewVideoManager != null)
            mAdViewVideoManager.destroy();
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private AdViewVideoListener videoListener;
        private String key;
        private int adCount;
        private int orientation;
        private int maxTimeoutSeconds;

        /**
         * The Context is held through a WeakReference, so this builder does not keep it from being
         * collected.
         */
        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setMaxTimeoutSeconds(int maxTimeoutSeconds) {
            this.maxTimeoutSeconds = maxTimeoutSeconds;
            return this;
        }

        public Builder setVideoListener(AdViewVideoListener videoListener) {
            this.videoListener = videoListener;
            return this;
        }

        public YdVideo build() {
            return new YdVideo(contextRef, key, adCount, orientation, maxTimeoutSeconds, videoListener);
        }
    }
}
