/*
 * Wraps one banner ad request in a full-width, wrap-height FrameLayout. The four-argument
 * constructor stores the media id, user id and listener. Each loadAd call then builds a fresh
 * AdRequest with the given size and asks for ad type 1. Results come back through an inner
 * listener that relays every callback to the stored listener, so the received ad view goes to the
 * caller rather than being added to this layout.
 */
package com.server.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.server.AdRequest;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;

import java.util.List;

public class BannerView extends FrameLayout {
    private Context mContext;
    private String mediaId;
    private String uuid;
    /**
     * Receives the relayed callbacks; when it is null, every result, including failures, is
     * silently dropped.
     */
    private OnYqAdListener mListener;
    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, String mediaId, String uuid, OnYqAdListener listener) {
        super(context);
        this.mContext = context;
        this.mediaId = mediaId;
        this.uuid = uuid;
        this.mListener = listener;
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    /**
     * Each call starts a separate request and nothing cancels an earlier one, so two calls can
     * produce two sets of callbacks.
     */
    public void loadAd(int width,int height){
        AdRequest adRequest = new AdRequest.Builder(mContext)
                .setMediaId(mediaId)
                .setUserId(uuid)
                .setWidth(width)
                .setHeight(height)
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
        // 1 = banner ad type
        adRequest.loadAd(1);
    }
}
