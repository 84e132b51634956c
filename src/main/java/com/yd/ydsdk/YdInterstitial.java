/*
 * Requests an interstitial ad, which needs only a key and a listener besides the Context.
 * requestInterstitial() validates before loading: the Context must be an Activity and both the key
 * and the listener must be present. If any check fails, a short Toast is shown and nothing is
 * loaded or reported to the listener. Only after all checks pass is a new InterstitialAdLoader
 * created and given the weak Context reference, key and listener.
 */
package com.yd.ydsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.yd.base.adview.InterstitialAdLoader;
import com.yd.base.interfaces.AdViewInterstitialListener;

import java.lang.ref.WeakReference;

public class YdInterstitial {
    private AdViewInterstitialListener mAdViewInterstitialListener;
    private WeakReference<Context> mContextRef;
    private String mKey;
    private InterstitialAdLoader mInterstitialManager;

    public YdInterstitial(WeakReference<Context> contextRef, String key, AdViewInterstitialListener interstitialListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mAdViewInterstitialListener = interstitialListener;
    }

    public void requestInterstitial() {
        // get() returns null once the Context has been collected, and null fails instanceof, so a
        // collected Context also ends the request here.
        if (!(mContextRef.get() instanceof Activity)) {
            Toast.makeText(mContextRef.get(), "请传入持有Activity引用的Context", Toast.LENGTH_SHORT).show();
            return;
        }
        // TextUtils.isEmpty treats both null and "" as missing, so a key that was never set on the
        // builder stops the request.
        if (TextUtils.isEmpty(mKey) || mAdViewInterstitialListener == null) {
            Toast.makeText(mContextRef.get(), "参数不齐全", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            mInterstitialManager = new InterstitialAdLoader();
            mInterstitialManager.loadInterstitial(mContextRef, mKey, mAdViewInterstitialListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        if (mInterstitialManager != null) {
            mInterstitialManager.destroy();
        }
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private AdViewInterstitialListener interstitialListener;
        private String key;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setInterstitialListener(AdViewInterstitialListener interstitialListener) {
            this.interstitialListener = interstitialListener;
            return this;
        }

        public YdInterstitial build() {
            return new YdInterstitial(contextRef, key, interstitialListener);
        }
    }
}
