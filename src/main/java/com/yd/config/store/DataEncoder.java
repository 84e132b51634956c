package com.yd.config.store;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the payloads the SDK exchanges with its servers (a form field, a URL query, a response
 * field) as URL-safe Base64 of the UTF-8 text, without line breaks or padding.
 */
public class DataEncoder {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * decode uses these same flags. "hi" encodes to "aGk", with no '=' padding and no line break.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static DataEncoder instance;

    public static DataEncoder getInstance() {
        if (instance == null) {
            synchronized (DataEncoder.class) {
                instance = new DataEncoder();
            }
        }
        return instance;
    }

    public String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), FLAGS);
    }

    public String decode(String encoded) {
        // Text that isn't valid Base64 throws IllegalArgumentException.
        return new String(Base64.decode(encoded, FLAGS), UTF_8);
    }
}
