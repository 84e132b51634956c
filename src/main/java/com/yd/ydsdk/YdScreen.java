/*
 * Shows a screen ad inside a caller-supplied ViewGroup, with an optional skip View. Only the
 * builder can create a YdScreen, since the constructor is private. requestScreen() checks for an
 * Activity Context and for a key, container and listener, raises the display limit to at least
 * five seconds, and makes the container visible. It then either reports no network or creates a
 * ScreenAdView, sets its countdown and calls load. destroy() drops the Context reference and the
 * container, then destroys and forgets the ScreenAdView.
 */
package com.yd.ydsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yd.base.adview.ScreenAdView;
import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdScreen {

    private ViewGroup mContainer;
    private View mSkipView;
    private AdViewScreenListener mAdViewScreenListener;
    private ScreenAdView mScreenManager;
    private WeakReference<Context> mContextRef;
    private String mKey;
    private int mLimitSeconds;

    private YdScreen(WeakReference<Context> contextRef, String key, ViewGroup container, int limitSeconds, View skipView, AdViewScreenListener screenListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mContainer = container;
        this.mLimitSeconds = limitSeconds;
        this.mSkipView = skipView;
        this.mAdViewScreenListener = screenListener;
    }

    public void requestScreen() {
        if (!(mContextRef.get() instanceof Activity)) {
            Toast.makeText(mContextRef.get(), "请传入持有Activity引用的Context", Toast.LENGTH_SHORT).show();
            return;
        }
        // The skip View is not checked here, so a null skip View is passed to load unchanged.
        if (TextUtils.isEmpty(mKey) || mContainer == null || mAdViewScreenListener == null) {
            Toast.makeText(mContextRef.get(), "参数不齐全", Toast.LENGTH_SHORT).show();
            return;
        }
        // Raises any shorter limit to five: an unset limit of 0 and setLimitSeconds(3) both become
        // 5, while 8 stays 8.
        if (mLimitSeconds < 5)
            mLimitSeconds = 5;
        // Visibility is set before the network check, so the container is already shown when the
        // no-network failure is reported.
        mContainer.setVisibility(View.VISIBLE);
        try {
            String networkType = DeviceInfo.getNetworkType();
            if ("0".equals(networkType)) {
                mAdViewScreenListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            mScreenManager = new ScreenAdView();
            mScreenManager.countdown = mLimitSeconds;
            mScreenManager.load(mContextRef, mKey, mContainer, mSkipView, mAdViewScreenListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        // The Context reference and the container are dropped so this object no longer refers to
        // them after destroy.
        mContextRef = null;
        mContainer = null;
        if (mScreenManager != null) {
            mScreenManager.destroy();
            // Clearing the field makes a second destroy call skip the ScreenAdView.
            mScreenManager = null;
        }
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private AdViewScreenListener screenListener;
        private String key;
        private int limitSeconds;
        private ViewGroup container;
        private View skipView;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setLimitSeconds(int limitSeconds) {
            this.limitSeconds = limitSeconds;
            return this;
        }

        public Builder setSkipView(View skipView) {
            this.skipView = skipView;
            return this;
        }

        public Builder setScreenListener(AdViewScreenListener screenListener) {
            this.screenListener = screenListener;
            return this;
        }

        public YdScreen build() {
            return new YdScreen(contextRef, key, container, limitSeconds, skipView, screenListener);
        }
    }
}
