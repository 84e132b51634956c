/*
 * Base for template ad adapters. initAdapter copies the placement id, request uuid, count and size
 * from the TemplateAdView held in adViewManagerReference. prepare checks the listener, context and
 * ration before a load and picks the first ad place. The notify methods pass results and clicks on
 * to the listener. The listener is not assigned here, so setListener must run before prepare, or
 * prepare returns false.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.TemplateAdView;
import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class TemplateAdapter extends AdViewAdapter {
    protected AdViewTemplateListener listener;
    protected AdPlace adPlace;
    protected int adCount;
    protected int adWidth;
    protected int adHeight;

    @Override
    protected void initAdapter(Context activity, AbstractAdLoader adLoader, Ration ration) {
        super.initAdapter(activity, adLoader, ration);
        this.activityRef = new WeakReference<>((Activity) activity);
        this.ration = ration;
        this.key = ((TemplateAdView) adViewManagerReference.get()).placeId;
        this.uuid = ((TemplateAdView) adViewManagerReference.get()).requestUuid;
        this.adCount = ((TemplateAdView) adViewManagerReference.get()).adCount;
        this.adWidth = ((TemplateAdView) adViewManagerReference.get()).width;
        this.adHeight = ((TemplateAdView) adViewManagerReference.get()).height;
    }

    protected boolean prepare() {
        if (listener == null) {
            LogUtil.info("回调监听未初始化");
            return false;
        }
        if (activityRef == null) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }
        // A missing or empty ad place list fails without notifying the listener, as for banners.
        if (null == ration || null == ration.adplaces || ration.adplaces.size() == 0) {
            return false;
        }
        adPlace = ration.adplaces.get(0);
        // adCount is read from the view again, so a count changed on the view after initAdapter is
        // the one used for this load.
        adCount = ((TemplateAdView) adViewManagerReference.get()).adCount;
        return true;
    }

    protected abstract void notifyFailed(YdError error);

    protected void notifyReceived(List<View> views) {
        // The flag is set before the listener check, so the result counts as returned even with no
        // listener. onSuccess then runs only when a listener is present.
        this.isResultReturn = true;
        if (listener == null) {
            return;
        }
        listener.onReceived(views);
        onSuccess();
    }

    protected void notifyClick(int index) {
        if (listener == null) {
            return;
        }
        // index identifies which of the views passed to onReceived was clicked.
        listener.onAdClick(index);
    }

    public abstract void setListener(AdViewTemplateListener listener);
}
