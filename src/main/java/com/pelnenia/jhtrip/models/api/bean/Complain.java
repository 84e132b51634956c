/*
 * Gson model of one complaint. Its three timestamps are kept as epoch milliseconds and are turned
 * into text only when a getter is called.
 */
package com.pelnenia.jhtrip.models.api.bean;

import com.google.gson.annotations.Expose;

/**
 * 投诉；时间为毫秒，未回复时 dealInfo 为空
 */
public class Complain {

    @Expose
    private String thisId;
    @Expose
    private String content;
    @Expose
    private long createTime;
    @Expose
    private long happenTime;
    @Expose
    private String dealInfo;
    @Expose
    private long replyTime;

    public String getThisId() {
        return thisId;
    }

    public String getContent() {
        return content;
    }

    /**
     * Formats through Notice.formatTime with the caller's pattern, for example "yyyy-MM-dd HH:mm".
     * A time missing from the reply is 0 and formats as the 1970 epoch.
     */
    public String getCreateTime(String pattern) {
        return Notice.formatTime(createTime, pattern);
    }

    public String getHappenTime(String pattern) {
        return Notice.formatTime(happenTime, pattern);
    }

    public String getDealInfo() {
        return dealInfo;
    }

    public String getReplyTime(String pattern) {
        return Notice.formatTime(replyTime, pattern);
    }
}
