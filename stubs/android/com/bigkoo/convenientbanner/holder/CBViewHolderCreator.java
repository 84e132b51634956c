// Stand-in for ConvenientBanner 2.1's (com.bigkoo:convenientbanner, not served) CBViewHolderCreator: a page's layout and its Holder.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
