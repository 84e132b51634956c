/*
 * Static wrappers that write to Logcat under one tag, but only while enabled is set.
 */
package com.yd.config.store;

import android.util.Log;

/**
 * The SDK's log: silent unless enabled (YdConfig.init(context, true)).
 */
public class LogUtil {
    private static final String TAG = "YdSdk";

    public static boolean enabled;

    public static void info(String msg) {
        // String.valueOf turns a null message into "null", since Log throws on a null message.
        if (enabled) Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (enabled) Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }
}
