/*
 * Builds the URLs of the H5 pages that the app opens. Three of the methods fill %s placeholders
 * with String.format, in the order given; the others return a fixed URL as it is. Values are
 * inserted raw with no URL encoding, so a value that contains & or # changes the query, and a null
 * prints as "null".
 */
package com.pelnenia.jhtrip.globals;

public class JhUrl {
    /**
     * The trailing '#' ends the query. For example, getBusUrl("1001", "119.27", "32.91") gives
     * ...?userNo=1001&lng=119.27&lat=32.91#.
     */
    private static String URL_BUS = "https://203.0.113.10:8889/jhgj/lineSearch/toLineSearch?userNo=%s&lng=%s&lat=%s#";
    private static String URL_NOTICE = "https://203.0.113.10:8889/jhgj/notice/toList";
    private static String URL_ROUTE_PLANNING = "https://203.0.113.10:8889/jhgj/routePlanning/toRoutePlanning";
    private static String URL_SERVICE_CENTER = "https://203.0.113.10:8889/jhgj/serviceHall/toIndex";
    /**
     * Placeholders take lng, lat, userId, tel and name in this order, which is the order of
     * getCustomizeBusUrl's parameters, not the user-first order of getBusUrl.
     */
    private static String URL_CUSTOMIZE_BUS = "https://203.0.113.10:8889/jhdzgj/index/toIndexAll?lng=%s&lat=%s&userId=%s&tel=%s&name=%s";
    /**
     * The two payment order URLs are on the customized bus base path, not the regular bus path.
     */
    private static String URL_CUSTOMIZE_WECHATPAY = "https://203.0.113.10:8889/jhdzgj/wechatpay/unifiedorder";
    private static String URL_CUSTOMIZE_ALIPAY = "https://203.0.113.10:8889/jhdzgj/alipay/aliorder";

    /** 路线查询的链接 */
    public static String getBusUrl(String userNo, String lon, String lat) {
        return String.format(URL_BUS, userNo, lon, lat);
    }

    /** 通知公告的链接 */
    public static String getNoticeUrl() {
        return URL_NOTICE;
    }

    /** 换乘规划的链接 */
    public static String getRoutePlanningUrl() {
        return URL_ROUTE_PLANNING;
    }

    /** 服务中心的链接 */
    public static String getServiceCenterUrl() {
        return URL_SERVICE_CENTER;
    }

    /** （定制公交）首页的链接 */
    public static String getCustomizeBusUrl(String lng, String lat, String userno, String tel, String name) {
        return String.format(URL_CUSTOMIZE_BUS, lng, lat, userno, tel, name);
    }

    /** （定制公交）微信支付下单的链接 */
    public static String getCustomizeWechatPayUrl() {
        return URL_CUSTOMIZE_WECHATPAY;
    }

    /** （定制公交）支付宝支付下单的链接 */
    public static String getCustomizeAlipayUrl() {
        return URL_CUSTOMIZE_ALIPAY;
    }
}
