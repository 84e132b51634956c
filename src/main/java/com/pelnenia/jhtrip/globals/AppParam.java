/*
 * Holds fixed app-wide string settings: the company code and service number, two backend base
 * URLs, the WeChat app id, default coordinates, ad and news slot ids, and relative paths of the
 * policy text files. Every field is public static final, so each value is fixed when the code is
 * built.
 */
package com.pelnenia.jhtrip.globals;

public class AppParam {
    public static final String JINHU_COMPANY_CODE = "0517";                                                                                         // 公司编号
    public static final String JINHU_SERVICE_NUMBER = "0000-00000000";
    /**
     * JhUrl writes out its own full URLs on this same host and port rather than building them from
     * these bases, so a host change must be made in both places.
     */
    public static final String JINHU_API_URL = "https://203.0.113.10:8889/jhgj/";                                                                   // 公交接口地址
    public static final String JINHU_CUSTOMIZE_API_URL = "https://203.0.113.10:8889/jhdzgj/";                                                       // 定制公交接口地址
    public static final String JINHU_WECHAT_APPID = "YOUR_WECHAT_APP_ID";                                                                           // 微信开放平台上的appid
    /**
     * Coordinates are stored as decimal-degree strings, longitude before latitude, matching the
     * lng, lat order used in JhUrl's templates.
     */
    public static final String JINHU_DEFAULT_LON = "119.270368";
    public static final String JINHU_DEFAULT_LAT = "32.910389";
    /**
     * Ad slot ids are strings passed to the ad SDK; the index page and QR code page each use a
     * separate slot.
     */
    public static final String LYX_ADS_INDEX = "lyx_android_native_sy";                                                                             // 首页广告接口id
    public static final String LYX_ADS_QRCODE = "lyx_android_native_smy";                                                                           // 二维码页广告接口id
    public static final String LYX_NEWS = "lyx_andr_sp";                                                                                            // 新闻接口id
    /**
     * These paths are relative and have no leading slash, so they resolve against whatever base
     * the reader opens them from.
     */
    public static final String FILE_PATH_POLICY_AUTH = "policys/policy_auth.txt";                                                           // 认证信息用户协议路径
    public static final String FILE_PATH_POLICY_PRIVACY = "policys/policy_privacy.txt";                                                     // 隐私协议路径
    public static final String FILE_PATH_POLICY_RECHARGE = "policys/policy_recharge.txt";                                                   // 支付协议路径
}
