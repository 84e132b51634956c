/*
 * Base for video ad adapters. initAdapter copies the placement id, uuid, count, orientation and
 * finished flag from the AdViewVideo. It also fetches the listener from the loader, keyed by the
 * placement id with a "_video" suffix. prepare validates state before loading and picks the first
 * ad place. notifyPrepared marks the video ready for isReady and informs the listener.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.AdViewVideo;
import com.yd.base.interfaces.AdViewVideoListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;

public abstract class VideoAdapter extends AdViewAdapter {
    protected AdViewVideoListener listener;
    protected AdPlace adPlace;
    protected int adCount;
    protected int orientation;
    protected boolean ready;

    @Override
    protected void initAdapter(Context activity, AbstractAdLoader adLoader, Ration ration) {
        super.initAdapter(activity, adLoader, ration);
        this.activityRef = new WeakReference<>((Activity) activity);
        this.ration = ration;
        this.key = ((AdViewVideo) adViewManagerReference.get()).placeId;
        this.uuid = ((AdViewVideo) adViewManagerReference.get()).requestUuid;
        this.adCount = ((AdViewVideo) adViewManagerReference.get()).adCount;
        this.orientation = ((AdViewVideo) adViewManagerReference.get()).orientation;
        // isResultReturn starts from the view's finished flag, so a view that has already finished
        // begins in the returned state.
        this.isResultReturn = ((AdViewVideo) adViewManagerReference.get()).finished;
        this.listener = (AdViewVideoListener) adLoader.getListener(key, "_video");
    }

    protected boolean prepare() {
        if (listener == null) {
            LogUtil.error("回调监听未初始化");
            return false;
        }
        if (activityRef == null) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }
        // A null ration or ad place list fails without telling the listener, unlike a missing
        // context, which reports onAdFailed.
        if (ration == null || ration.adplaces == null) {
            return false;
        }
        if (ration.adplaces.size() == 0) {
            return false;
        }
        adPlace = ration.adplaces.get(0);
        return true;
    }

    protected abstract void notifyFailed(YdError error);

    protected void notifyPrepared() {
        // ready is set before the listener check, so isReady turns true even when no listener is
        // registered.
        this.ready = true;
        if (listener == null) {
            return;
        }
        listener.onVideoPrepared();
        onSuccess();
    }

    protected void notifyClick() {
        if (listener == null) {
            return;
        }
        listener.onAdClick();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Does nothing in this class.
     */
    public void show() {
    }
}
