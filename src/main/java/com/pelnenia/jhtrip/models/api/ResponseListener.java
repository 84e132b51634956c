/*
 * Callback pair through which a request ends in either data or a failure message.
 */
package com.pelnenia.jhtrip.models.api;

/**
 * 接口请求结果回调，两个方法都在主线程调用，message 不为 null
 */
public interface ResponseListener<T> {

    void onSuccess(String message, T data);

    void onFail(String message);
}
