/*
 * Fires a native ad request from its constructor and keeps no state of its own. It builds an
 * AdRequest with size, ad count and city code for ad type 3, and relays each callback to the given
 * listener when that listener is non-null. Nothing holds the created object, so the caller needs
 * no reference to it once the request has started.
 */
package com.server.widget;

import android.content.Context;
import android.view.View;

import com.server.AdRequest;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;

import java.util.List;

public class NativeReq {

    /**
     * adNum sets how many ads are asked for in one request.
     */
    public NativeReq(Context context, String mediaId, String uuid, int adNum, int width, int height,String cityCode, OnYqAdListener listener) {
        // The listener parameter is captured by the anonymous class below, so it must not be
        // reassigned in this constructor. Native results arrive as one list in onNativeAdReceived
        // rather than as a view.
        AdRequest adRequest = new AdRequest.Builder(context)
                .setMediaId(mediaId)
                .setUserId(uuid)
                .setWidth(width)
                .setHeight(height)
                .setAdCount(adNum)
                .setCityCode(cityCode)
                .setListener(new OnYqAdListener() {
                    @Override
                    public void onAdClick(String url) {
                        if (listener != null)
                            listener.onAdClick(url);
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        if (listener != null)
                            listener.onAdFailed(error);
                    }

                    @Override
                    public void onNativeAdReceived(List<AdInfoPoJo> list) {
                        if (listener != null)
                            listener.onNativeAdReceived(list);
                    }

                    @Override
                    public void onAdViewReceived(View view) {
                        if (listener != null)
                            listener.onAdViewReceived(view);
                    }
                }).build();
        // 3 = native ad type
        adRequest.loadAd(3);
    }
}
