/*
 * Holds one ad's data as public mutable fields: tracking-URL lists for impression, click,
 * download, install and deeplink events, creative and click-target details, mini-program
 * identifiers and recorded touch positions. Every list starts as an empty ArrayList and most
 * strings start as empty text, so callers can iterate or concatenate without null checks. The
 * exceptions are wxAppId, miniProgramOriginId and miniPath, which start null. It implements
 * Serializable so instances can go through Java serialization.
 */
package com.yd.common.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdInfoPoJo implements Serializable {

    public String ret = "";

    /**
     * Each notice-URL list starts empty, so an ad with no URLs of a kind yields an empty list
     * rather than null unless something later assigns null.
     */
    public List<String> impress_notice_urls = new ArrayList<String>();

    public List<String> click_notice_urls = new ArrayList<String>();

    public List<String> download_start_notice_urls = new ArrayList<String>();

    public List<String> download_notice_urls = new ArrayList<String>();

    public List<String> install_notice_urls = new ArrayList<String>();

    public List<String> before_impress_notice_urls = new ArrayList<String>();

    public int relation_target;

    /**
     * adid and adtype are kept as strings and default to the values shown, not to empty text.
     */
    public String adid = "0";

    public String adtype = "2";

    public String mid = "";

    public int width;

    public int height;

    public String creative_type = "";

    public String ac_type = "";

    public String click_position = "";

    public String app_package = "";// 安装包名

    public String app_size = "";

    public String htmlStr = "";

    public int inventory_source;

    public String description = "";// 广告描述

    public String img_url = "";// 广告图片

    public String click_url = "";// 点击跳转

    public String deep_url = "";

    public List<String> deeplink_notice_urls = new ArrayList<String>();

    public List<String> start_deeplink_urls = new ArrayList<String>();

    public List<String> end_deeplink_urls = new ArrayList<String>();

    public String title = "";// 广告标题

    public String logo_icon = "";

    public String wxAppId;
    public String miniProgramOriginId;// 小程序的原始id
    public String miniPath;// 小程序的路径
    /**
     * The a_pos and r_pos floats have no initialiser, so they start at 0.
     */
    public float a_pos_x;
    public float a_pos_y;
    public float r_pos_x;
    public float r_pos_y;

    /**
     * Touch-down and touch-up coordinates start at -999 rather than 0 until assigned.
     */
    public int down_x = -999;
    public int down_y = -999;
    public int up_x = -999;
    public int up_y = -999;

    /**
     * Lists most fields for debugging; relation_target, inventory_source, deep_url, the three
     * deeplink lists and the a_pos and r_pos values are left out.
     */
    @Override
    public String toString() {
        return "AdInfoPoJo{" +
                "ret='" + ret + '\'' +
                ", impress_notice_urls=" + impress_notice_urls +
                ", click_notice_urls=" + click_notice_urls +
                ", download_start_notice_urls=" + download_start_notice_urls +
                ", download_notice_urls=" + download_notice_urls +
                ", install_notice_urls=" + install_notice_urls +
                ", before_impress_notice_urls=" + before_impress_notice_urls +
                ", adid='" + adid + '\'' +
                ", adtype='" + adtype + '\'' +
                ", mid='" + mid + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", creative_type='" + creative_type + '\'' +
                ", ac_type='" + ac_type + '\'' +
                ", click_position='" + click_position + '\'' +
                ", app_package='" + app_package + '\'' +
                ", app_size='" + app_size + '\'' +
                ", htmlStr='" + htmlStr + '\'' +
                ", description='" + description + '\'' +
                ", img_url='" + img_url + '\'' +
                ", click_url='" + click_url + '\'' +
                ", title='" + title + '\'' +
                ", logo_icon='" + logo_icon + '\'' +
                ", wxAppId='" + wxAppId + '\'' +
                ", miniProgramOriginId='" + miniProgramOriginId + '\'' +
                ", miniPath='" + miniPath + '\'' +
                ", down_x=" + down_x +
                ", down_y=" + down_y +
                ", up_x=" + up_x +
                ", up_y=" + up_y +
                '}';
    }
}
