/*
 * Holds a feed's task: text, icon, two time values and a completion URL. FeedApi.loadFeedTask
 * fills it and defaults costTime to 5.
 */
package com.yd.em.model;

public class Task {
    public String description;
    public String icon;

    public int costTime;
    public int scrollTime;
    public String completeUrl;

    public Task(String description, String icon, int costTime, int scrollTime, String completeUrl) {
        this.description = description;
        this.icon = icon;
        this.costTime = costTime;
        this.scrollTime = scrollTime;
        this.completeUrl = completeUrl;
    }
}
