package com.yd.em.model;

public class TopNews {
    public String name;
    public String url;
    public String iconUrl;
    public String desc;

    public TopNews(String name, String url, String iconUrl, String desc) {
        this.name = name;
        this.url = url;
        this.iconUrl = iconUrl;
        this.desc = desc;
    }
}
