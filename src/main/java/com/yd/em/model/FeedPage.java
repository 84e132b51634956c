/*
 * Groups one loaded page of feeds with the response's hasNext flag and isPreload value.
 */
package com.yd.em.model;

import java.util.List;

public class FeedPage {
    public List<Feed> feeds;
    public boolean hasNext;
    public int preload;

    public FeedPage(List<Feed> feeds, boolean hasNext, int preload) {
        this.feeds = feeds;
        this.hasNext = hasNext;
        this.preload = preload;
    }
}
