/*
 * Serializable Gson model shared by notices and news. It also holds the date helper that Complain
 * and Msg reuse.
 */
package com.pelnenia.jhtrip.models.api.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通知公告与新闻；时间为毫秒
 */
public class Notice implements Serializable {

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

    public String getCreateTime(String pattern) {
        return formatTime(createTime, pattern);
    }

    /**
     * A new SimpleDateFormat is created per call, because instances are not thread-safe. The
     * Chinese locale controls month and weekday names, and the time zone is the device default.
     */
    static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
