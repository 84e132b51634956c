/*
 * Sends an ad request as an encoded JSON payload by HTTP POST, then either displays the returned
 * ads or reports a failure. request first copies size, count and city into instance fields, and
 * buildRequestJson reads those fields together with device details from DeviceInfo, so the
 * assignments must come before the JSON is built. The JSON string is encoded by DataEncoder and
 * posted as the single form entry "data". On success, parseResponse decodes the reply's "data",
 * requires "ret" to be "0", parses the ad list and hands it to an AdDisplayer. Callers share one
 * lazily created instance.
 */
package com.server.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.yd.common.ad.AdDisplayer;
import com.yd.common.ad.AdResponseParser;
import com.yd.common.http.HttpRequester;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackStringListener;
import com.yd.config.store.DataEncoder;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFetcher {

    private static AdFetcher instance;
    // 暂时存放广告信息
    public List<AdInfoPoJo> adInfos;

    // 采取弱引用防止内存泄漏
    private WeakReference<Context> context;
    /**
     * These hold the most recent request's values and are read only by buildRequestJson, for the
     * nested image size, the ad count and the city code.
     */
    private int width;
    private int height;
    private int adCount;
    private String cityCode;

    public static AdFetcher getInstance() {
        if (instance == null) {
            synchronized (AdFetcher.class) {
                instance = new AdFetcher();
            }
        }
        return instance;
    }

    public void request(final WeakReference<Context> context, final int slotType, String mId, String uid, final int width, final int height, int adCount, String cityCode, final OnYqAdListener listener) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.adCount = adCount;
        this.cityCode = cityCode;

        Map<String, Object> reqPara = new HashMap<>();
        reqPara.put("data", DataEncoder.getInstance().encode(buildRequestJson(mId, uid).toString()));

        // The anonymous callback captures this call's final parameters, so the success path passes
        // its own context, slot, size and listener to parseResponse.
        HttpRequester.getInstance().doPost("http://203.0.113.10:8081/yd3/mview/v/3", reqPara, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String data) {
                // this request's own slot, not the fields, which a later request may have replaced
                parseResponse(data, context, slotType, width, height, listener);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error(e.getMessage());
                // With no listener, a network error is only logged.
                if (listener == null) {
                    return;
                }
                listener.onAdFailed(new YdError(e.getMessage()));

            }
        });
    }

    /**
     * Builds the payload from device details, the screen density from the context's resources, and
     * the instance fields. The top-level width and height are the device screen size, while the
     * requested ad size goes in the nested "image" object. A JSONException stops adding fields,
     * but the partly filled object is still returned.
     */
    private JSONObject buildRequestJson(String mid, String uid) {
        String packageName = DeviceInfo.getPackageName();
        // TextUtils.isEmpty is true for null as well as "", so a missing package or app name is
        // sent as an empty string.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        String appName = DeviceInfo.getAppName();
        if (TextUtils.isEmpty(appName)) {
            appName = "";
        }

        JSONObject json = new JSONObject();
        try {
            json.putOpt("version", "4.2");
            json.putOpt("c_type", "2");
            json.putOpt("mid", mid);
            json.putOpt("uid", uid);
            json.putOpt("os", "ANDROID");
            json.putOpt("mac", DeviceInfo.getMacAddress());
            json.putOpt("osv", DeviceInfo.getOsVersion());
            json.putOpt("osl", Build.VERSION.SDK);
            json.putOpt("language", Locale.getDefault().getLanguage());
            json.putOpt("networktype", DeviceInfo.getNetworkType());
            json.putOpt("make", DeviceInfo.getManufacturer());
            json.putOpt("brand", DeviceInfo.getBrand());
            json.putOpt("model", DeviceInfo.getDeviceModel());
            json.putOpt("devicetype", DeviceInfo.isLargeScreen() ? 2 : 1);//1为手机，2为平板
            json.putOpt("imei", DeviceInfo.getImei());
            json.putOpt("imsi", DeviceInfo.getImsi());
            json.putOpt("androidid", DeviceInfo.getAndroidId());
            json.putOpt("idfa", "");//仅适用于苹果设备(iOS)
            // A count of zero or less leaves the "adCount" key out entirely rather than sending 0.
            if (adCount > 0) {
                json.putOpt("adCount", adCount);//请求广告数量
            }
            DisplayMetrics dm = context.get().getResources().getDisplayMetrics();
            json.putOpt("dpi", dm.densityDpi);
            json.putOpt("width", DeviceInfo.getScreenSize()[0]);
            json.putOpt("height", DeviceInfo.getScreenSize()[1]);

            json.putOpt("orientation", DeviceInfo.getOrientation());
            json.putOpt("appid", packageName);
            json.putOpt("appname", appName);
            json.putOpt("ts", System.currentTimeMillis());
            JSONObject imageSize = new JSONObject();
            imageSize.putOpt("width", this.width);
            imageSize.putOpt("height", this.height);
            json.put("image", imageSize);
            json.put("cityCode", cityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void parseResponse(String response, WeakReference<Context> context, int slotType, int width, int height, OnYqAdListener listener) {
        // Without a listener the response is dropped before parsing, so adInfos is not updated and
        // nothing is displayed.
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(response)) {
            listener.onAdFailed(new YdError("return null-string response"));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString returns "" for a missing key, so a reply without "data" falls through to
            // the else branch and reports "data=null".
            String data = jsonObject.optString("data");
            if (!TextUtils.isEmpty(data)) {
                String decoded = DataEncoder.getInstance().decode(data);
                if (TextUtils.isEmpty(decoded)) {
                    listener.onAdFailed(new YdError(0, "data=null"));
                    return;
                }
                JSONObject dataJson = new JSONObject(decoded);
                String ret = dataJson.optString("ret");
                // Only the literal string "0" counts as success; a reply whose ret is "1", or one
                // with no ret, is reported as "ret=-1".
                if (TextUtils.isEmpty(ret) || !ret.equals("0")) {
                    listener.onAdFailed(new YdError(0, "ret=-1"));
                    return;
                }

                // 解析广告信息
                adInfos = AdResponseParser.getInstance().parseAdInfos(dataJson.optJSONArray("adInfos"));
                // An empty parsed list is reported as a failure instead of being passed to the
                // displayer.
                if (adInfos.size() == 0) {
                    listener.onAdFailed(new YdError(0, "adInfos=null"));
                    return;
                }
                AdDisplayer adDisplayer = new AdDisplayer();
                adDisplayer.show(context, adInfos, slotType, width, height, listener);
            } else {
                listener.onAdFailed(new YdError(0, "data=null"));
            }
        } catch (Exception e) {
            // Errors from JSON parsing, decoding or display are only printed here; the listener
            // gets no callback for them.
            e.printStackTrace();
        }
    }
}
