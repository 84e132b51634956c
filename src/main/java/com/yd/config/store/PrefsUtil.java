/*
 * Wraps a private SharedPreferences file named "yd_sdk"; init must run before put or getString,
 * which otherwise throw on the null prefs.
 */
package com.yd.config.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences; values are kept as strings.
 */
public class PrefsUtil {
    private static PrefsUtil instance;
    private SharedPreferences prefs;

    public static PrefsUtil getInstance() {
        if (instance == null) {
            synchronized (PrefsUtil.class) {
                instance = new PrefsUtil();
            }
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("yd_sdk", Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        // apply writes to disk in the background, and a null value removes the key.
        prefs.edit().putString(key, value == null ? null : String.valueOf(value)).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null.
        return prefs.getString(key, "");
    }
}
