/*
 * Native ad callback: the list of ads shown, and a click by index with its URL.
 */
package com.yd.base.interfaces;

import com.yd.common.pojo.YdNativePojo;

import java.util.List;

public interface AdViewNativeListener extends AdViewListener {

    void onAdDisplay(List<YdNativePojo> nativePojos);

    void onAdClick(int index, String url);
}
