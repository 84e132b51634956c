// Stand-in for the youth banner library's (com.youth.banner, not served in a fitting version)
// image loader: the host's way of putting one banner picture into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
