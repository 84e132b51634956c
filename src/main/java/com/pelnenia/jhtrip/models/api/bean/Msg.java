/*
 * Serializable Gson model of one user message. Its millisecond creation time is formatted on
 * request through Notice.formatTime.
 */
package com.pelnenia.jhtrip.models.api.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 我的消息；时间为毫秒
 */
public class Msg implements Serializable {

    @Expose
    private String thisId;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private long createTime;

    public String getThisId() {
        return thisId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * The pattern is any SimpleDateFormat pattern. An invalid pattern throws
     * IllegalArgumentException.
     */
    public String getCreateTime(String pattern) {
        return Notice.formatTime(createTime, pattern);
    }
}
