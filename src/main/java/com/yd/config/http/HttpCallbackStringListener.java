/*
 * Receives a response decoded as text, or the exception that ended the request.
 */
package com.yd.config.http;

public interface HttpCallbackStringListener {

    void onSuccess(String data);

    void onError(Exception e);
}
