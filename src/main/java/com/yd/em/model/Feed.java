/*
 * Holds one parsed feed item: its text fields, image lists, report URLs, and two flags. It is
 * Serializable. Its natural order puts items with larger isTop first, so sorting a list moves
 * those items to the front, and with a stable sort such as Collections.sort equal items keep their
 * order.
 */
package com.yd.em.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class Feed implements Serializable, Comparable {

    public String id;
    public String type;

    public int isTop;
    public int topType;
    public String topImage;

    public int displayStyle;

    public List<String> bigImageUrls;
    public List<String> reportUrls;

    public String detailUrl;

    public String title;

    public String clickReportUrl;

    public String source;

    public String rowKey;

    public List<String> images;
    public String tags;
    public String feedTime;
    public int duration;
    public String sourceAvatar;

    /**
     * Both flags start false in the constructor, and nothing in this class changes them.
     */
    public boolean showReported;
    public boolean exposed;

    /**
     * The lists are stored as passed, not copied, so later changes to them show through.
     */
    public Feed(String id, String type, int isTop, int topType, String topImage, int displayStyle, List<String> bigImageUrls, List<String> reportUrls, String detailUrl, String title, String clickReportUrl, String source, String rowKey, List<String> images, String feedTime, String tags, int duration, String sourceAvatar) {
        this.id = id;
        this.type = type;

        this.isTop = isTop;
        this.topType = topType;
        this.topImage = topImage;

        this.displayStyle = displayStyle;
        this.bigImageUrls = bigImageUrls;
        this.reportUrls = reportUrls;
        this.detailUrl = detailUrl;
        this.title = title;
        this.clickReportUrl = clickReportUrl;
        this.source = source;
        this.rowKey = rowKey;
        this.images = images;
        this.showReported = false;
        this.exposed = false;
        this.feedTime = feedTime;
        this.duration = duration;
        this.tags = tags;
        this.sourceAvatar = sourceAvatar;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts the argument, so comparing with a non-Feed throws ClassCastException.
        return compareByTop((Feed)o);
    }

    /**
     * Descending order on isTop: if this.isTop is 1 and the other's is 0, it returns -1 and this
     * item sorts earlier; equal values return 0.
     */
    public int compareByTop(@NonNull Feed feed) {
        if(this.isTop < feed.isTop) {
            return 1;
        } else if(this.isTop == feed.isTop) {
            return 0;
        } else {
            return -1;
        }
    }
}
