package com.yd.em.single;

import android.view.View;

/**
 * 请求单条资讯回调
 */
public interface EmSingleNewsListener {
    /**
     * 请求成功
     *
     * @param view 资讯view
     */
    void onReceived(View view);

    /**
     * 发生错误
     */
    void onError();
}
