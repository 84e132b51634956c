/*
 * Unchecked error carrying a server message. The code-and-message constructor discards the code
 * and keeps only the message text.
 */
package com.pelnenia.jhtrip.models.api;

public class ApiException extends RuntimeException {

    public ApiException(int code, String message) {
        this(getApiExceptionMessage(code, message));
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    private static String getApiExceptionMessage(int code, String message) {
        return message;
    }
}
