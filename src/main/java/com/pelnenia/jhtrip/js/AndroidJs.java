/*
 * Exposes Java methods, marked @JavascriptInterface, to the H5 pages in a WebView. JS calls them
 * on the WebView's bridge thread. They read user and location data from the DataModel and
 * LocationModel singletons and return it as Gson JSON strings, and they start login, payments, map
 * apps and screen-brightness changes. Results are sent back to the page by building
 * "javascript:fn('...')" calls with escaped single-quoted arguments, then evaluating them through
 * mWebView.post on the UI thread. mBrightness is the one piece of state kept between calls:
 * maxBrightness saves it and restoreBrightness reads it back.
 */
package com.pelnenia.jhtrip.js;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.pelnenia.jhtrip.events.EventJSBackToIndex;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.models.locations.LocationModel;
import com.pelnenia.jhtrip.pays.AliPay;
import com.pelnenia.jhtrip.pays.CustomPayResultListener;
import com.pelnenia.jhtrip.pays.PayResultListener;
import com.pelnenia.jhtrip.pays.WechatPay;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 这是H5页面内调用时的函数
 */
public class AndroidJs {
    /**
     * JS sends the pay type as a string; payWithApp and payWithAppForCustomize parse it with
     * Integer.valueOf and compare it against these values. Any other number does nothing.
     */
    public static final int PAY_TYPE_WECHAT = 0;            // wechat支付，0
    public static final int PAY_TYPE_ALIPAY = 1;            // alipay支付，1

    private Activity mActivity;         // 展示Web的上下文
    private WebView mWebView;           // Web页面
    /**
     * This is 0f until maxBrightness first runs. Because it is only read and written inside
     * runOnUiThread tasks, all access happens on the UI thread.
     */
    private float mBrightness;          // 屏幕亮度的控制

    public AndroidJs(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /** 转义后放入JS单引号字符串中 */
    private static String escapeJs(String value) {
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /** 获取用户的账号 */
    @JavascriptInterface
    public String getUserNo() {
        return DataModel.getInstance().getUserNo();
    }

    @JavascriptInterface
    public String getUserMessage() {
        UserMessage userMessage = DataModel.getInstance().getUserMessage();

        if (null != userMessage) {
            userMessage.setUserNo(DataModel.getInstance().getUserNo());
            userMessage.setToken(DataModel.getInstance().getToken());
            if (DataModel.getInstance().hasQcodeAccount())
                userMessage.setAccountno(DataModel.getInstance().getQcodeAccount().getAccountNO());
            else
                userMessage.setAccountno("");

            return new Gson().toJson(userMessage);
        }

        return null;
    }

    /** 跳转到账号登录界面 */
    @JavascriptInterface
    public void toLogin() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        // startActivityForResult sends the login result back to mActivity's onActivityResult with
        // request code 222, not to this object.
        mActivity.startActivityForResult(intent, Const.REQ_CODE_LOGIN);
    }

    /** 通知H5页面登录结果 */
    public void loginResult(String userNo, String phoneNo, String name, String token, String qcode) {
        // This is not a @JavascriptInterface, so pages cannot call it; Java code calls it to push
        // a login result to the page's loginResult function.
        Log.d("LYX_JS", "userNo: " + userNo + "   tel: " + phoneNo + "   name: " + name + "   qcodeAccount: " + qcode);
        // Each argument is escaped and placed inside single quotes, so a name such as O'Neil is
        // passed as 'O\'Neil' and does not end the JS string early.
        final String func = String.format("javascript:loginResult('%s', '%s', '%s', '%s', '%s')", escapeJs(userNo), escapeJs(phoneNo), escapeJs(name), escapeJs(token), escapeJs(qcode));
        // evaluateJavascript must run on the WebView's thread, and this method may be called from
        // elsewhere, so the call is posted.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(func, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // 此处为 js 返回的结果
                    }
                });
            }
        });
    }

    /** 从网页返回到上个界面 */
    @JavascriptInterface
    public void returnToPrevious() {
        // Inside MainActivity, which must not be closed, an EventJSBackToIndex is posted on
        // EventBus for it to handle; any other host activity is simply finished.
        if (mActivity instanceof MainActivity) {
            EventBus.getDefault().post(new EventJSBackToIndex());
        } else {
            mActivity.finish();
        }
    }

    @JavascriptInterface
    public String getLocation() {
        BDLocation bdLocation = LocationModel.getInstance().getLocation();
        // Returns null when LocationModel has no fix. Otherwise it returns string values, for
        // example {"lng":"119.270368","lat":"32.910389"}; the key order in the JSON is not
        // guaranteed because it comes from a HashMap.
        if (null == bdLocation) return null;

        Map<String, String> map = new HashMap<>();
        map.put("lng", String.valueOf(bdLocation.getLongitude()));
        map.put("lat", String.valueOf(bdLocation.getLatitude()));

        return new Gson().toJson(map);
    }

    /** 调起APP支付 */
    @JavascriptInterface
    public void payWithAppForCustomize(final String amount, final String outTradeNo, final String type, final String orderMsg) {
        // A type that is not a number makes Integer.valueOf throw NumberFormatException on the
        // bridge thread, and no payment starts.
        if (Integer.valueOf(type) == PAY_TYPE_WECHAT) {
            new WechatPay(mActivity).payForCustomize(amount, outTradeNo, new CustomPayResultListener() {
                @Override
                public void onResult(int result, String message) {
                    // 调用JS中的方法
                    final String func = String.format("javascript:payResult('%s', '%s', '%d', '%s', '%s')", escapeJs(outTradeNo), escapeJs(amount), result, escapeJs(type), escapeJs(orderMsg));
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.evaluateJavascript(func, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        }
                    });
                }
            });
        }
        else if (Integer.valueOf(type) == PAY_TYPE_ALIPAY) {
            new AliPay(mActivity).payForCustomize(amount, outTradeNo, new CustomPayResultListener() {
                @Override
                public void onResult(int result, String message) {
                    // 调用JS中的方法
                    final String func = String.format("javascript:payResult('%s', '%s', '%d', '%s', '%s')", escapeJs(outTradeNo), escapeJs(amount), result, escapeJs(type), escapeJs(orderMsg));
                    Log.d("LYX_JS", "amount: " + amount + "   outTradeNo: " + outTradeNo + "   resultCode: " + result + "   type: " + type + "   orderMsg: " + orderMsg);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.evaluateJavascript(func, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /** 调起APP支付 */
    @JavascriptInterface
    public void payWithApp(String money, String type) {
        // money is parsed with Float.parseFloat, so "12.5" becomes 12.5f. Both result listeners
        // are empty, so the page gets no callback from this path.
        if (Integer.valueOf(type) == PAY_TYPE_WECHAT) {
            new WechatPay(mActivity).pay(Float.parseFloat(money), new PayResultListener() {
                @Override
                public void onResult(boolean result, String message) {
                }
            });
        }
        else if (Integer.valueOf(type) == PAY_TYPE_ALIPAY) {
            new AliPay(mActivity).pay(Float.parseFloat(money), new PayResultListener() {
                @Override
                public void onResult(boolean result, String message) {
                }
            });
        }
    }

    @JavascriptInterface
    public void goGaoDe(String latStr, String lonStr) {
        // Arguments come latitude first, then longitude, the reverse of the lng/lat order in
        // getLocation. Text that is not a number throws NumberFormatException before any map
        // check.
        double lat = Double.parseDouble(latStr);
        double lon = Double.parseDouble(lonStr);

        if (!MapUtil.isGdMapInstalled(mActivity)) {
            Toast.makeText(mActivity, "尚未安装高德地图", Toast.LENGTH_SHORT).show();
        } else {
            MapUtil.openGaoDePlan(mActivity, lat, lon);
        }
    }

    /**
     * The flow matches goGaoDe, but it checks for the Baidu map app and opens Baidu navigation to
     * the given coordinates.
     */
    @JavascriptInterface
    public void goBaiDu(String latStr, String lonStr) {
        double lat = Double.parseDouble(latStr);
        double lon = Double.parseDouble(lonStr);

        if (!MapUtil.isBdMapInstalled(mActivity)) {
            Toast.makeText(mActivity, "尚未安装百度地图", Toast.LENGTH_SHORT).show();
        } else {
            MapUtil.openBaiduNavi(mActivity, lat, lon);
        }

    }

    /** 设置最大亮度 */
    @JavascriptInterface
    public void maxBrightness() {
        // Window attributes are touched only on the UI thread, so the work is handed to
        // runOnUiThread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                // The current value is saved before it is overwritten, so restoreBrightness can
                // put it back. A second call in a row saves 1.0f, so the value from before the
                // first call is lost.
                mBrightness = lp.screenBrightness;
                lp.screenBrightness = 1.0f;
                // FLAG_KEEP_SCREEN_ON stops the display from timing out while this window is
                // shown.
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /** 恢复原来的亮度 */
    @JavascriptInterface
    public void restoreBrightness() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                // This writes back whatever maxBrightness saved, or 0f if maxBrightness has never
                // run.
                lp.screenBrightness = mBrightness;
                // FLAG_ALLOW_LOCK_WHILE_SCREEN_ON lets the lock screen activate while the screen
                // is on; FLAG_KEEP_SCREEN_ON is not cleared here.
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            }
        });
    }
}
