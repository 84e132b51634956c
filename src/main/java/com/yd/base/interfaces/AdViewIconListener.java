/*
 * Callbacks for an icon ad: its display with the view, then clicks.
 */
package com.yd.base.interfaces;

import android.view.View;

public interface AdViewIconListener extends AdViewListener {

    void onAdDisplay(View view);

    void onAdClick();
}
