/*
 * Requests an interstitial ad as soon as it is constructed with ids and a listener. The
 * constructor stores them and calls loadAd, which builds an AdRequest with a fixed 600 by 300 size
 * and ad type 2. Every callback is relayed to the stored listener when it is non-null. The view
 * adds nothing to itself, so a caller can discard the instance and show the returned view
 * elsewhere, as the interstitial adapter does.
 */
package com.server.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.server.AdRequest;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;

import java.util.List;

public class InterstitialView extends FrameLayout {
    private Context mContext;
    private String mediaId;
    private String uuid;
    private OnYqAdListener mListener;
    public InterstitialView(Context context) {
        super(context);
    }

    public InterstitialView(Context context, String mediaId, String uuid, OnYqAdListener listener) {
        super(context);
        this.mContext = context;
        this.mediaId = mediaId;
        this.uuid = uuid;
        this.mListener = listener;
        // The fields above must be assigned before this call, because the request reads them while
        // it is being built.
        loadAd();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder(mContext)
                .setMediaId(mediaId)
                .setUserId(uuid)
                .setWidth(600)
                .setHeight(300)
                .setListener(new OnYqAdListener() {
                    @Override
                    public void onAdClick(String url) {
                        if (mListener != null)
                            mListener.onAdClick(url);
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        if (mListener != null)
                            mListener.onAdFailed(error);
                    }

                    @Override
                    public void onNativeAdReceived(List<AdInfoPoJo> list) {
                        if (mListener != null)
                            mListener.onNativeAdReceived(list);
                    }

                    @Override
                    public void onAdViewReceived(View view) {
                        if (mListener != null)
                            mListener.onAdViewReceived(view);
                    }
                }).build();
        // 2 = interstitial ad type
        adRequest.loadAd(2);
    }
}
