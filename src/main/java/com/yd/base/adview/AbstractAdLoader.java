/*
 * Shared base for ad loaders: it keeps per-type listener registries keyed by place id, picks an ad
 * source (a Ration) by weighted random choice, and drives an adapter for it. The listener maps and
 * both ration lists are static, so every loader instance reads and writes the same ones. A load
 * goes selectRation, then loadAd, loadNativeAd or loadTemplateAd, which ask AdViewAdapter.handleAd
 * for an adapter. When none is returned, they drain backupRations one at a time through
 * pollBackupRation and finally fall back to a server-to-server ration built in requestS2sAd or its
 * native and template variants. currentAdapter holds whichever adapter was created last, and
 * destroy releases it.
 */
package com.yd.base.adview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.yd.base.adapter.AdViewAdapter;
import com.yd.base.adapter.NativeAdapter;
import com.yd.base.adapter.TemplateAdapter;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.base.interfaces.AdViewListener;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.base.interfaces.AdViewVideoListener;
import com.yd.common.ad.AdDisplayer;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public abstract class AbstractAdLoader {


    /**
     * Listener registries, one per ad type, keyed by place id plus its type suffix. They are
     * static and created lazily in putListener, so each stays null until the first listener of
     * that type is stored.
     */
    private static HashMap<String, AdViewBannerListener> bannerListeners;

    private static HashMap<String, AdViewSpreadListener> spreadListeners;

    private static HashMap<String, AdViewIconListener> iconListeners;

    private static HashMap<String, AdViewScreenListener> screenListeners;

    private static HashMap<String, AdViewVideoListener> videoListeners;

    private static HashMap<String, AdViewInterstitialListener> interstitialListeners;

    private static HashMap<String, AdViewNativeListener> nativeListeners;

    private static HashMap<String, AdViewTemplateListener> templateListeners;

    /**
     * Every ration list passed to a selectRation call that picks a ration is appended here, and
     * restoreBackupRations copies it back into backupRations.
     */
    protected static List<Ration> allRations;

    /**
     * Rations from the last successful selection whose advertiserId differs from the chosen one;
     * pollBackupRation consumes them from the front.
     */
    protected static List<Ration> backupRations;

    protected Handler uiHandler;

    /**
     * Set by subclasses from the config response.
     */
    public String requestUuid;


    public String placeId;

    protected WeakReference<Context> contextRef;

    /**
     * Set once a load has delivered or failed; subclasses use it to ignore callbacks that arrive
     * later.
     */
    public boolean finished = false;

    /**
     * Adapter from the most recent handleAd call; every load and S2S request overwrites it.
     */
    AdViewAdapter currentAdapter;

    protected Runnable configTask;

    protected AdDisplayer adInfoHelper;

    public String extraParam = "";

    /**
     * Load timeout in milliseconds; subclasses may overwrite it.
     */
    protected int timeoutMillis = 5000;

    protected AbstractAdLoader(){
    }

    /**
     * Clears every static listener map and backupRations, which affects all loader instances
     * because they are shared, then destroys and drops the current adapter. allRations is left as
     * it is. Any exception is printed and swallowed.
     */
    public void destroy() {
        try {
            if (bannerListeners != null) {
                bannerListeners.clear();
            }
            if (spreadListeners != null) {
                spreadListeners.clear();
            }
            if (screenListeners != null) {
                screenListeners.clear();
            }
            if (iconListeners != null) {
                iconListeners.clear();
            }
            if (nativeListeners != null) {
                nativeListeners.clear();
            }
            if (interstitialListeners != null) {
                interstitialListeners.clear();
            }
            if (templateListeners != null) {
                templateListeners.clear();
            }
            if (videoListeners != null) {
                videoListeners.clear();
            }

            if (backupRations != null) {
                backupRations.clear();
            }

            if (currentAdapter != null) {
                currentAdapter.destroy();
                currentAdapter = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores a listener in the map for its type. type must be non-null and is matched exactly, and
     * the object is cast to that type's listener interface. An unknown type only logs.
     */
    protected void putListener(String placeId, String type, Object object){
        // 广告位 id 未带类型后缀时补上后缀
        if(!TextUtils.isEmpty(type) && !placeId.endsWith("_banner") && !placeId.endsWith("_spread") && !placeId.endsWith("_screen")
                && !placeId.endsWith("_native") && !placeId.endsWith("_content") && !placeId.endsWith("_interstitial")
                && !placeId.endsWith("_template") && !placeId.endsWith("_video")&& !placeId.endsWith("_icon")){
            // Example: placeId "p1" with type "_banner" becomes "p1_banner", while "p1_banner"
            // stays as it is. An id ending in "_content" also counts as already suffixed.
            placeId = placeId + type;
        }
        // A second put for the same key replaces the earlier listener.
        if(type.equals("_banner")){
            if(bannerListeners == null){
                bannerListeners = new HashMap<String, AdViewBannerListener>();
            }
			bannerListeners.put(placeId,(AdViewBannerListener) object);
        } else if(type.equals("_spread")){
            if(spreadListeners == null){
                spreadListeners = new HashMap<String, AdViewSpreadListener>();
            }
            spreadListeners.put(placeId,(AdViewSpreadListener) object);
        } else if(type.equals("_screen")) {
            if (screenListeners == null) {
                screenListeners = new HashMap<String, AdViewScreenListener>();
            }
            screenListeners.put(placeId, (AdViewScreenListener) object);
        } else if(type.equals("_icon")) {

            if (iconListeners == null) {
                iconListeners = new HashMap<String, AdViewIconListener>();
            }
            iconListeners.put(placeId, (AdViewIconListener) object);
        } else if(type.equals("_native")){
            if(nativeListeners == null){
                nativeListeners = new HashMap<String, AdViewNativeListener>();
            }
            nativeListeners.put(placeId,(AdViewNativeListener)object);
        } else if(type.equals("_template")){
            if(templateListeners == null){
                templateListeners = new HashMap<String, AdViewTemplateListener>();
            }
            templateListeners.put(placeId,(AdViewTemplateListener)object);
        }else if(type.equals("_interstitial")){
            if(interstitialListeners == null){
                interstitialListeners = new HashMap<String, AdViewInterstitialListener>();
            }
            interstitialListeners.put(placeId,(AdViewInterstitialListener) object);

        }else if(type.equals("_video")){
            if(videoListeners == null){
                videoListeners = new HashMap<String, AdViewVideoListener>();
            }
            videoListeners.put(placeId,(AdViewVideoListener) object);

        }else{
            LogUtil.info("error suffix");
        }
    }

    /**
     * Looks up a listener with the same suffix rule as putListener, so a base id and its suffixed
     * form resolve to the same entry. Returns null for an unknown type or a missing key.
     */
    public Object getListener(String placeId,String type){
        // 广告位 id 未带类型后缀时补上后缀
        if(!TextUtils.isEmpty(type)&& !placeId.endsWith("_banner") && !placeId.endsWith("_spread") && !placeId.endsWith("_screen")
                && !placeId.endsWith("_native") && !placeId.endsWith("_content") && !placeId.endsWith("_interstitial")
                && !placeId.endsWith("_template") && !placeId.endsWith("_video")&& !placeId.endsWith("_icon")){
            placeId = placeId + type;
        }
        if(type.equals("_banner")){
             return bannerListeners.get(placeId);
        } else if(type.equals("_spread")){
            return spreadListeners.get(placeId);
        }else if(type.equals("_screen")){
            return screenListeners.get(placeId);
        }else if(type.equals("_icon")){
            return iconListeners.get(placeId);
        }else if(type.equals("_native")){
            return nativeListeners.get(placeId);
        }else if(type.equals("_template")){
            return templateListeners.get(placeId);
        }else if(type.equals("_interstitial")){
            return interstitialListeners.get(placeId);
        }else if(type.equals("_video")){
            return videoListeners.get(placeId);
        }else{
            LogUtil.info("error suffix");
            return null;
        }
    }

    /**
     * 选择渠道
     */
    synchronized Ration selectRation(List<Ration> rationList) {
        // Draws a point in [0, 100) and walks the list adding up weights until the running total
        // reaches it. Example: weights 30 and 50 with a draw of 65 give totals 30 then 80, so the
        // second ration wins. If the weights sum to less than the draw, say 60 in total against
        // 75, the loop ends without a choice.
        Random random = new Random();
        double rationDouble = random.nextDouble() * 100.0D;
        double weight = 0.0D;
        boolean hasChosen = false;
        // Holds the last ration visited, so when nothing is chosen it is the list's final element.
        Ration selectedRation = new Ration();
        Iterator<Ration> iterator = rationList.iterator();
        while (iterator.hasNext()) {
            selectedRation = iterator.next();
            weight += selectedRation.weight;
            if (weight >= rationDouble) {
                hasChosen = true;
                break;
            }
        }
        if(!hasChosen){
            // 未命中任何渠道时改用 s2s
            Ration selectedRationS2s = new Ration();
            // The fallback ration copies the ad type of the last ration's first AdPlace into both
            // its typeKey and a single new AdPlace; backupRations is not touched on this path.
            selectedRationS2s.name="s2s";
            selectedRationS2s.type=1;
            selectedRationS2s.typeKey = "s2s_"+selectedRation.adplaces.get(0).type;
            List<AdPlace> list = new ArrayList<>();
            AdPlace adPlace = new AdPlace();
            adPlace.type = selectedRation.adplaces.get(0).type;
            list.add(adPlace);
            selectedRationS2s.adplaces = list;
            return selectedRationS2s;
        }else {
            if (allRations == null) {
                allRations = new ArrayList<>();
            }
            // allRations grows with each successful call and is the source for
            // restoreBackupRations.
            allRations.addAll(rationList);
            if (backupRations == null) {
                backupRations = new ArrayList<>();
            }
            // Backups are rebuilt on each selection as every ration from another advertiser, in
            // list order, so rations sharing the winner's advertiserId are never retried.
            backupRations.clear();
            for (Ration ration : rationList) {
                if (selectedRation.advertiserId != ration.advertiserId) {
                    backupRations.add(ration);
                }
            }
            return selectedRation;
        }
    }

    /**
     * 获取备用渠道
     */
    public synchronized Ration pollBackupRation() {
        // Removes and returns the first backup ration, or null when none is left. It is
        // synchronized like selectRation because the list is static and shared.
        if (backupRations == null || backupRations.size() == 0) {
            return null;
        } else {
            Ration next = null;
            Iterator<Ration> iterator = backupRations.iterator();
            if (iterator.hasNext()) {
                next = iterator.next();
                backupRations.remove(next);
            }

            return next;
        }
    }

    /**
     * 重置备用渠道
     */
    public synchronized void restoreBackupRations() {
        // Refills the backups from allRations, the selected rations included; does nothing if
        // backupRations was never created.
        if (backupRations != null) {
            backupRations.clear();
            if(allRations != null) {
                backupRations.addAll(allRations);
            }
        }
    }

    /**
     * typeSuffix is the ad type's suffix, such as "_banner"; the field placeId is the base id used
     * for the listener lookup.
     */
    public void loadAd(Ration ration,String typeSuffix){
        try {
            // The listener is used here only to report a null ration.
            AdViewListener listener = (AdViewListener) getListener(placeId, typeSuffix);
            if (ration == null) {
                if (listener != null) {
                    listener.onAdFailed(new YdError("未能获取到渠道"));
                }
                return;
            }
            // A null from handleAd means the ration could not be served, so the next backup is
            // tried recursively, and once the backups run out a server-to-server ad of the same
            // type is requested. Each recursion consumes one backup, so the depth is bounded by
            // the backup list size.
            currentAdapter = AdViewAdapter.handleAd(contextRef.get(),this, ration);
            if (currentAdapter != null) {
                currentAdapter.handle();
            } else {
                Ration backup = pollBackupRation();
                if (backup != null) {
                    loadAd(backup,typeSuffix);
                } else {
                    requestS2sAd(typeSuffix);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including one from the recursion, is logged and swallowed, so the
            // caller's listener is not notified here.
            LogUtil.warn("Caught an exception in adapter: " + e.toString());
        }

    }

    /**
     * Same fallback chain as loadAd, but the caller's native listener is handed straight to a
     * NativeAdapter; any other adapter kind is started with plain handle().
     */
    public void loadNativeAd(Ration ration, final AdViewNativeListener adViewNativeListener) {
        try {
            if (ration == null) {
                if (adViewNativeListener != null) {
                    adViewNativeListener.onAdFailed(new YdError("未能获取到渠道"));
                }
                return;
            }
            currentAdapter = AdViewAdapter.handleAd(contextRef.get(),this, ration);
            if (currentAdapter != null) {
                if(currentAdapter instanceof NativeAdapter){
                    NativeAdapter nadp = (NativeAdapter) currentAdapter;
                    nadp.handle(adViewNativeListener);
                }else{
                    currentAdapter.handle();
                }
            } else {
                Ration backup = pollBackupRation();
                if (backup != null) {
                    loadNativeAd(backup,adViewNativeListener);
                } else {
                    requestNativeS2s(adViewNativeListener);
                }
            }
        } catch (Throwable e) {
            LogUtil.warn("Caught an exception in adapter: " + e.toString());
        }
    }

    /**
     * Template variant of the chain: a TemplateAdapter receives the listener through setListener,
     * any other adapter is started with handle(), and exhausted backups lead to
     * requestTemplateS2s.
     */
    public void loadTemplateAd(Ration ration, final AdViewTemplateListener adViewTemplateListener) {
        try {
            if (ration == null) {
                if (adViewTemplateListener != null) {
                    adViewTemplateListener.onAdFailed(new YdError("未能获取到渠道"));
                }
                return;
            }
            currentAdapter = AdViewAdapter.handleAd(contextRef.get(),this, ration);
            if (currentAdapter != null) {
                if(currentAdapter instanceof TemplateAdapter){
                    TemplateAdapter nadp = (TemplateAdapter) currentAdapter;
                    nadp.setListener(adViewTemplateListener);
                }else{
                    currentAdapter.handle();
                }
            } else {
                Ration backup = pollBackupRation();
                if (backup != null) {
                    loadTemplateAd(backup,adViewTemplateListener);
                } else {
                    requestTemplateS2s(adViewTemplateListener);
                }
            }
        } catch (Throwable e) {
            LogUtil.warn("Caught an exception in adapter: " + e.toString());
        }
    }

    /**
     * Builds a ration that carries only a typeKey chosen from the suffix; an unrecognised suffix
     * leaves typeKey unset. The adapter is started only if handleAd returns one; otherwise the
     * request ends without any callback.
     */
    public void requestS2sAd(String typeSuffix){
        Ration s2sRation = new Ration();
        switch (typeSuffix){
            case "_spread":
                s2sRation.typeKey = "s2s_7";
                break;
            case "_screen":
                s2sRation.typeKey = "s2s_99";
                break;
            case "_banner":
                s2sRation.typeKey = "s2s_1";
                break;
            case "_icon":
                s2sRation.typeKey = "s2s_8";
                break;
            case "_native":
                s2sRation.typeKey = "s2s_3";
                break;
            case "_interstitial":
                s2sRation.typeKey = "s2s_2";
                break;
            case "_template":
                s2sRation.typeKey = "s2s_3";
                break;
            case "_video":
                s2sRation.typeKey = "s2s_5";
                break;
        }
        currentAdapter = AdViewAdapter.handleAd(contextRef.get(),this, s2sRation);
        if (currentAdapter != null) {
            currentAdapter.handle();
        }
    }

    /**
     * Uses the native S2S key and passes the listener only when the adapter is a NativeAdapter;
     * otherwise nothing is started and the listener is not called.
     */
    void requestNativeS2s(AdViewNativeListener adViewNativeListener){
        Ration nativeS2sRation = new Ration();
        nativeS2sRation.typeKey = "s2s_3";
        currentAdapter = AdViewAdapter.handleAd(contextRef.get(),this, nativeS2sRation);
        if (currentAdapter != null && currentAdapter instanceof NativeAdapter) {
            NativeAdapter nadp = (NativeAdapter) currentAdapter;
            nadp.handle(adViewNativeListener);
        }

    }

    /**
     * Attaches the listener when the adapter created for the template S2S key is a
     * TemplateAdapter.
     */
    void requestTemplateS2s(AdViewTemplateListener adViewListener){
        Ration s2sRation = new Ration();
        s2sRation.typeKey = "s2s_10";
        currentAdapter = AdViewAdapter.handleAd(contextRef.get(),this, s2sRation);
        if (currentAdapter != null && currentAdapter instanceof TemplateAdapter) {
            TemplateAdapter nadp = (TemplateAdapter) currentAdapter;
            nadp.setListener(adViewListener);
        }

    }

}
