/*
 * Host-supplied contract for loading the image at a URL into an ImageView.
 */
package com.yd.em;

import android.widget.ImageView;

/**
 * 图片加载器
 */
public interface EmImageLoader {
    void load(ImageView img, String url);
}
