/*
 * Gson model for one page of messages. Absent keys leave totalPage at 0 and msgs null.
 */
package com.pelnenia.jhtrip.models.api.bean.result;

import com.google.gson.annotations.Expose;
import com.pelnenia.jhtrip.models.api.bean.Msg;

import java.util.List;

/**
 * 消息列表，分页
 */
public class GetMessageListResult {

    @Expose
    private List<Msg> msgs;
    @Expose
    private int totalPage;

    public List<Msg> getMsgs() {
        return msgs;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
