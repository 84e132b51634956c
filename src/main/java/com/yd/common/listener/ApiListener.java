package com.yd.common.listener;

import com.yd.common.pojo.AdRation;

/**
 * Answer of the ad config request.
 */
public interface ApiListener {

    /**
     * Called with the config server's answer for the ad place.
     */
    void onSuccess(AdRation adRation);

    /**
     * The config request failed, and msg says why.
     */
    void onFailed(String msg);
}
