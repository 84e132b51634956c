/*
 * Callbacks for a template ad: received views and the clicked position.
 */
package com.yd.base.interfaces;

import android.view.View;

import java.util.List;

public interface AdViewTemplateListener extends AdViewListener {

    void onReceived(List<View> viewList);

    void onAdClick(int position);

}
