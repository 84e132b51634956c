/*
 * Base for ad network adapters. handleAd looks up the class registered for a ration's type key,
 * creates it through its public no-argument constructor, then calls setParameters before
 * initAdapter so subclasses can read the loader through the stored reference. Adapters hold the
 * loader only softly and report back to it: onSuccess asks it to restore its backup rations, while
 * onFailed takes the next backup ration and loads it, or calls requestS2sAd when none is left. In
 * both cases the loader's concrete type picks the suffix passed along.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.AdViewVideo;
import com.yd.base.adview.BannerAdLoader;
import com.yd.base.adview.IconAdLoader;
import com.yd.base.adview.InterstitialAdLoader;
import com.yd.base.adview.NativeAdLoader;
import com.yd.base.adview.ScreenAdView;
import com.yd.base.adview.SpreadAdView;
import com.yd.common.pojo.Ration;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

public abstract class AdViewAdapter {

    /**
     * Set by the subclass initAdapter overrides from the context they receive.
     */
    protected WeakReference<Activity> activityRef;
    /**
     * Held through a SoftReference, so the loader may be cleared while the adapter lives on; every
     * use goes through get().
     */
    protected SoftReference<AbstractAdLoader> adViewManagerReference;
    protected Ration ration;

    /**
     * 公共基础参数
     */
    protected String key;
    protected String uuid;
    protected String cityCode; //地域码
    /**
     * isResultReturn is seeded by subclasses from the loader's finished flag and set true by
     * onSuccess. isTimeout is set by requestTimeout and cleared by destroy.
     */
    protected boolean isResultReturn;
    protected boolean isTimeout;

    public abstract void handle();

    /**
     * Empty hook that runs after setParameters, so overrides can already read
     * adViewManagerReference.
     */
    protected void initAdapter(Context context, AbstractAdLoader adViewCore, Ration ration) {
    }

    protected void setParameters(AbstractAdLoader adViewCore, Ration ration) {
        this.adViewManagerReference = new SoftReference<>(adViewCore);
        this.ration = ration;
    }

    /**
     * 处理失败了的适配器
     */
    public void onFailed() {
        final AbstractAdLoader adViewCore = adViewManagerReference.get();
        // Each failure consumes one backup ration from the loader. The branches below pass the
        // suffix matching the loader's concrete type, and a loader of any other type gets no call.
        Ration ration = adViewCore.pollBackupRation();
        if (null != ration) {
            if (adViewCore instanceof SpreadAdView) {
                adViewCore.loadAd(ration, "_spread");
            } else if (adViewCore instanceof ScreenAdView) {
                adViewCore.loadAd(ration, "_screen");
            } else if (adViewCore instanceof BannerAdLoader) {
                adViewCore.loadAd(ration, "_banner");
            } else if (adViewCore instanceof IconAdLoader) {
                adViewCore.loadAd(ration, "_icon");
            } else if (adViewCore instanceof InterstitialAdLoader) {
                adViewCore.loadAd(ration, "_interstitial");
            } else if (adViewCore instanceof NativeAdLoader) {
                adViewCore.loadAd(ration, "_native");
            } else if (adViewCore instanceof AdViewVideo) {
                adViewCore.loadAd(ration, "_video");
            }
        } else {
            // With no backup ration left, the same type dispatch calls requestS2sAd instead of
            // loadAd.
            if (adViewCore instanceof SpreadAdView) {
                adViewCore.requestS2sAd("_spread");
            } else if (adViewCore instanceof ScreenAdView) {
                adViewCore.requestS2sAd("_screen");
            } else if (adViewCore instanceof BannerAdLoader) {
                adViewCore.requestS2sAd("_banner");
            } else if (adViewCore instanceof IconAdLoader) {
                adViewCore.requestS2sAd("_icon");
            } else if (adViewCore instanceof InterstitialAdLoader) {
                adViewCore.requestS2sAd("_interstitial");
            } else if (adViewCore instanceof NativeAdLoader) {
                adViewCore.requestS2sAd("_native");
            } else if (adViewCore instanceof AdViewVideo) {
                adViewCore.requestS2sAd("_video");
            }
        }
    }

    protected void onSuccess() {
        // Marks the result as returned, then asks the loader to restore the backup rations that
        // onFailed polls. The null checks skip this when no parameters were set or the loader was
        // cleared.
        isResultReturn = true;
        if (null != adViewManagerReference && null != adViewManagerReference.get()) {
            adViewManagerReference.get().restoreBackupRations();
        }
    }

    public void destroy() {
        // Only clears the timeout flag; subclasses add their own cleanup on top.
        isTimeout = false;
    }

    public void requestTimeout() {
        this.isTimeout = true;
    }

    /******************* 静态方法 ******************/

    private static AdViewAdapter getAdapter(Context context, AbstractAdLoader adViewCore, Ration ration) {
        AdViewAdapter adViewAdapter = null;
        // When a ration's type key has no registered class, the result is null, so handleAd
        // returns null.
        final Class<? extends AdViewAdapter> adapterClass = AdViewAdRegistry.getInstance().adapterClassForAdType(ration.typeKey);
        if (adapterClass != null) {
            adViewAdapter = getNetworkAdapter(context, adapterClass, adViewCore, ration);
        }
        return adViewAdapter;
    }

    private static AdViewAdapter getNetworkAdapter(Context context, final Class<? extends AdViewAdapter> adapterClass,
                                                   AbstractAdLoader adViewCore, Ration ration) {
        AdViewAdapter networkAdapter = null;
        try {
            // A reflective failure from the constructor call is printed and leaves networkAdapter
            // null, so null is returned. Runtime exceptions from setParameters or initAdapter are
            // not caught here.
            networkAdapter = adapterClass.getConstructor().newInstance();
            networkAdapter.setParameters(adViewCore, ration);
            networkAdapter.initAdapter(context, adViewCore, ration);
            return networkAdapter;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return networkAdapter;
    }

    /**
     * 处理广告请求
     *
     * @param adViewCore 广告核心类
     * @param ration     待加载的广告
     */
    public static AdViewAdapter handleAd(Context context, AbstractAdLoader adViewCore, Ration ration) {
        // Builds and initialises the adapter but does not call handle(); starting the request is
        // left to the caller.
        return getAdapter(context, adViewCore, ration);
    }
}
