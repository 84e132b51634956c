/*
 * Callbacks for an interstitial ad: when it is displayed and when clicked.
 */
package com.yd.base.interfaces;

public interface AdViewInterstitialListener extends AdViewListener {

    void onAdDisplay();

    void onAdClick();
}
