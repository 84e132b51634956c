/*
 * Shows a spread ad inside a caller-supplied RelativeLayout, with an optional click listener for
 * skipping. The private constructor is reached only through the Builder's build(). requestSpread()
 * requires an Activity Context, a key, the container and the listener, and shows a Toast when any
 * is missing. It then makes the container visible and either reports no network to the listener or
 * creates a SpreadAdView and calls load with the container, city code and skip listener. destroy()
 * releases the Context reference and the container, and destroys the SpreadAdView once.
 */
package com.yd.ydsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yd.base.adview.SpreadAdView;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.config.store.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdSpread {

    private RelativeLayout mContainer;
    private View.OnClickListener mSkipOnClickListener;
    private AdViewSpreadListener mAdViewSpreadListener;
    private SpreadAdView mSpreadManager;
    private WeakReference<Context> mContextRef;
    private String mKey;
    private String mCityCode;

    private YdSpread(WeakReference<Context> contextRef, String key, RelativeLayout container, String cityCode, View.OnClickListener skipOnClickListener, AdViewSpreadListener spreadListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mCityCode = cityCode;
        this.mContainer = container;
        this.mAdViewSpreadListener = spreadListener;
        this.mSkipOnClickListener = skipOnClickListener;
    }

    public void requestSpread() {
        // A collected Context makes get() return null, which also fails this test.
        if (!(mContextRef.get() instanceof Activity)) {
            Toast.makeText(mContextRef.get(), "请传入持有Activity引用的Context", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mKey) || mContainer == null || mAdViewSpreadListener == null) {
            Toast.makeText(mContextRef.get(), "参数不齐全", Toast.LENGTH_SHORT).show();
            return;
        }
        // The container is made visible before the network check, so it stays visible when the
        // no-network failure is reported.
        mContainer.setVisibility(View.VISIBLE);
        try {
            String networkType = DeviceInfo.getNetworkType();
            if ("0".equals(networkType)) {
                mAdViewSpreadListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            // An unset city code is passed to load as "", the same way YdNative handles it.
            if (mCityCode == null)
                mCityCode = "";
            mSpreadManager = new SpreadAdView();
            mSpreadManager.load(mContextRef, mKey, mContainer, mCityCode, mSkipOnClickListener, mAdViewSpreadListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        mContextRef = null;
        mContainer = null;
        if (mSpreadManager != null) {
            mSpreadManager.destroy();
            // Nulling the field means a repeated destroy does not call SpreadAdView.destroy twice.
            mSpreadManager = null;
        }
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private AdViewSpreadListener spreadListener;
        private String key;
        private String cityCode;
        private RelativeLayout container;
        private View.OnClickListener skipListener;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setCityCode(String cityCode){
            this.cityCode = cityCode;
            return this;
        }

        public Builder setContainer(RelativeLayout container) {
            this.container = container;
            return this;
        }

        /**
         * The listener is stored as given; null is accepted here and passed through to load.
         */
        public Builder setSkipOnClickListener(View.OnClickListener skipListener) {
            this.skipListener = skipListener;
            return this;
        }

        public Builder setSpreadListener(AdViewSpreadListener spreadListener) {
            this.spreadListener = spreadListener;
            return this;
        }

        public YdSpread build() {
            return new YdSpread(contextRef, key, container, cityCode, skipListener, spreadListener);
        }
    }

}
