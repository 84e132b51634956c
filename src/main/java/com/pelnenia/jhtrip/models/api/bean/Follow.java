/*
 * Gson model of one followed bus line: the line name and the names of its start and end stops.
 */
package com.pelnenia.jhtrip.models.api.bean;

import com.google.gson.annotations.Expose;

/**
 * 关注的线路
 */
public class Follow {

    @Expose
    private String lineName;
    @Expose
    private String startName;
    @Expose
    private String endName;

    public String getLineName() {
        return lineName;
    }

    public String getStartName() {
        return startName;
    }

    public String getEndName() {
        return endName;
    }
}
