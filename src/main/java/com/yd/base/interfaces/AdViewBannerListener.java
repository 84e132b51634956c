/*
 * Callbacks for a banner ad: the received view, then each click.
 */
package com.yd.base.interfaces;

import android.view.View;

public interface AdViewBannerListener extends AdViewListener {

    void onReceived(View view);

    void onAdClick();
}
