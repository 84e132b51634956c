package com.yd.base.interfaces;

/**
 * Callbacks for a screen ad: display, countdown ticks, skip and click.
 */
public interface AdViewScreenListener extends AdViewListener {

    void onAdDisplay();

    void onAdTick(int millisUntilFinished);

    void onAdSkipped();

    void onAdClick();
}
