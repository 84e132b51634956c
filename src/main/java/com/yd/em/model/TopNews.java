/*
 * Holds a news item's id, title and detail URL together with its category id.
 */
package com.yd.em.model;

public class TopNews {
    public String catId;
    public String newsId;
    public String title;
    public String detailUrl;

    public TopNews(String catId, String newsId, String title, String detailUrl) {
        this.catId = catId;
        this.newsId = newsId;
        this.title = title;
        this.detailUrl = detailUrl;
    }
}
