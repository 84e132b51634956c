/*
 * Plain holder for one placement's id, type, package, app and advertiser.
 */
package com.yd.common.pojo;

/**
 * 一个广告位实体类
 */
public class AdPlace {

    public String adPlaceId;

    public int type;

    public String packageName;

    public String appId;

    public String advertiserId;
}
