/*
 * Hands results to the main thread. A Handler bound to the main looper receives messages from
 * deliverResult or deliverError and forwards them to a BytesCallback or a StringCallback.
 * initContext must run before construction. Without a context or a callback, no handler is built
 * and every later delivery is dropped.
 */
package com.yd.em.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程回调
 */
public class MainThreadCallback<T> {

    /**
     * Process-wide context, used only to reach the main looper.
     */
    private static Context appContext;

    /**
     * Keeps the first context passed; later calls are ignored.
     */
    public static void initContext(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }

    /**
     * Stays null when the constructor returned early; both delivery methods check it.
     */
    Handler handler;

    public MainThreadCallback(final BytesCallback callback) {
        if (appContext == null) return;
        if (callback == null) {
            return;
        }
        Looper looper = appContext.getMainLooper();
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 carries a result and what 1 an exception; any other value is ignored.
                if (msg.what == 0) {
                    callback.onSuccess((byte[]) msg.obj);
                } else if (msg.what == 1) {
                    callback.onError((Exception) msg.obj);
                }
            }
        };
    }

    public MainThreadCallback(final StringCallback callback) {
        if (appContext == null) return;
        if (callback == null) {
            return;
        }
        Looper looper = appContext.getMainLooper();
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // The delivered object is turned into text with toString before onSuccess.
                    callback.onSuccess(msg.obj.toString());
                } else if (msg.what == 1) {
                    callback.onError((Exception) msg.obj);
                }
            }
        };
    }

    public void deliverResult(T result) {
        Message message = Message.obtain();
        message.obj = result;
        message.what = 0;
        // With no handler the result is dropped and the callback never runs.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void deliverError(Exception e) {
        Message message = Message.obtain();
        message.obj = e;
        message.what = 1;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}
