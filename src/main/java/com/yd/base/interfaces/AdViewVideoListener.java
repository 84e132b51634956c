/*
 * Callbacks for a video ad: prepared, shown, closed, clicked and rewarded.
 */
package com.yd.base.interfaces;

public interface AdViewVideoListener extends AdViewListener {

    void onVideoPrepared();

    void onAdShow();

    void onAdClose();

    void onAdClick();

    void onVideoReward();
}
