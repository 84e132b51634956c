/*
 * Gson model for one page of followed lines. If the reply omits a key, totalPage stays 0 and
 * follows stays null.
 */
package com.pelnenia.jhtrip.models.api.bean.result;

import com.google.gson.annotations.Expose;
import com.pelnenia.jhtrip.models.api.bean.Follow;

import java.util.List;

/**
 * 关注的线路列表，分页
 */
public class GetCareLinesListResult {

    @Expose
    private List<Follow> follows;
    @Expose
    private int totalPage;

    public List<Follow> getFollows() {
        return follows;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
