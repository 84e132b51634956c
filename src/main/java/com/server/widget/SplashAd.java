/*
 * Loads a splash ad of type 7 from the constructor, asking with width and height 0. When the ad
 * view arrives, it is wrapped with a corner image before being handed on. The wrapper is passed to
 * the listener first and then placed into the container. Click, failure and native-list callbacks
 * are relayed unchanged when the listener is non-null. A null container still lets the listener
 * receive the wrapped view.
 */
package com.server.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.server.AdRequest;
import com.yd.common.http.HttpRequester;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackBytesListener;

import java.io.ByteArrayInputStream;
import java.util.List;

public class SplashAd {
    public SplashAd(Context context, String mediaId, String uuid, ViewGroup container, String cityCode, OnYqAdListener listener) {
        AdRequest adRequest = new AdRequest.Builder(context)
                .setMediaId(mediaId)
                .setUserId(uuid)
                .setCityCode(cityCode)
                .setWidth(0)
                .setHeight(0)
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
                        // Neither the listener nor the container ever gets the raw view; both
                        // receive the RelativeLayout that holds it.
                        View rootView = getWaterMarkView(context, view);
                        if (listener != null)
                            listener.onAdViewReceived(rootView);

                        if (container != null) {
                            // Emptying the container first keeps earlier children from stacking
                            // under the new splash, so only the newest one is shown.
                            container.removeAllViews();
                            container.addView(rootView);
                        }

                    }
                }).build();
        // 7 = splash ad type
        adRequest.loadAd(7);
    }

    /**
     * Builds a RelativeLayout with the ad view as its first child and an ImageView aligned
     * bottom-right on top, since later children draw above earlier ones. The image is fetched
     * asynchronously, so the wrapper is returned before it has any picture.
     */
    private View getWaterMarkView(Context context, View view) {
        RelativeLayout rootView = new RelativeLayout(context);
        rootView.addView(view);
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(layoutParams);
        HttpRequester.getInstance().doGet("http://static.adserver.example/ad.png", new HttpCallbackBytesListener() {
            @Override
            public void onSuccess(byte[] data) {
                // decodeStream returns null for bytes it cannot decode, which leaves the ImageView
                // empty; a failed download has the same result because onError does nothing.
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception error) {

            }
        });
        rootView.addView(imageView);
        return rootView;
    }
}
