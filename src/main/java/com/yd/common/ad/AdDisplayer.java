/*
 * Renders the first ad of a parsed list as an image or GIF view, or passes native ads back
 * untouched, and then runs whatever action a click on that view calls for. show saves the context,
 * ad, display type and size in fields, and the asynchronous download callbacks and click handlers
 * read those fields later. A call to show therefore replaces the ad that pending callbacks and
 * existing click handlers act on. For image creatives the bytes are fetched with HttpRequester and
 * decoded. addToLayout then wraps the view in a RelativeLayout sized by display type, hands it to
 * onAdViewReceived and reports the impression. A click is gated by ClickFrequencyChecker,
 * reported, and dispatched on ac_type to a download, an HTTP request, a deep link, a mini program
 * or the in-app web page.
 */
package com.yd.common.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd.common.http.HttpRequester;
import com.yd.common.h5.YdH5Activity;
import com.yd.common.install.ClickFrequencyChecker;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.http.HttpCallbackBytesListener;
import com.yd.config.http.HttpCallbackStringListener;
import com.yd.config.store.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AdDisplayer {
    /**
     * Set from the "clickid" field of the response that handleClickResult parses.
     */
    String clickId;
    /**
     * Held weakly, so get() can return null once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    private AdInfoPoJo adInfo;
    private int displayType;
    private int width, height;

    /**
     * adInfos must not be empty, because get(0) throws on an empty list. creative_type and adtype
     * must be non-null, because equals is called on them; the parser's optString supplies "" for
     * missing keys.
     */
    public void show(WeakReference<Context> context, final List<AdInfoPoJo> adInfos, final int displayType, final int width, final int height, final OnYqAdListener listener) {
        this.contextRef = context;
        this.adInfo = adInfos.get(0);
        this.displayType = displayType;
        this.width = width;
        this.height = height;
        // Sent before any image is fetched, so it is reported even when the load later fails.
        AdTracker.getInstance().reportBeforeImpress(adInfo);//渲染前上报

        final String materialType = adInfo.creative_type;
        final String adType = adInfo.adtype;
        // Only creative_type "1" builds a view. Creative_type "2" with an adtype other than "1"
        // passes the whole list to onNativeAdReceived. Any other combination produces no listener
        // callback.
        if (materialType.equals("1")) {//1：图片
            showGifAd(listener);
        } else if (materialType.equals("2") && !adType.equals("1")) {//原生
            listener.onNativeAdReceived(adInfos);
        }
    }

    /**
     * Only display type 8 tries a GIF. Other types go straight to showImageAd. An exception during
     * setup or GIF decoding also falls back to showImageAd, which downloads img_url a second time.
     */
    @SuppressWarnings("rawtypes")
    private void showGifAd(final OnYqAdListener listener) {
        if (8 == displayType) {
            try {

                Class gifClass = Class.forName("pl.droidsonroids.gif.GifImageView");
                if (gifClass == null) {
                    showImageAd(listener);
                    return;
                }
                final GifImageView view = new GifImageView(contextRef.get());

                // Records the view's position relative to its parent and its absolute screen
                // position into adInfo before handling the click. The click code below reads these
                // values.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        adInfo.r_pos_x = view.getX();
                        adInfo.r_pos_y = view.getY();
                        int[] position = new int[2];
                        view.getLocationOnScreen(position);
                        adInfo.a_pos_x = position[0];
                        adInfo.a_pos_y = position[1];

                        onAdClicked(listener);
                    }
                });
                // The request runs asynchronously and onError does nothing, so a failed download
                // yields no listener callback at all.
                HttpRequester.getInstance().doGet(adInfo.img_url, new HttpCallbackBytesListener() {
                    @Override
                    public void onSuccess(byte[] byteStream) {
                        try {
                            GifDrawable gifDrawable = new GifDrawable(byteStream);
                            view.setImageDrawable(gifDrawable);
                            addToLayout(view, listener);
                            // The impression is reported only after the listener has received the
                            // layout.
                            AdTracker.getInstance().reportImpress(adInfo);//曝光上报
                        } catch (Exception e) {
                            showImageAd(listener);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            } catch (Exception e) {
                showImageAd(listener);
            }
        } else {
            showImageAd(listener);
        }
    }

    /**
     * Decodes the downloaded bytes into a Bitmap. FIT_XY then stretches it to whatever size
     * addToLayout gives the view.
     */
    private void showImageAd(final OnYqAdListener listener) {
        final ImageView view = new ImageView(contextRef.get());
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                adInfo.r_pos_x = view.getX();
                adInfo.r_pos_y = view.getY();
                int[] position = new int[2];
                view.getLocationOnScreen(position);
                adInfo.a_pos_x = position[0];
                adInfo.a_pos_y = position[1];

                onAdClicked(listener);
            }
        });
        HttpRequester.getInstance().doGet(adInfo.img_url, new HttpCallbackBytesListener() {
            @Override
            public void onSuccess(byte[] byteStream) {
                Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(byteStream));
                view.setImageBitmap(bmp);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                addToLayout(view, listener);
                AdTracker.getInstance().reportImpress(adInfo);// 曝光上报
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * The frequency gate runs first, so a rejected click neither notifies the listener nor
     * reports. The listener and reportClick both see click_url and click_notice_urls as they were
     * before the macro filling below.
     */
    private void onAdClicked(final OnYqAdListener listener) {
        if (!ClickFrequencyChecker.isClickAllowed()) {
            return;
        }

        listener.onAdClick(adInfo != null ? adInfo.click_url : "");
        AdTracker.getInstance().reportClick(adInfo);//点击上报

        // When click_position is "1", click_url and each click notice URL are passed through
        // fillUrlMacros with adInfo. The list is rewritten in place, so a second click feeds the
        // already rewritten URLs through again.
        if (adInfo.click_position.equals("1")) {//点击位置
            //修改地址
            adInfo.click_url = AdTracker.getInstance().fillUrlMacros(adInfo.click_url, adInfo);
            List<String> clickUrls = adInfo.click_notice_urls;
            if (clickUrls != null) {
                for (int i = 0; i < clickUrls.size(); i++) {
                    String url = clickUrls.get(i);
                    clickUrls.set(i, AdTracker.getInstance().fillUrlMacros(url, adInfo));
                }
                adInfo.click_notice_urls = clickUrls;
            }
        }

        String ACType = adInfo.ac_type;
        // Both ac_type "1" and "4" mark the download as started before the branches below run.
        if (ACType.equals("1") || ACType.equals("4")) {
            AdDownloadManager.getInstance().updateState(contextRef.get(), adInfo, AdDownloadManager.STATE_STARTED);
        }

        if (ACType.equals("1")) {//下载类型
            Toast.makeText(contextRef.get(), "开始下载...", Toast.LENGTH_SHORT).show();
            AdDownloadManager.getInstance().startDownload(contextRef.get(), adInfo, adInfo.click_url);
        } else if (ACType.equals("4")) {
            // The response goes to stringCallback. For ac_type "4" and "5", handleClickResult then
            // downloads from the returned dstlink.
            HttpRequester.getInstance().doGet(adInfo.click_url, stringCallback);
        } else if (ACType.equals("5")) {
            // Both the down and up slots are filled from up_x and up_y. The JSON is URL-encoded
            // and appended as "s=" directly after click_url, with no separator added.
            String locationTxt = "{\"down_x\":\"%d\",\"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}";
            String clickLocation = String.format(new Locale(locationTxt).toString(), adInfo.up_x, adInfo.up_y, adInfo.up_x, adInfo.up_y);
            adInfo.click_url = adInfo.click_url + "s=" + DeviceInfo.urlEncode(clickLocation);
            HttpRequester.getInstance().doGet(adInfo.click_url, stringCallback);
        } else if (ACType.equals("6")) {//深度链接
            openDeepLink(contextRef.get(), adInfo);
        } else if (ACType.equals("7")) {//小程序
            openMiniProgram(contextRef.get(), adInfo);
        } else {
            // Any ac_type not matched above, including "", opens click_url in YdH5Activity.
            YdH5Activity.launch(contextRef.get(), adInfo.click_url);
        }
    }

    /**
     * Passes the deep-link report code 1 after a successful launch. It passes 3 when deep_url is
     * empty or the package is not installed, and 2 when an exception is thrown. In the last two
     * cases click_url opens in the web activity instead. For example, an installed app with a
     * non-empty deep_url whose URI no activity can handle throws inside startActivity, so the ad
     * falls back to the web page and reports with 2.
     */
    private void openDeepLink(Context mContext, AdInfoPoJo mADInfo) {
        try {
            if (!TextUtils.isEmpty(mADInfo.deep_url)) {
                boolean isInstalled = DeviceInfo.isAppInstalled(mADInfo.app_package);
                if (isInstalled) {
                    Toast.makeText(mContext, "正在启动", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required when the context is not an Activity, otherwise
                    // startActivity throws.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(mADInfo.deep_url));
                    mContext.startActivity(intent);
                    //调起上报1
                    AdTracker.getInstance().requestUrlsWithDeepType(mADInfo.deeplink_notice_urls, 1);
                } else {
                    YdH5Activity.launch(mContext, mADInfo.click_url);
                    AdTracker.getInstance().requestUrlsWithDeepType(mADInfo.deeplink_notice_urls, 3);
                }
            } else {
                YdH5Activity.launch(mContext, mADInfo.click_url);
                AdTracker.getInstance().requestUrlsWithDeepType(mADInfo.deeplink_notice_urls, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            YdH5Activity.launch(mContext, mADInfo.click_url);
            AdTracker.getInstance().requestUrlsWithDeepType(mADInfo.deeplink_notice_urls, 2);
        }

    }

    /**
     * Creates the API with wxAppId and sends a release-type launch request, then requests
     * click_url and ignores the response. An exception is only printed; there is no web fallback
     * as openDeepLink has.
     */
    private void openMiniProgram(Context mContext, AdInfoPoJo mADInfo) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, mADInfo.wxAppId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = mADInfo.miniProgramOriginId; // 填小程序原始id
            // A blank or whitespace-only miniPath leaves path unset.
            if (!TextUtils.isEmpty(mADInfo.miniPath) && mADInfo.miniPath.trim().length() > 0) {
                req.path = mADInfo.miniPath;                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
            HttpRequester.getInstance().doGet(mADInfo.click_url, new HttpCallbackStringListener() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(Exception e) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new RelativeLayout is built on each call. Types 2, 3 and 8 use the width and height passed
     * to show. Type 99 and any unlisted type fill the parent. Type 1 scales to the screen width.
     */
    private void addToLayout(View view, OnYqAdListener listener) {
        RelativeLayout layout = new RelativeLayout(contextRef.get());
        switch (displayType) {
            case 2:
            case 3:
                RelativeLayout.LayoutParams params4Splash = new RelativeLayout.LayoutParams(width, height);
                layout.addView(view, params4Splash);
                listener.onAdViewReceived(layout);
                break;
            case 99:
                RelativeLayout.LayoutParams params4MatchWidth = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.addView(view, params4MatchWidth);
                listener.onAdViewReceived(layout);
                break;
            case 1:
                // 按屏幕宽度等比缩放
                int screenWidth = DeviceInfo.getScreenWidth();
                // This keeps the aspect ratio using integer division; width must be non-zero or it
                // throws ArithmeticException. For example, screen width 1080 with a 640x100 ad
                // gives 1080*100/640 = 168 (168.75 truncated).
                int calculatedHeight = (screenWidth * height) / width;
                RelativeLayout.LayoutParams params4Content = new RelativeLayout.LayoutParams(screenWidth, calculatedHeight);
                layout.removeAllViews();
                // A view that already has a parent cannot be added to another; addView would throw
                // IllegalStateException.
                if (view.getParent() != null) {
                    ViewGroup pview = (ViewGroup) view.getParent();
                    pview.removeView(view);
                }
                layout.addView(view,  // 要添加的子view
                        params4Content // 子view的LayoutParams属性
                );
                listener.onAdViewReceived(layout);
                break;
            case 8:
                RelativeLayout.LayoutParams params4No = new RelativeLayout.LayoutParams(width, height);
                layout.addView(view, params4No);
                listener.onAdViewReceived(layout);
                break;
            default:
                layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdViewReceived(layout);
                break;
        }
    }


    /**
     * Shared by the ac_type "4" and "5" click requests. Empty responses and errors are ignored.
     */
    private HttpCallbackStringListener stringCallback = new HttpCallbackStringListener() {
        @Override
        public void onSuccess(String response) {
            if (!TextUtils.isEmpty(response)) {
                handleClickResult(response);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * Reads ac_type from the current adInfo field, which a later show may have replaced. It
     * expects {"data":{"dstlink":...,"clickid":...}}. A missing key throws JSONException, which is
     * swallowed, so no download starts. clickId is stored before the download is requested.
     */
    private void handleClickResult(String response) {
        if (adInfo == null || TextUtils.isEmpty(response) || TextUtils.isEmpty(adInfo.ac_type)) {
            return;
        }
        if (adInfo.ac_type.equals("4") || adInfo.ac_type.equals("5")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                JSONObject adJson = jsonObject.getJSONObject("data");
                String dstlink = adJson.getString("dstlink");
                clickId = adJson.getString("clickid");
                AdDownloadManager.getInstance().startDownload(contextRef.get(), adInfo, dstlink);
            } catch (JSONException e) {
            }
        }
    }

}
