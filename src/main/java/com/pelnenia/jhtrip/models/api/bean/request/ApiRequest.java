/*
 * Ordered parameter map for a request, plus an optional URL.
 */
package com.pelnenia.jhtrip.models.api.bean.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求参数；值为 null 的参数不发送
 */
public class ApiRequest {

    /**
     * LinkedHashMap keeps insertion order, so parameters come out in the order they were added.
     * Re-adding a key replaces its value in place.
     */
    private Map<String, String> mParams = new LinkedHashMap<>();
    private String mUrl;

    public void addParam(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getParams() {
        return mParams;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
