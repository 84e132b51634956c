/*
 * Adapts a server-forwarded screen ad to ScreenAdapter and registers it as "s2s_99" when the
 * SplashAd class is present. handle builds an AdRequest from key and uuid with the callback inline
 * and starts it with loadAd. A received view is wrapped in a layout with a downloaded corner image
 * before success is signalled and the layout is added to viewGroup. Failures go through
 * disposeError to screenListener, and a present clickView is wired to skip().
 */
package com.yd.s2s;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.server.AdRequest;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.ScreenAdapter;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackBytesListener;
import com.yd.config.store.LogUtil;
import com.yd.common.http.HttpRequester;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * 后端转发广告sdk screen类型 （开屏类型）
 */
public class S2sScreenAdapter extends ScreenAdapter {

    /**
     * Forms the registry key "s2s_99".
     */
    private static int getSourceType() {

        return 99;
    }
    /**
     * The probe checks for SplashAd, while handle itself uses AdRequest.
     */
    public static void load(AdViewAdRegistry reg) {
        try {
            Class<?> clazz = Class.forName("com.server.widget.SplashAd");
            if (clazz != null) {
                reg.registerClass("s2s_" + getSourceType(), S2sScreenAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handle() {

        // screenListener must be set before handle; without it the call only logs and returns.
        if (screenListener == null) {
            LogUtil.info("回调监听未初始化");
            return;
        }
        if (activityRef == null) {
            screenListener.onAdFailed(new YdError("未能获取到上下文"));
            return;
        }

        // Width and height are both passed as 0.
        AdRequest adRequest = new AdRequest.Builder(activityRef.get())
                .setMediaId(key)
                .setUserId(uuid)
                .setWidth(0)
                .setHeight(0)
                .setListener(new OnYqAdListener() {
                    @Override
                    public void onAdFailed(YdError ydError) {
                        disposeError(ydError);
                    }

                    @Override
                    public void onAdViewReceived(View view) {
                        // A view that arrives after the timeout is discarded without signalling
                        // success.
                        if (isTimeout) {
                            return;
                        }
                        // The wrapping comes first, so the container receives the layout holding
                        // the ad view and the corner image, not the raw view.
                        view = wrapWithCornerImage(activityRef.get(), view);
                        onYdAdSuccess();
                        viewGroup.addView(view);
                        // clickView is optional; when it is present, clicking it calls skip()
                        // instead of reporting an ad click.
                        if (clickView != null) {
                            clickView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skip();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdClick(String s) {

                    }

                    @Override
                    public void onNativeAdReceived(List<AdInfoPoJo> list) {

                    }
                }).build();
        adRequest.loadAd(7);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 错误返回
     */
    @Override
    protected void disposeError(YdError error) {
        // The result is marked as returned even when no listener is registered.
        isResultReturn = true;

        if (screenListener == null) {
            return;
        }

        screenListener.onAdFailed(error);
    }

    /**
     * The ad view is added before the image, so the image draws on top, pinned to the bottom-right
     * corner. The image starts empty and is filled only if the download succeeds; on error it
     * stays blank.
     */
    private View wrapWithCornerImage(Context context, View view) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(view);
        final ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(params);
        HttpRequester.getInstance().doGet("http://static.ad-cdn.example/ad.png", new HttpCallbackBytesListener() {
            @Override
            public void onSuccess(byte[] bytes) {
                // decodeStream returns null for bytes it cannot decode, and setImageBitmap(null)
                // then leaves the image empty.
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception e) {

            }
        });
        layout.addView(imageView);
        return layout;
    }
}
