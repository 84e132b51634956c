/*
 * Receives a raw byte response, or the exception that ended the request.
 */
package com.yd.config.http;

public interface HttpCallbackBytesListener {

    void onSuccess(byte[] bytes);

    void onError(Exception e);
}
