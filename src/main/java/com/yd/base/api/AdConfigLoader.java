/*
 * Fetches the media configuration. requestConfig gathers device data and the requested creative
 * size into JSON, encodes it with DataEncoder and posts it as the "data" field. On success,
 * parseConfig decodes the response's own "data" field and hands it to dispatchRation.
 * dispatchRation parses an AdRation, stores its two close flags in PrefsUtil and reports to the
 * ApiListener. The singleton keeps no per-request fields; each request's state lives in locals and
 * the callback.
 */
package com.yd.base.api;

import android.text.TextUtils;

import com.yd.common.ad.AdResponseParser;
import com.yd.common.http.HttpRequester;
import com.yd.common.listener.ApiListener;
import com.yd.common.pojo.AdRation;
import com.yd.config.http.HttpCallbackStringListener;
import com.yd.config.store.DataEncoder;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigLoader {
    /**
     * Preference keys for the two close flags that dispatchRation saves from each accepted
     * configuration.
     */
    private static final String CLOSE_AD_VIEW_ENTRY = "close_ADVEntry";
    private static final String CLOSE_HMT = "close_HMT";

    private static AdConfigLoader instance;

    public static AdConfigLoader getInstance() {
        if (instance == null) {
            synchronized (AdConfigLoader.class) {
                instance = new AdConfigLoader();
            }
        }
        return instance;
    }

    public void requestConfig(String mediaId, int width, int height, int adCount, String cityCode, ApiListener apiListener) {
        Map<String, Object> params = new HashMap<>();
        JSONObject configParams = buildConfigParams(mediaId, width, height, adCount, cityCode);
        // The whole parameter object is serialized and encoded into one form field rather than
        // sent as separate fields.
        params.put("data", DataEncoder.getInstance().encode(configParams.toString()));
        HttpRequester.getInstance().doPost("http://203.0.113.1:8081/yd3/mediaconfig/v/3", params, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String data) {
                parseConfig(data, apiListener);
            }

            @Override
            public void onError(Exception error) {
            }
        });
    }

    private JSONObject buildConfigParams(String mediaId, int width, int height, int adCount, String cityCode) {
        JSONObject jsonObject = new JSONObject();
        String wid = "";
        String hei = "";
        String resolution = DeviceInfo.getScreenResolution();
        // The resolution is split on "x": "1080x1920" gives wid "1080" and hei "1920", while a
        // value without "x" leaves both at their initial values.
        if (resolution.split("x").length > 1) {
            wid = resolution.split("x")[0];
            hei = resolution.split("x")[1];
        }
        try {
            // putOpt skips a key whose value is null, so a null mediaId or cityCode is left out of
            // the request rather than sent as null.
            jsonObject.putOpt("mid", mediaId);
            jsonObject.putOpt("version", "4.2");
            jsonObject.putOpt("appid", DeviceInfo.getPackageName());
            jsonObject.putOpt("imei", DeviceInfo.getImei());
            jsonObject.putOpt("imsi", DeviceInfo.getImsi());
            jsonObject.putOpt("androidid", DeviceInfo.getAndroidId());
            jsonObject.putOpt("ts", System.currentTimeMillis());
            jsonObject.putOpt("os", "ANDROID");
            jsonObject.putOpt("osv", DeviceInfo.getOsVersion());
            jsonObject.putOpt("width", wid);
            jsonObject.putOpt("height", hei);
            jsonObject.putOpt("model", DeviceInfo.getModel());
            jsonObject.putOpt("brand", DeviceInfo.getBrand());
            jsonObject.putOpt("networktype", DeviceInfo.getNetworkType());
            jsonObject.putOpt("devicetype", DeviceInfo.isLargeScreen() ? 2 : 1);
            jsonObject.putOpt("make", DeviceInfo.getManufacturer());
            jsonObject.putOpt("mac", DeviceInfo.getMacAddress());
            // adCount is sent only when positive, so a count of 0 or below is left out of the
            // payload.
            if (adCount > 0)
                jsonObject.putOpt("adCount", adCount);
            // image carries the requested ad size. It is separate from the width and height above,
            // which come from the device screen resolution.
            JSONObject sizeJO = new JSONObject();
            sizeJO.putOpt("width", width);
            sizeJO.putOpt("height", height);
            jsonObject.putOpt("image", sizeJO);
            jsonObject.putOpt("cityCode", cityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //解析配置信息，然后进行配置分类
    private void parseConfig(String data, ApiListener apiListener) {
        // An empty or null response body fails at once, before any parsing.
        if (TextUtils.isEmpty(data)) {
            apiListener.onFailed("config response is null");
            return;
        }
        JSONObject json = null;
        //解析获取到的内容Ret
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            // The response wraps the encoded configuration in its "data" field. That field is
            // decoded with the same DataEncoder instance used to encode the request.
            String encodedJson = json.optString("data");
            try {
                //转换Json中解获取到的广告介绍
                String stringData = DataEncoder.getInstance().decode(encodedJson);
                JSONObject decodedJson = new JSONObject(stringData);
                dispatchRation(decodedJson, apiListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //解析配置的Ration,对一些全局变量进行初始化，比如说是否屏蔽当前SDK
    private void dispatchRation(JSONObject json, ApiListener apiListener) {
        AdRation adRation = AdResponseParser.getInstance().parseRation(json);
        if (adRation != null) {
            // A ret of -1 rejects the whole configuration before any flag is stored.
            if (adRation.ret == -1) {
                apiListener.onFailed("ret==-1");
                return;
            }
            // The flags are saved before onSuccess, so code run from the listener already sees the
            // new values.
            PrefsUtil.getInstance().put(CLOSE_AD_VIEW_ENTRY, adRation.closeADVEntry);
            PrefsUtil.getInstance().put(CLOSE_HMT, adRation.closeHMT);
            apiListener.onSuccess(adRation);
        } else {
            apiListener.onFailed("AdRation is null");
        }
    }
}
