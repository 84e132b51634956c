/*
 * Requests template ads. The Builder collects key, ad count, width, height and listener, and
 * build() passes them to the constructor. requestAD() either reports no network to the listener or
 * calls loadTemplates on the object returned by TemplateAdView.getInstance(). No loader is stored
 * in a field, and destroy() also goes through getInstance(), so it acts on whatever that method
 * returns at the time rather than on anything held by this YdTemplate.
 */
package com.yd.ydsdk;

import android.content.Context;

import com.yd.base.adview.TemplateAdView;
import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdTemplate {

    private AdViewTemplateListener mAdViewTemplateListener;
    private WeakReference<Context> mContextRef;

    private String mKey;
    private int mAdCount;
    private int mWidth;
    private int mHeight;

    public YdTemplate(WeakReference<Context> contextRef, String key, int adCount, int width, int height, AdViewTemplateListener templateListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mAdCount = adCount;
        this.mWidth = width;
        this.mHeight = height;
        this.mAdViewTemplateListener = templateListener;
    }

    public void requestAD() {
        try {
            String networkType = DeviceInfo.getNetworkType();
            // Network type "0" ends the request with onAdFailed carrying YdError code 0, and
            // loadTemplates is not called.
            if ("0".equals(networkType)) {
                mAdViewTemplateListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            TemplateAdView.getInstance().loadTemplates(mContextRef, mKey, mAdCount, mWidth, mHeight, mAdViewTemplateListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        TemplateAdView.getInstance().destroy();
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private AdViewTemplateListener templateListener;

        private String key;
        /**
         * Fields left unset keep their default of 0 and are passed on to loadTemplates as 0.
         */
        private int adCount;
        private int width;
        private int height;

        public Builder(Context context) {
            // Only a WeakReference is held, so the Context can be collected while this builder
            // still exists.
            this.contextRef = new WeakReference<>(context);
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

        public Builder setTemplateListener(AdViewTemplateListener templateListener) {
            this.templateListener = templateListener;
            return this;
        }

        public YdTemplate build() {
            return new YdTemplate(contextRef, key, adCount, width, height, templateListener);
        }
    }
}
