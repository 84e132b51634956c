/*
 * Robolectric tests call the AndroidJs bridge the way page script would, through the "android"
 * JavaScript interface that WebActivity and the main screen's bus tab put on their WebView. Each
 * test checks an effect the bridge produces: started activities, requests received by the test
 * server, window changes, toasts, and the javascript: URL it evaluates back into the page.
 * openPage must run before js, page or webView are used. server, waitFor and logIn come from the
 * support classes.
 */
package com.pelnenia.jhtrip.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnenia.jhtrip.AppTestSupport;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.globals.JhUrl;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.pays.WechatPayEvent;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.web.WebActivity;
import com.pelnenia.jhtrip.views.InputCommon;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.JhApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class AndroidJsTest extends AppTestSupport {
    /**
     * Page URL handed to WebActivity; the first test checks that the WebView loaded exactly this.
     */
    private static final String PAGE = "http://" + JhApiStandIn.HOST + "/jhgj/notice/toList";
    private Activity page;
    private WebView webView;
    private AndroidJs js;

    @Test
    public void aWebPageLoadsWithTheBridgeWhichLogsTheUserInForThePage() throws Exception {
        openPage();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // Before any log-in, the bridge reports an empty user number and no user message.
        assertEquals("", js.getUserNo());
        assertNull(js.getUserMessage());

        js.toLogin();
        // toLogin starts the log-in screen for a result under Const.REQ_CODE_LOGIN; the test
        // builds that screen from the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Const.REQ_CODE_LOGIN, asked.requestCode);
        Activity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((InputCommon) login.findViewById(R.id.input_phone)).setInputText(PHONE);
        ((InputCommon) login.findViewById(R.id.input_password)).setInputText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(finished(login));
        // Handing the log-in result back to the page is what leads it to call loginResult in the
        // WebView.
        shadowOf(page).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        String token = DataModel.getInstance().getToken();
        // The script's arguments are the user number, the phone twice, the token held by DataModel
        // and the account number, in that order.
        waitForScript("javascript:loginResult('10001', '" + PHONE + "', '" + PHONE + "', '" + token + "', '051700000001')");

        assertEquals("10001", js.getUserNo());
        // getUserMessage is JSON whose tel, token and accountno fields match the log-in.
        JsonObject user = new JsonParser().parse(js.getUserMessage()).getAsJsonObject();
        assertEquals(PHONE, user.get("tel").getAsString());
        assertEquals(token, user.get("token").getAsString());
        assertEquals("051700000001", user.get("accountno").getAsString());

        js.returnToPrevious();
        // In WebActivity, returnToPrevious finishes the activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void theBusTabsPageKnowsThePlaceAndGoesBackToTheHomeTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The granted permission and a last known GPS fix let the main screen read the place at
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(32.9052);
        place.setLongitude(119.2801);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during start-up before the tab is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.radio_bus).performClick();
        // Advances the looper by 10 ms so the work posted by the tab switch runs.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        final ViewPager pages = main.findViewById(R.id.view_pager);
        assertEquals(1, pages.getCurrentItem());
        webView = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.web_view);
        // The bus URL carries an empty first argument, then longitude, then latitude.
        assertEquals(JhUrl.getBusUrl("", "119.2801", "32.9052"), shadowOf(webView).getLastLoadedUrl());
        // Here the bridge is found the same way, as the "android" interface on the tab's WebView.
        js = (AndroidJs) shadowOf(webView).getJavascriptInterface("android");
        // getLocation returns the same coordinates as strings under lng and lat.
        JsonObject at = new JsonParser().parse(js.getLocation()).getAsJsonObject();
        assertEquals("119.2801", at.get("lng").getAsString());
        assertEquals("32.9052", at.get("lat").getAsString());

        // On the tab, returnToPrevious moves the pager back to item 0, which the test waits for.
        js.returnToPrevious();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getCurrentItem() == 0;
            }
        });
    }

    @Test
    public void aCustomisedBusOrderIsPaidWithAlipayAndThePageToldItsResult() throws Exception {
        // Logs in first; the order is refused when no one is logged in, as the next test shows.
        logIn(PHONE, PASSWORD);
        openPage();
        // The arguments are amount, order number, payment route and line name. "1" is the route
        // this Alipay test takes and "0" the one the WeChat test takes; the other three come back
        // in payResult.
        js.payWithAppForCustomize("12.50", "DZ20190301001", "1", "1路定制");
        // The order has to reach the aliorder path, and over TLS, as the next line checks.
        waitForRequest("http://" + JhApiStandIn.HOST + "/jhdzgj/alipay/aliorder");
        assertTrue(server.requestsTo("http://" + JhApiStandIn.HOST + "/jhdzgj/alipay/aliorder").get(0).tls);
        // no Alipay app here: the SDK answers unpaid, and the page hears code 0
        waitForScript("javascript:payResult('DZ20190301001', '12.50', '0', '1', '1路定制')");
    }

    @Test
    public void aRefusedCustomisedWeChatOrderTellsThePageAndLeavesNoPayWaiting() throws Exception {
        openPage();
        js.payWithAppForCustomize("12.50", "DZ20190301002", "0", "1路定制");
        // not logged in: the server refuses the order, and the page hears code 0
        waitForScript("javascript:payResult('DZ20190301002', '12.50', '0', '0', '1路定制')");
        // After the refusal no WechatPayEvent subscriber is left registered, so no pay result is
        // still being waited for.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(WechatPayEvent.class));
    }

    @Test
    public void theMapsOpenWhenInstalledAndTheBrightnessGoesUpAndBack() throws Exception {
        openPage();
        js.goGaoDe("32.9052", "119.2801");
        // With neither map app installed, each call only shows a toast saying the app is missing.
        waitFor(toasted("尚未安装高德地图"));
        js.goBaiDu("32.9052", "119.2801");
        waitFor(toasted("尚未安装百度地图"));

        for (String map : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = map;
            // Once the two packages are installed, the same calls start intents aimed at them.
            shadowOf(page.getPackageManager()).installPackage(info);
        }
        js.goGaoDe("32.9052", "119.2801");
        Intent gaode = shadowOf(page).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // Both map intents carry latitude before longitude and name this app's package as the
        // source.
        assertEquals("amapuri://route/plan/?sourceApplication=com.pelnenia.jhtrip&dlat=32.9052&dlon=119.2801&dev=0&t=0",
                gaode.getDataString());
        js.goBaiDu("32.9052", "119.2801");
        Intent baidu = shadowOf(page).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("baidumap://map/navi?location=32.9052,119.2801&coord_type=gcj02&src=com.pelnenia.jhtrip", baidu.getDataString());

        // The brightness is read first so that restoreBrightness can be checked against it.
        float before = page.getWindow().getAttributes().screenBrightness;
        js.maxBrightness();
        // maxBrightness sets full brightness and keeps the screen on; only the brightness is
        // checked after restoreBrightness.
        assertEquals(1.0f, page.getWindow().getAttributes().screenBrightness, 0);
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        js.restoreBrightness();
        assertEquals(before, page.getWindow().getAttributes().screenBrightness, 0);
    }

    private void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", PAGE);
        // setup runs the activity through create, start and resume, so the WebView has loaded the
        // page and registered the bridge.
        page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        webView = page.findViewById(R.id.web_view);
        js = (AndroidJs) shadowOf(webView).getJavascriptInterface("android");
    }

    private void waitForScript(final String script) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares only with the newest script the WebView evaluated, so an earlier script
                // that matched no longer counts once another has run.
                return script.equals(shadowOf(webView).getLastEvaluatedJavascript());
            }
        });
    }
}
