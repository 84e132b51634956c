/*
 * Sends ad lifecycle logs. Each public report method records the ration, and for errors the code
 * and message, in shared fields. sendReport then takes the first ad place, copies what the report
 * needs and queues a task on the shared executor that builds the event's URL and sends a GET.
 * Request reports use buildRequestUrl, which adds wider device data and the ad count. Impression,
 * effect, click and error reports share buildEventParams and differ in path, with errors adding
 * code and message. The public methods and sendReport are synchronized on the singleton, so one
 * report's fields are not overwritten while another is being copied.
 */
package com.yd.base.api;

import com.yd.common.http.HttpRequester;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.http.HttpCallbackStringListener;
import com.yd.config.store.DataEncoder;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.ExecutorHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventReporter {
    private static AdEventReporter instance;
    /**
     * These fields are shared between calls. Each report method overwrites them before sendReport
     * reads them, which is why every method that touches them holds the instance lock.
     */
    private Ration ration;
    private AdPlace adPlace;
    /**
     * errorCode and errorMessage keep the last error's values through later non-error reports, but
     * only the error branch reads them.
     */
    private String errorCode;
    private String errorMessage;

    public static AdEventReporter getInstance() {
        if (instance == null) {
            synchronized (AdEventReporter.class) {
                instance = new AdEventReporter();
            }
        }
        return instance;
    }

    public synchronized void reportImpression(String mid, String pid, Ration ration) {
        this.ration = ration;
        // The last argument is the ad count, which only request reports use. The other types pass
        // 1, and their URLs never include it.
        sendReport(1, mid, pid, 1);
    }

    public synchronized void reportImprEffect(String mid, String pid, Ration ration) {
        this.ration = ration;
        sendReport(4, mid, pid, 1);
    }

    public synchronized void reportClick(String mid, String pid, Ration ration) {
        this.ration = ration;
        sendReport(2, mid, pid, 1);
    }

    public synchronized void reportError(String mid, String pid, Ration ration, String code, String msg) {
        this.ration = ration;
        this.errorCode = code;
        this.errorMessage = msg;
        sendReport(3, mid, pid, 1);
    }

    public synchronized void reportRequest(String mid, String pid, Ration ration, int adCount) {
        this.ration = ration;
        // Unlike the other reports, this passes the caller's count. For example,
        // reportRequest(mid, pid, ration, 3) queues type 0, and buildRequestUrl sends adCount 3.
        sendReport(0, mid, pid, adCount);
    }

    // type: 1 impression, 4 impression effect, 2 click, 3 error, anything else request
    private synchronized void sendReport(final int type, final String mid, final String pid, final int adCount) {
        // No report is sent without an ad place to describe, and the first place in the list is
        // always the one reported.
        if (ration == null || ration.adplaces == null || ration.adplaces.size() == 0) return;
        adPlace = ration.adplaces.get(0);
        if (adPlace == null) return;
        // The task runs later, so it keeps this report's ad place and error rather than reading
        // the fields that the next report overwrites.
        final AdPlace place = adPlace;
        final String code = errorCode;
        final String message = errorMessage;
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The URL is built on the executor thread, so ts in the payload is the time the
                // task runs, not the time the report method was called.
                String url;
                if (1 == type) {
                    url = "http://203.0.113.1:8082/log/newMimpr/v3?" + DataEncoder.getInstance().encode(buildEventParams(place, mid, pid).toString());
                } else if (4 == type) {
                    url = "http://203.0.113.1:8082/log/newImprEffect/v/3?" + DataEncoder.getInstance().encode(buildEventParams(place, mid, pid).toString());
                } else if (2 == type) {
                    url = "http://203.0.113.1:8082/log/newMclick/v3?" + DataEncoder.getInstance().encode(buildEventParams(place, mid, pid).toString());
                } else if (3 == type) {
                    // Error reports start from the common event fields and add the copied code and
                    // message. putOpt leaves out either one when it is null.
                    JSONObject jsonObject = buildEventParams(place, mid, pid);
                    try {
                        jsonObject.putOpt("code", code);
                        jsonObject.putOpt("message", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    url = "http://203.0.113.1:8082/log/newErrorLog/v3?" + DataEncoder.getInstance().encode(jsonObject.toString());
                } else {
                    url = buildRequestUrl(place, mid, pid, adCount);
                }
                // Both callbacks are empty, so nothing in the reporter depends on the result of
                // the request.
                HttpRequester.getInstance().doGet(url, new HttpCallbackStringListener() {
                    @Override
                    public void onSuccess(String data) {
                    }

                    @Override
                    public void onError(Exception error) {
                    }
                });
            }
        });
    }

    /**
     * Builds the common payload for impression, effect, click and error events. The ad kind is
     * sent both as advtp and as adKind, and the device is identified by its IMEI.
     */
    private JSONObject buildEventParams(AdPlace adPlace, String mid, String pid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("advertiserId", adPlace.advertiserId);
            jsonObject.putOpt("adPlaceId", adPlace.adPlaceId);
            jsonObject.putOpt("device_id", DeviceInfo.getImei());
            jsonObject.putOpt("ts", System.currentTimeMillis());
            jsonObject.putOpt("advtp", adPlace.type);
            jsonObject.putOpt("pid", pid);
            jsonObject.putOpt("mid", mid);
            jsonObject.putOpt("os", "ANDROID");
            jsonObject.putOpt("osv", DeviceInfo.getOsVersion());
            jsonObject.putOpt("make", DeviceInfo.getManufacturer());
            jsonObject.putOpt("model", DeviceInfo.getDeviceModel());
            jsonObject.putOpt("is_dd", "0");
            jsonObject.putOpt("ctype", DeviceInfo.getNetworkType());
            jsonObject.putOpt("rf", "0");
            jsonObject.putOpt("adKind", adPlace.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the request payload. Unlike buildEventParams, it adds app id, brand, screen size,
     * device type, Android id and ad count, and sends pid under the name uid. It returns a full
     * URL whose entire query string is the encoded JSON.
     */
    private String buildRequestUrl(AdPlace adPlace, String mid, String pid, int adCount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("advertiserId", adPlace.advertiserId);
            jsonObject.putOpt("adPlaceId", adPlace.adPlaceId);
            jsonObject.putOpt("appId", adPlace.appId);
            jsonObject.putOpt("type", adPlace.type);
            jsonObject.putOpt("uid", pid);
            jsonObject.putOpt("mid", mid);
            jsonObject.putOpt("os", "ANDROID");
            jsonObject.putOpt("osv", DeviceInfo.getOsVersion());
            jsonObject.putOpt("make", DeviceInfo.getManufacturer());
            jsonObject.putOpt("brand", DeviceInfo.getBrand());
            jsonObject.putOpt("model", DeviceInfo.getDeviceModel());
            jsonObject.putOpt("width", DeviceInfo.getScreenWidth());
            jsonObject.putOpt("height", DeviceInfo.getScreenHeight());
            jsonObject.putOpt("imei", DeviceInfo.getImei());
            jsonObject.putOpt("deviceType", DeviceInfo.isLargeScreen() ? 2 : 1);
            jsonObject.putOpt("androidid", DeviceInfo.getAndroidId());
            jsonObject.putOpt("cType", "2");
            jsonObject.putOpt("ts", System.currentTimeMillis());
            jsonObject.putOpt("adKind", adPlace.type);
            jsonObject.putOpt("adCount", adCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "http://203.0.113.1:8081/yd3/log/v/3?" + DataEncoder.getInstance().encode(jsonObject.toString());
    }
}
