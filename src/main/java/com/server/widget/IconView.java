/*
 * Works like the banner view, but is sized wrap-content in both directions and asks for ad type 8.
 * The constructor stores the ids and listener and sets layout params through initParam, and loadAd
 * builds an AdRequest with the caller's width and height. The inner listener forwards click,
 * failure, native-list and view callbacks to the stored listener only when it is non-null. The
 * layout never adds the returned view to itself.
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

public class IconView extends FrameLayout {
    private Context mContext;
    private String mediaId;
    private String uuid;
    private OnYqAdListener mListener;
    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, String mediaId, String uuid, OnYqAdListener listener) {
        super(context);
        this.mContext = context;
        this.mediaId = mediaId;
        this.uuid = uuid;
        this.mListener = listener;
        initParam();
    }

    /**
     * Wrap-content both ways, so this layout takes the size of whatever child the caller later
     * adds.
     */
    private void initParam() {
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    /**
     * Width and height are passed exactly as given, with no default for zero; the icon adapter
     * passes its loader's values straight through.
     */
    public void loadAd(int width, int height){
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
        // 8 = icon ad type
        adRequest.loadAd(8);
    }
}
