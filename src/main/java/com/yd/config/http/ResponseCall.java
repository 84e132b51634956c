/*
 * Delivers an HTTP result to a listener on the main thread. A constructor wraps a bytes or string
 * listener in a Handler bound to the main looper of the static context, and doSuccess or doFail
 * posts a message that this handler turns into onSuccess or onError. setContext must run before
 * any ResponseCall is built; otherwise, or with a null listener, no handler exists and both
 * do-methods drop their result.
 */
package com.yd.config.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ResponseCall<T> {

    /**
     * Shared by every instance; it only supplies the main looper.
     */
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    Handler mHandler;

    public ResponseCall(final HttpCallbackBytesListener listener) {
        if (sContext == null || listener == null) {
            return;
        }
        mHandler = new Handler(sContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 carries the doSuccess payload and what 1 the doFail exception.
                if (msg.what == 0) {
                    listener.onSuccess((byte[]) msg.obj);
                } else if (msg.what == 1) {
                    listener.onError((Exception) msg.obj);
                }
            }
        };
    }


    public ResponseCall(final HttpCallbackStringListener listener) {
        if (sContext == null || listener == null) {
            return;
        }
        mHandler = new Handler(sContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // The payload goes through toString, so whatever T doSuccess received reaches
                    // this listener as its string form.
                    listener.onSuccess(msg.obj.toString());
                } else if (msg.what == 1) {
                    listener.onError((Exception) msg.obj);
                }
            }
        };
    }

    public void doSuccess(T bytes) {
        Message message = Message.obtain();
        message.obj = bytes;
        message.what = 0;
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    public void doFail(Exception e) {
        Message message = Message.obtain();
        message.obj = e;
        message.what = 1;
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }
}
