/*
 * Requests native ads for a place and turns each usable one into a YdNativePojo that is handed to
 * an AdViewNativeListener. handle(listener) uses the unified API, with this class as its listener,
 * for keys ending in "2.0", and the legacy NativeAD with an anonymous listener for all other keys.
 * Both load paths keep only ads of pattern type 1, convert each one through GdtPojoTransfer, and
 * then call listener.onAdDisplay and onSuccess. The pojos call back into reportExposure and
 * reportClick, and errors reach the listener's onAdFailed through disposeError when a listener is
 * set. Only the unified path keeps its ad data, so that destroy can release it.
 */
package com.yd.gdt;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.NativeAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAdapter extends NativeAdapter implements NativeADUnifiedListener {
    // Registers this adapter only when the GDT native SDK is present
    public static void load(AdViewAdRegistry registry) {
        try {
            Class<?> clazz = Class.forName("com.qq.e.ads.nativ.NativeUnifiedAD");
            if (clazz != null) {
                registry.registerClass("广点通_" + getAdType(), GdtNativeAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    private NativeAD nativeAD;
    private NativeUnifiedAD unifiedAD;
    /**
     * Holds the latest unified ads for destroy; it is created only on the "2.0" path, so it stays
     * null for legacy loads.
     */
    private List<NativeUnifiedADData> adDataList;


    @Override
    public void handle(AdViewNativeListener nativeListener) {
        // The listener is stored before the config check, so it is set even when handle returns
        // early.
        this.listener=nativeListener;
        if (!isConfigDataReady()) return;
        // Reports a request for adCount ads, the same count passed to the load call below.
        AdEventReporter.getInstance().reportRequest(key, uuid, ration, adCount);

        // Keys ending in "2.0" use the unified native API, others the legacy one
        if (key.endsWith("2.0")) {
            adDataList = new ArrayList<>();
            unifiedAD = new NativeUnifiedAD(activityRef.get(), adPlace.appId, adPlace.adPlaceId, this);
            // adCount is the number of ads asked for; results arrive in this class's onADLoaded or
            // onNoAD.
            unifiedAD.loadData(adCount);
            unifiedAD.setBrowserType(BrowserType.Inner);
        } else {
            nativeAD = new NativeAD(activityRef.get(), adPlace.appId, adPlace.adPlaceId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    if (isTimeout) {
                        return;
                    }
                    if (list == null || list.size() == 0) {
                        disposeError(new YdError(110, "未能获取到广告信息"));
                    } else {
                        AdEventReporter.getInstance().reportImpression(key, uuid, ration);
                        List<YdNativePojo> pojoList = new ArrayList<>();
                        for (NativeADDataRef ref : list) {
                            // Only ads of pattern type 1 are kept; if none match, onAdDisplay
                            // still gets an empty list and onSuccess is still called.
                            if (ref.getAdPatternType() == 1) {
                                // id is the position in the SDK list, not in pojoList: for [type
                                // 2, type 1] the kept ad gets id 1 while being the first pojo.
                                int id = list.indexOf(ref);
                                YdNativePojo pojo = new GdtPojoTransfer().toPojo(id, ref, GdtNativeAdapter.this);
                                pojo.uuid = uuid;
                                pojoList.add(pojo);
                            }
                        }
                        if (listener != null) {
                            listener.onAdDisplay(pojoList);
                        }
                        onSuccess();
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    disposeError(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    disposeError(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            });
            nativeAD.loadAD(adCount);
        }
    }

    @Override
    public void handle() {
    }

    void reportExposure(String uuid) {
        AdEventReporter.getInstance().reportImprEffect(key, uuid, ration);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adDataList!=null){
            for (NativeUnifiedADData adData : adDataList) {
                adData.destroy();
            }
        }
    }

    void reportClick(int pos, String uuid) {
        // With no listener, nothing is reported, not even to AdEventReporter.
        if (listener == null) return;
        // The listener gets the ad's SDK list position and an empty string.
        listener.onAdClick(pos, "");
        AdEventReporter.getInstance().reportClick(key, uuid, ration);
    }

    @Override
    protected void disposeError(YdError e) {
        LogUtil.error("native-error-gdt == " + e);
        AdEventReporter.getInstance().reportError(key, uuid, ration, "201" + e.getCode(), e.getMsg());
        // There is no timeout check here, so failures reach the listener even after a timeout,
        // unlike disposeError in the other adapters.
        if (listener!=null){
            listener.onAdFailed(e);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        disposeError(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void requestTimeout() {
        super.requestTimeout();
        if (ration != null) {
            // Reports a fixed error code and message, separate from the "201"-prefixed SDK codes.
            AdEventReporter.getInstance().reportError(key, uuid, ration, "2017423", "拉取广告时间超时");
        }
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        if (isTimeout) {
            return;
        }
        if (list == null || list.size() == 0) {
            disposeError(new YdError(110, "未能获取到广告信息"));
        } else {
            AdEventReporter.getInstance().reportImpression(key, uuid, ration);
            // The stored list is replaced, not appended to, so destroy releases only the latest
            // batch.
            if (adDataList!=null){
                adDataList.clear();
                adDataList.addAll(list);
            }
            List<YdNativePojo> pojoList = new ArrayList<>();
            for (NativeUnifiedADData ref : list) {
                if (ref.getAdPatternType() == 1) {
                    int id = list.indexOf(ref);
                    YdNativePojo pojo = new GdtPojoTransfer().toPojo(id, ref, GdtNativeAdapter.this);
                    pojo.uuid = uuid;
                    pojoList.add(pojo);
                }
            }
            if (listener != null) {
                listener.onAdDisplay(pojoList);
            }
            onSuccess();
        }
    }

    private static int getAdType() {
        return 3;
    }
}
