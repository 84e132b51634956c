/*
 * Generic Gson model of the reply envelope that every service call returns: a success flag, a
 * message, and a payload whose type T each ApiService method fixes.
 */
package com.pelnenia.jhtrip.models.api;

import com.google.gson.annotations.Expose;

/**
 * 接口返回的统一格式：{"success":true,"message":"...","data":...}
 */
public class ApiResult<T> {

    @Expose
    private boolean success;

    @Expose
    private String message;

    @Expose
    private T data;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Never returns null, so listeners can show the message directly.
     */
    public String getMessage() {
        return message == null ? "" : message;
    }

    public T getData() {
        return data;
    }
}
