/*
 * Receives a text response body, or the exception that ended the request.
 */
package com.yd.em.net;

public interface StringCallback {
    void onSuccess(String result);
    void onError(Exception e);
}
