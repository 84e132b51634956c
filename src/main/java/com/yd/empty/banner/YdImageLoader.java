package com.yd.empty.banner;

import android.widget.ImageView;

/**
 * The host's image loader: puts the picture at url into the view.
 */
public interface YdImageLoader {
    /**
     * Returns nothing, so when and whether the picture appears is up to the implementation.
     */
    void load(ImageView imageView, String url);
}
