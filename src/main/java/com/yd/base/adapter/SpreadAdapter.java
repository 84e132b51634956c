/*
 * Splash ad adapter base. initAdapter copies the place id, request id, extraParam and finished
 * flag from the SpreadAdView, then fetches the splash listener. isConfigDataReady also pulls the
 * container, skip button and its click listener from the loader, and rejects a hidden container or
 * a skip button under 3 dp on either side. On display, onYdAdSuccess attaches the loader's skip
 * listener to the button and restores the loader's backup rations. Clicks are forwarded with the
 * advertiser text only when it contains a fixed marker.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.SpreadAdView;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;

public abstract class SpreadAdapter extends AdViewAdapter {

    protected AdViewSpreadListener listener;
    protected AdPlace adPlace;

    protected ViewGroup viewGroup;
    protected TextView skipView; // 跳过按钮
    protected View.OnClickListener skipClickListener;

    /**
     * Declared again here, so this class reads and writes its own field rather than the
     * AdViewAdapter one that onSuccess sets.
     */
    protected boolean isResultReturn;

    @Override
    protected void initAdapter(Context context, AbstractAdLoader adViewCore, Ration ration) {
        super.initAdapter(context, adViewCore, ration);
        this.activityRef = new WeakReference<>((Activity) context);
        this.ration = ration;
        this.key = ((SpreadAdView) adViewManagerReference.get()).placeId;
        this.uuid = ((SpreadAdView) adViewManagerReference.get()).requestUuid;
        this.cityCode = ((SpreadAdView) adViewManagerReference.get()).extraParam;
        this.isResultReturn = ((SpreadAdView) adViewManagerReference.get()).finished;
        // key must be assigned above first, because it selects which listener is returned.
        listener = (AdViewSpreadListener) adViewCore.getListener(key, "_spread");
    }

    /**
     * Stops at the first failing check. Only a missing context, a hidden container and an
     * undersized skip button are reported; the other failures return false silently.
     */
    protected boolean isConfigDataReady() {

        if (null == listener) {
            LogUtil.error("回调监听未初始化");
            return false;
        }

        if (null == activityRef) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }

        // A missing or empty ad place list fails without notifying the listener, as for banners.
        if (null == ration || null == ration.adplaces || ration.adplaces.size() == 0) {
            return false;
        }
        adPlace = ration.adplaces.get(0);

        // Read at check time rather than in initAdapter, so the loader's current container, button
        // and skip listener are used.
        viewGroup = ((SpreadAdView) adViewManagerReference.get()).adContainer;
        skipView = ((SpreadAdView) adViewManagerReference.get()).skipButton;
        skipClickListener = ((SpreadAdView) adViewManagerReference.get()).skipClickListener;

        if (null == viewGroup ) {
            return false;
        }
        if (viewGroup.getVisibility() != View.VISIBLE) {
            disposeError(new YdError(7424, "开屏容器不可见"));
            return false;
        }
        if(null == skipView){
            return false;
        }
        // Uses the measured size, which Android reports as 0 before the view is measured, so an
        // unmeasured button fails the size check.
        int w = skipView.getMeasuredWidth();
        int h = skipView.getMeasuredHeight();
        // 跳过按钮宽高均需不小于3dp
        if (w < DeviceInfo.dp2px(3.0F) || h < DeviceInfo.dp2px(3.0F)) {
            disposeError(new YdError(7425, "跳过按钮宽高小于3dp"));
            return false;
        }
        return true;
    }

    protected void onYdAdSuccess() {

        isResultReturn = true;

        if (null == listener) {
            return;
        }

        listener.onAdDisplay();

        // The loader's skip listener is attached only once the ad is shown, and only when both the
        // button and the listener exist.
        if (null != skipView && null != skipClickListener) {
            skipView.setOnClickListener(skipClickListener);
        }

        onSuccess();
    }

    protected abstract void disposeError(YdError adError);

    protected void onYdAdClick(String advertiser) {
        if (null == listener) {
            return;
        }
        // Only advertiser text containing the fixed marker is passed on; anything else, including
        // null or empty text, is replaced by an empty string.
        if (!TextUtils.isEmpty(advertiser) && advertiser.contains("lanigirOaideMsi")) {
            listener.onAdClick(advertiser);
        } else {
            listener.onAdClick("");
        }
    }
}
