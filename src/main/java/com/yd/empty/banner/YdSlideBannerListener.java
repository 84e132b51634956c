package com.yd.empty.banner;

/**
 * Told when a slide whose ad opens an in-app page is clicked: its position and that page's url.
 */
public interface YdSlideBannerListener {
    /**
     * position is the clicked slide's index; url is the in-app page to open.
     */
    void onViewClicked(int position, String url);
}
