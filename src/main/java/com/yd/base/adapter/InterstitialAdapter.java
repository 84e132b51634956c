/*
 * Interstitial adapter base. initAdapter copies the place id, request id and finished flag from
 * the InterstitialAdLoader, then fetches the interstitial listener registered under that place id.
 * Subclasses call isConfigDataReady before requesting, then report display through onYdAdSuccess,
 * clicks through onYdAdClick and errors through disposeError.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.InterstitialAdLoader;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;

public abstract class InterstitialAdapter extends AdViewAdapter {

    protected AdViewInterstitialListener interstitialListener;
    protected AdPlace adPlace;

    @Override
    protected void initAdapter(Context context, AbstractAdLoader adViewCore, Ration ration) {
        super.initAdapter(context, adViewCore, ration);
        // The context must be an Activity and the loader an InterstitialAdLoader; otherwise these
        // casts throw ClassCastException.
        this.activityRef = new WeakReference<>((Activity) context);
        this.ration = ration;
        this.key = ((InterstitialAdLoader) adViewManagerReference.get()).placeId;
        this.uuid = ((InterstitialAdLoader) adViewManagerReference.get()).requestUuid;
        this.isResultReturn = ((InterstitialAdLoader) adViewManagerReference.get()).finished;
        // key must be assigned above first, because it selects which listener is returned.
        interstitialListener = (AdViewInterstitialListener) adViewCore.getListener(key, "_interstitial");
    }

    /**
     * Stops at the first failing check. A null listener is only logged, a missing context is
     * reported through onAdFailed, and on success adPlace holds the ration's first ad place.
     */
    protected boolean isConfigDataReady() {

        if (null == interstitialListener) {
            LogUtil.info("回调监听未初始化");
            return false;
        }

        if (null == activityRef) {
            interstitialListener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }

        // A missing or empty ad place list fails without notifying the listener, as for banners.
        if (null == ration || null == ration.adplaces || ration.adplaces.size() == 0) {
            return false;
        }
        adPlace = ration.adplaces.get(0);
        return true;
    }

    protected void onYdAdSuccess() {
        // Set before the listener check, so the result counts as returned even with no listener.
        // The banner path sets it only through onSuccess.
        isResultReturn = true;
        if (null == interstitialListener) {
            return;
        }

        // onAdDisplay is the success signal to the caller; onSuccess then restores the loader's
        // backup rations.
        interstitialListener.onAdDisplay();
        onSuccess();
    }

    protected void onYdAdClick() {
        if (null == interstitialListener) {
            return;
        }

        interstitialListener.onAdClick();
    }

    protected abstract void disposeError(YdError ydError);
}
