/*
 * Maps ad type keys to adapter classes in one lazily created shared instance. registerClass fills
 * the map, and AdViewAdapter looks classes up by a ration's type key so it can build adapters
 * reflectively.
 */
package com.yd.base.adapter;

import java.util.HashMap;

/**
 * 广告注册表
 */
public class AdViewAdRegistry {

    /**
     * Keyed by type key. Registering the same key again replaces the earlier class, and an unknown
     * key yields null.
     */
    private HashMap<String, Class<? extends AdViewAdapter>> adapterClasses;
    private static AdViewAdRegistry mInstance;

    private AdViewAdRegistry() {
        adapterClasses = new HashMap<>();
    }

    public static AdViewAdRegistry getInstance() {
        if (null == mInstance) {
            mInstance = new AdViewAdRegistry();
        }
        return mInstance;
    }

    /**
     * 注册广告适配器类型
     *
     * @param adapterClass 广告适配器类型
     */
    public void registerClass(String key, Class<? extends AdViewAdapter> adapterClass) {
        adapterClasses.put(key, adapterClass);
    }

    /**
     * 查询广告平台对应的适配器类型
     *
     * @param key 广告模块名称
     */
    public Class<? extends AdViewAdapter> adapterClassForAdType(String key) {
        return adapterClasses.get(key);
    }
}
