/*
 * RxJava subscriber that ends an ApiResult request. It can show a modal loading dialog in onStart,
 * and it hides that dialog on whichever of onNext, onCompleted or onError comes first. It turns
 * the outcome into one ResponseListener call: a result goes to onSuccess as its message and
 * payload, and an error goes to onFail as user-facing text.
 */
package com.pelnenia.jhtrip.models.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * 把接口结果交给 ResponseListener，需要时在界面上显示加载框
 */
public class ProgressSubscriber<T> extends Subscriber<ApiResult<T>> {

    private ResponseListener<T> mListener;
    private boolean mShowLoading;
    private Context mContext;
    private ProgressDialog mDialog;

    public ProgressSubscriber(ResponseListener<T> listener, boolean showLoading, Context context) {
        mListener = listener;
        mShowLoading = showLoading;
        mContext = context;
    }

    @Override
    public void onStart() {
        // The dialog needs a live Activity window. With any other context, or with an activity
        // that is finishing, no dialog is shown.
        if (mShowLoading && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            // Indeterminate and not cancelable, so the user cannot close it while the request
            // runs.
            mDialog = ProgressDialog.show(mContext, null, "加载中...", true, false);
        }
    }

    @Override
    public void onNext(ApiResult<T> result) {
        dismiss();
        if (mListener != null) {
            mListener.onSuccess(result.getMessage(), result.getData());
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        String message;
        // ApiException messages are shown unchanged. I/O and HTTP-status failures become a network
        // message. Anything else, including an ApiException without a message, gets the generic
        // text.
        if (e instanceof ApiException && e.getMessage() != null) {
            message = e.getMessage();
        } else if (e instanceof IOException || e instanceof HttpException) {
            message = "网络连接失败，请检查网络后重试";
        } else {
            message = "请求失败，请稍后重试";
        }
        if (mListener != null) {
            mListener.onFail(message);
        }
    }

    /**
     * Nulling the field makes later calls from onCompleted or onError do nothing.
     */
    private void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
