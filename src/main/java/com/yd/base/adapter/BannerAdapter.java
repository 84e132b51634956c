/*
 * Banner adapter base. initAdapter copies the place id, request id, size and finished flag from
 * the BannerAdLoader, then fetches the banner listener registered under that place id. Subclasses
 * call isConfigDataReady before requesting, then report through onYdAdSuccess, onYdAdClick and
 * disposeError.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.BannerAdLoader;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;

public abstract class BannerAdapter extends AdViewAdapter {

    protected AdViewBannerListener listener;
    protected AdPlace adPlace;
    protected int width;
    protected int height;

    @Override
    protected void initAdapter(Context context, AbstractAdLoader adViewCore, Ration ration) {
        super.initAdapter(context, adViewCore, ration);
        // The context must be an Activity and the loader a BannerAdLoader; otherwise these casts
        // throw ClassCastException.
        this.activityRef = new WeakReference<>((Activity) context);
        this.ration = ration;
        this.key = ((BannerAdLoader) adViewManagerReference.get()).placeId;
        this.uuid = ((BannerAdLoader) adViewManagerReference.get()).requestUuid;
        this.width = ((BannerAdLoader) adViewManagerReference.get()).width;
        this.height = ((BannerAdLoader) adViewManagerReference.get()).height;
        this.isResultReturn = ((BannerAdLoader) adViewManagerReference.get()).finished;
        // key must be assigned above first, because it selects which listener is returned.
        listener = (AdViewBannerListener) adViewCore.getListener(key, "_banner");
    }

    /**
     * Checks run in order and stop at the first failure. Only a missing context is reported to the
     * listener, and on success adPlace holds the ration's first ad place.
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

        if (null == ration || null == ration.adplaces) {
            return false;
        }

        if (ration.adplaces.size() == 0) {
            return false;
        }

        adPlace = ration.adplaces.get(0);
        return true;
    }

    protected void onYdAdSuccess(View view) {
        if (null == listener) {
            return;
        }

        // The view is handed to the caller before onSuccess marks the result and restores the
        // loader's backup rations. With no listener, neither happens.
        listener.onReceived(view);
        onSuccess();
    }

    protected abstract void disposeError(YdError ydError);

    protected void onYdAdClick() {
        if (null == listener) {
            return;
        }

        listener.onAdClick();
    }
}
