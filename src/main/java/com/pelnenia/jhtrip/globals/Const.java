/*
 * Holds shared numeric and key constants: the paging size, several countdown lengths, an intent
 * extra key and activity request codes.
 */
package com.pelnenia.jhtrip.globals;

public class Const {
    public static final int DEFAULT_PAGE_SIZE = 20;                         // 默认页面的数据大小
    public static final int SECOND_SPLASH_COUNT_DOWN = 5;                                   // 开屏广告倒计时时长
    public static final int SECOND_VERIFY_COUNT_DOWN = 60;                                  // 获取验证码倒计时时长
    public static final int SECOND_QRCODE_REFRESH_AUTO_TIME_TICK = 60;                      // 二维码自刷新的时间间隔
    public static final int SECOND_QRCODE_REFRESH_MANUAL_COUNT_DOWN = 3;                    // 二维码手动刷新的倒计时

    /**
     * Callers use this key for both putExtra and getExtra, so the sender and receiver must agree
     * on it.
     */
    public static final String EXTRA_MSG = "msg";                                           // activity 带参数跳转时的参数

    /**
     * Request codes must differ so onActivityResult can tell the complaint screen's result from
     * the login screen's result.
     */
    public static final int REQ_CODE_COMPLAIN_SUBMIT = 221;                                 // 跳转到投诉界面，请求码为221
    public static final int REQ_CODE_LOGIN = 222;                                           // 跳转到登录界面，请求码为222
}
