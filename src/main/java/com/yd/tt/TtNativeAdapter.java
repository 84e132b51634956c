/*
 * Fetches a batch of TT feed ads and converts each into a YdNativePojo for the listener passed to
 * handle(listener). The listener is stored, the config is checked, and the request is reported
 * with adCount. A 690 by 388 feed slot asking for adCount ads is then loaded through an ad native
 * built from the current activity. On load, the list is converted in order, stamped with the
 * request uuid, and delivered before onSuccess. reportShow and handleClick are public hooks for
 * later show and click events on a delivered ad. Errors report a 202-prefixed code and call
 * onFailed.
 */
package com.yd.tt;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.NativeAdapter;
import com.yd.base.api.AdEventReporter;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;
import com.yd.config.store.PrefsUtil;
import com.yd.tt.config.TTAdManagerHolder;
import com.yd.tt.config.TtPojoTransfer;

import java.util.ArrayList;
import java.util.List;

public class TtNativeAdapter extends NativeAdapter {

    /**
     * Reports an impression effect against the uuid passed in, which shadows the adapter's own
     * uuid field, so the caller chooses the request it counts against.
     */
    public void reportShow(String uuid){
        AdEventReporter.getInstance().reportImprEffect(key, uuid,ration);
    }

    /**
     * With no listener the click is dropped entirely, report included; otherwise the listener gets
     * the index and an empty string before the click is reported.
     */
    public void handleClick(int index, String uuid){
        if(listener == null)
            return;
        listener.onAdClick(index,"");
        AdEventReporter.getInstance().reportClick(key, uuid,ration);
    }

    /**
     * The no-argument entry point does nothing; requests start only through handle(listener).
     */
    @Override
    public void handle() {
    }

    @Override
    public void handle(AdViewNativeListener listener) {
        // The listener is stored before the config check, so it is kept even when the request
        // stops early.
        this.listener = listener;
        if (!isConfigDataReady()) {
            return;
        }
        // The request is reported with adCount, the same number the slot below asks the SDK for.
        AdEventReporter.getInstance().reportRequest(key, uuid,ration, adCount);
        TTAdManager t = TTAdManagerHolder.get();
        if (t == null) {
            if (this.listener == null) {
                return;
            }
            // With no manager, the failure goes straight to the listener, skipping disposeError,
            // so no error report or onFailed follows.
            this.listener.onAdFailed(new YdError("no ad fill"));
            return;
        } else {
            TTAdNative mTTAdNative = t.createAdNative(activityRef.get());
            mTTAdNative.loadFeedAd(new AdSlot.Builder()
                            .setCodeId(adPlace.adPlaceId)
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(690, 388)
                            .setAdCount(adCount)
                            .build(),
                    new TTAdNative.FeedAdListener() {

                        @Override
                        public void onError(int code, String message) {
                            disposeError(new YdError(code,message));
                        }

                        @Override
                        public void onFeedAdLoad(List<TTFeedAd> ads) {
                            // A null or empty list is treated as an error with code 0, which
                            // disposeError reports as "2020".
                            if (ads == null || ads.isEmpty()) {
                                disposeError(new YdError(0,"没有广告返回"));
                                return;
                            }
                            // The impression is reported before the listener check, so with no
                            // listener the ads count as an impression but are dropped and
                            // onSuccess is not called.
                            AdEventReporter.getInstance().reportImpression(key, uuid,ration);
                            if(listener == null)
                                return;

                            List<YdNativePojo> list = new ArrayList<>();
                            for (TTFeedAd ttFeedAd : ads) {
                                // indexOf gives each ad its list position, for example 0, 1, 2 for
                                // three ads; an element equal to an earlier one would get that
                                // earlier position.
                                int index = ads.indexOf(ttFeedAd);
                                // Each ad is converted by a fresh transfer object that also
                                // receives this adapter, then stamped with the request uuid.
                                YdNativePojo nativePojo = new TtPojoTransfer().ttToYd(index,ttFeedAd, TtNativeAdapter.this);
                                nativePojo.uuid=uuid;
                                list.add(nativePojo);
                            }
                            // The listener receives the whole list before the base class is told
                            // of success.
                            listener.onAdDisplay(list);
                            onSuccess();
                        }
                    }
            );
        }
    }

    @Override
    protected void disposeError(YdError error) {
        LogUtil.error("native-error-tt == "+ error);
        // The code is a string concatenation, so SDK code 40001 becomes "20240001".
        AdEventReporter.getInstance().reportError(key, uuid,ration, "202" + error.getCode(), error.getMsg());
        onFailed();
    }

    /**
     * The value 3 forms the registry key 头条_3.
     */
    private static int getAdType() {
        return 3;
    }

    @Override
    public void destroy() {
    }

    /**
     * Registers under 头条_3 only when the SDK class loads. With a context and a non-empty stored
     * tt_app_id, it initialises the manager holder from the first context. ClassNotFoundException
     * is swallowed.
     */
    public static void register(AdViewAdRegistry registry, Context...context) {
        try {
            Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            if (clazz != null) {
                registry.registerClass("头条_" + getAdType(), TtNativeAdapter.class);
                if (context != null && context.length > 0) {
                    String appId = PrefsUtil.getInstance().getString("tt_app_id");
                    if (!TextUtils.isEmpty(appId)) {
                        TTAdManagerHolder.init(context[0], appId);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
        }
    }
}
