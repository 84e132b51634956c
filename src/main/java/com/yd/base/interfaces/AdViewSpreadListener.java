/*
 * Ad callback for display, close, and a click with its URL.
 */
package com.yd.base.interfaces;

public interface AdViewSpreadListener extends AdViewListener {

    void onAdDisplay();

    void onAdClose();

    void onAdClick(String url);
}
