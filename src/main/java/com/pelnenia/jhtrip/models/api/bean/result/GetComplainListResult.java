/*
 * Gson model for one page of complaints. If the reply omits a key, totalPage stays 0 and complains
 * stays null.
 */
package com.pelnenia.jhtrip.models.api.bean.result;

import com.google.gson.annotations.Expose;
import com.pelnenia.jhtrip.models.api.bean.Complain;

import java.util.List;

/**
 * 投诉列表，分页
 */
public class GetComplainListResult {

    @Expose
    private List<Complain> complains;
    @Expose
    private int totalPage;

    public List<Complain> getComplains() {
        return complains;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
