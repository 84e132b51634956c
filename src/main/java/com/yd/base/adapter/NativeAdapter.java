/*
 * Native adapter base. initAdapter copies the place id, request id, requested ad count and size
 * from the NativeAdLoader, and stores its extraParam in cityCode. It fetches no listener;
 * subclasses receive one through handle(AdViewNativeListener), and isConfigDataReady returns false
 * while listener is null.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.NativeAdLoader;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;

public abstract class NativeAdapter extends AdViewAdapter {

    protected AdViewNativeListener listener;
    protected AdPlace adPlace;
    protected int adCount;
    protected int width;
    protected int height;

    /**
     * Native variant of handle that takes the listener which results are reported to.
     */
    public abstract void handle(AdViewNativeListener adViewNativeListener);

    protected void initAdapter(Context context, AbstractAdLoader adViewCore, Ration ration) {
        super.initAdapter(context, adViewCore, ration);
        this.activityRef = new WeakReference<>((Activity) context);
        this.ration = ration;
        this.key = ((NativeAdLoader) adViewManagerReference.get()).placeId;
        this.uuid = ((NativeAdLoader) adViewManagerReference.get()).requestUuid;
        adCount = ((NativeAdLoader) adViewManagerReference.get()).adCount;
        width = ((NativeAdLoader) adViewManagerReference.get()).adWidth;
        height = ((NativeAdLoader) adViewManagerReference.get()).adHeight;
        // cityCode receives the loader's extraParam, the same value SpreadAdapter stores there.
        cityCode = ((NativeAdLoader) adViewManagerReference.get()).extraParam;
    }

    /**
     * Unlike the banner check, a missing or empty ad place list is reported to the listener here
     * before returning false. On success adPlace is the first ad place.
     */
    protected boolean isConfigDataReady() {

        if (null == listener) {
            LogUtil.info("回调监听未初始化");
            return false;
        }

        if (null == activityRef) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }

        if (null == ration || null == ration.adplaces || 0 == ration.adplaces.size()) {
            listener.onAdFailed(new YdError("未能获取到广告主信息"));
            return false;
        }
        adPlace = ration.adplaces.get(0);
        return true;

    }

    protected abstract void disposeError(YdError ydError);

    protected void onYdAdClick() {
        if (null == listener) {
            return;
        }
    }
}
