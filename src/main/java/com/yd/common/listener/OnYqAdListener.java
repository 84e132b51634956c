package com.yd.common.listener;

import android.view.View;

import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;

import java.util.List;

/**
 * Answers of an in-house or server-to-server ad request: a ready view, or native ad data.
 */
public interface OnYqAdListener {

    void onAdViewReceived(View view);

    void onAdClick(String url);

    void onAdFailed(YdError error);

    /**
     * Native ad data for the caller to lay out, instead of a ready view.
     */
    void onNativeAdReceived(List<AdInfoPoJo> adInfos);
}
