/*
 * Receives a raw byte response body, or the exception that ended the request.
 */
package com.yd.em.net;

public interface BytesCallback {
    void onSuccess(byte[] result);
    void onError(Exception e);
}
