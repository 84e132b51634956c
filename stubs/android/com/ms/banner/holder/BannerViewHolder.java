// Stand-in for the ms banner library's (com.ms.banner, not served) page holder of BannerNew.
package com.ms.banner.holder;

import android.content.Context;
import android.view.View;

/** Makes the view of one banner page and fills it with that page's item. */
public interface BannerViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
