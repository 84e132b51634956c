/*
 * Collects the settings for one ad request through a fluent builder and passes them, with a slot
 * type chosen at load time, to the shared AdFetcher. AdFetcher makes the network call and reports
 * to the listener. The builder wraps the caller's context in a WeakReference, so neither the
 * request nor the fetcher holds a strong reference to it.
 */
package com.server;

import android.content.Context;

import com.server.ad.AdFetcher;
import com.yd.common.listener.OnYqAdListener;

import java.lang.ref.WeakReference;

public class AdRequest {

    private WeakReference<Context> context;
    private String mediaId;
    private String userId;
    private int width;
    private int height;
    private int adCount;
    private String cityCode;
    private OnYqAdListener listener;


    public AdRequest(WeakReference<Context> context, String mediaId, String userId, int width, int height, int adCount, String cityCode, OnYqAdListener listener) {
        this.context = context;
        this.mediaId = mediaId;
        this.cityCode = cityCode;
        this.userId = userId;
        this.width = width;
        this.height = height;
        this.adCount = adCount;
        this.listener = listener;
    }

    /**
     * 获取广告
     *
     * @param slotType 广告类型
     */
    public void loadAd(int slotType) {
        // Each call starts a separate fetch with the same stored values and only the slot type
        // varying, so one request object can load several slots.
        AdFetcher.getInstance().request(context, slotType, mediaId, userId, width, height, adCount, cityCode, listener);

    }


    public static class Builder {
        private WeakReference<Context> context;
        private String mediaId;
        private String userId;
        private int width;
        private int height;
        private int adCount;
        private String cityCode;
        private OnYqAdListener listener;

        /**
         * Only the context is required; any setter left uncalled leaves its string null or its int
         * zero.
         */
        public Builder(Context context) {
            this.context = new WeakReference<>(context);
        }

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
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

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setCityCode(String cityCode) {
            this.cityCode = cityCode;
            return this;
        }

        public Builder setListener(OnYqAdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdRequest build() {
            // A count of zero or less becomes 1. For example, never calling setAdCount gives
            // adCount 1, so the fetcher's adCount > 0 check passes for builder-made requests.
            if (adCount < 1) {
                adCount = 1;// 默认为1
            }
            return new AdRequest(context, mediaId, userId, width, height, adCount, cityCode, listener);
        }
    }
}
