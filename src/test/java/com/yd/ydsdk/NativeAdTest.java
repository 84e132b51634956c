/*
 * Exercises native ads and the click paths they share with banners: view binding, click reporting,
 * the landing page, deeplinks, a mini program and app downloads. askNative builds a YdNative
 * request whose listener stores the list, the clicks and the failure in fields, then waits until
 * either a list or an error arrives; requestNative also asserts that a list came back. Every click
 * is preceded by later(), which advances the main looper two seconds so the click passes the
 * frequency check. Tracking calls are then awaited by URL on the inherited server.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.h5.YdH5Activity;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.config.store.PrefsUtil;
import com.yd.gdt.GdtNativeAdapter;
import com.yd.ydsdk.manager.YdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdStandIn;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends AdTestSupport {
    /**
     * pojos stays null until onAdDisplay runs. clicked keeps each click as its index followed by
     * its URL.
     */
    private List<YdNativePojo> pojos;
    private final List<String> clicked = new ArrayList<>();
    private YdError failed;

    private void requestNative(String key) throws Exception {
        // Four ads is the count the in-house tests assert on.
        requestNative(key, 4);
    }

    private void requestNative(String key, int count) throws Exception {
        askNative(key, count);
        assertNotNull("failed: " + failed, pojos);
    }

    private void askNative(String key, int count) throws Exception {
        // setMaxTimeoutSeconds(5) bounds the request. The listener writes its outcome into this
        // test's fields, which the waitFor below polls.
        new YdNative.Builder(activity).setKey(key).setAdCount(count).setMaxTimeoutSeconds(5)
                .setNativeListener(new AdViewNativeListener() {
                    @Override
                    public void onAdDisplay(List<YdNativePojo> list) {
                        pojos = list;
                    }

                    @Override
                    public void onAdClick(int index, String url) {
                        clicked.add(index + " " + url);
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        failed = error;
                    }
                }).build().requestNative();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pojos != null || failed != null;
            }
        });
    }

    /** Lets the next click pass the click frequency check. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Reads activities started on the application rather than on the test activity; the download
     * test finds the installer intent this way.
     */
    private Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void inHouseNativeAdsBindReportAndOpenTheirLandingPage() throws Exception {
        requestNative("native_inhouse");
        assertEquals(4, pojos.size());
        YdNativePojo pojo = pojos.get(0);
        assertEquals("Open a page", pojo.title);

        FrameLayout group = new FrameLayout(activity);
        View button = new View(activity);
        group.addView(button);
        // The same group is bound twice. The impression count below shows it is still reported
        // only once.
        pojo.bindViewGroup(group);
        pojo.bindViewGroup(group);
        pojo.bindClickViews(Collections.singletonList(button));
        // render follows the binding, and later() lets the click pass the frequency check.
        pojo.render();
        later();
        button.performClick();

        assertEquals(Collections.singletonList("0 http://land.adsdk.example/native_inhouse-0"), clicked);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(YdH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://land.adsdk.example/native_inhouse-0", page.getStringExtra("url"));
        // Building the landing activity from the captured intent lets the test check that its
        // WebView, the second child of the content root, loaded the ad's URL.
        YdH5Activity landing = Robolectric.buildActivity(YdH5Activity.class, page).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) landing.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://land.adsdk.example/native_inhouse-0", shadowOf((WebView) content.getChildAt(1)).getLastLoadedUrl());
        waitForRequest(AdStandIn.TRACK + "click?adid=native_inhouse-0&x=-999");
        waitForRequest(AdStandIn.TRACK + "impress?adid=native_inhouse-0");
        // After both tracking calls are awaited, the impression is counted to prove the double
        // bind reported it once.
        assertEquals(1, server.requestsTo(AdStandIn.TRACK + "impress?adid=native_inhouse-0").size());
    }

    @Test
    public void gdtNativeAdWrapsTheBoundViewWhereItStood() throws Exception {
        requestNative("native_gdt2.0");
        FrameLayout parent = new FrameLayout(activity);
        FrameLayout group = new FrameLayout(activity);
        parent.addView(group);
        parent.addView(new View(activity));
        // Binding wraps group in a new view placed at group's old index, so parent still has two
        // children and the first one is now group's parent.
        pojos.get(0).bindViewGroup(group);

        assertEquals(2, parent.getChildCount());
        assertEquals(parent.getChildAt(0), group.getParent());
    }

    /** The GDT native adapter whose request times out before the network answers. */
    public static class LateGdtNative extends GdtNativeAdapter {
        @Override
        public void handle(AdViewNativeListener listener) {
            super.handle(listener);
            // The timeout is forced right after the real request starts, so the GDT answer can
            // only arrive late.
            requestTimeout();
        }
    }

    @Test
    public void aGdtNativeAnswerAfterTheTimeoutIsNotShown() throws Exception {
        // 广点通_3 is GdtNativeAdapter's key, so the GDT native request below uses LateGdtNative.
        AdViewAdRegistry.getInstance().registerClass("广点通_3", LateGdtNative.class);
        // askNative is used instead of requestNative because no list is expected here.
        askNative("native_gdt2.0", 4);

        assertNull(pojos);
        assertEquals(7423, failed.getCode());
    }

    @Test
    public void bundledAdsCountOnceWhenAnAdvertiserFillsPartOfTheRestAndS2sTheLast() throws Exception {
        PrefsUtil.getInstance().put("tt_app_id", "tt-app");
        YdConfig.getInstance().init(activity.getApplication());
        // Five ads are requested. The bundled ad comes first and the s2s ad last, so with an
        // advertiser filling part of the rest, the bundled ad is counted once toward the five.
        requestNative("native_mixed", 5);

        assertEquals(5, pojos.size());
        assertEquals("Bundled", pojos.get(0).title);
        assertEquals("Server to server", pojos.get(4).title);
    }

    @Test
    public void aDeeplinkOpensTheInstalledAppOrElseTheLandingPage() throws Exception {
        requestNative("native_inhouse");
        // The third in-house ad is the one carrying a deeplink.
        YdNativePojo deeplink = pojos.get(2);
        later();
        // With the target app not installed, the click opens the landing page and reports type=3.
        deeplink.clickAD(new View(activity));
        assertEquals(YdH5Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitForRequest(AdStandIn.TRACK + "deeplink?adid=native_inhouse-2&type=3");

        // Once the package is installed, the next click starts an intent on the deeplink URI and
        // reports type=1. later() runs again first so this second click passes the frequency
        // check.
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.example.shop";
        shadowOf(activity.getPackageManager()).installPackage(shop);
        later();
        deeplink.clickAD(new View(activity));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("shop://item/1", open.getDataString());
        waitForRequest(AdStandIn.TRACK + "deeplink?adid=native_inhouse-2&type=1");
    }

    @Test
    public void aMiniProgramAdCallsWeChatAndItsClickUrl() throws Exception {
        requestNative("native_inhouse");
        later();
        // The click requests the ad's own URL and starts no activity.
        pojos.get(3).clickAD(new View(activity));

        waitForRequest("http://land.adsdk.example/native_inhouse-3");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDownloadAdDownloadsTheAppWithANotificationAndOpensTheInstaller() throws Exception {
        // A one-element array lets the anonymous listener hand the banner view back to the test.
        final View[] banner = new View[1];
        new YdBanner.Builder(activity).setKey("banner_download").setBannerListener(new AdViewBannerListener() {
            @Override
            public void onReceived(View view) {
                banner[0] = view;
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdFailed(YdError error) {
                failed = error;
            }
        }).build().requestBanner();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner[0] != null || failed != null;
            }
        });
        later();
        ((ViewGroup) banner[0]).getChildAt(0).performClick();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is shown while the download runs.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // on Android 8 and later a notification without a channel is dropped
        String channel = shadowOf(notifications).getAllNotifications().get(0).getChannelId();
        assertNotNull(notifications.getNotificationChannel(channel));
        // The APK and the download report are awaited first. The test then polls until the
        // installer is started with the APK MIME type, by which time the notification is gone and
        // the download start has been reported exactly once.
        waitForRequest("http://dl.adsdk.example/app.apk");
        waitForRequest(AdStandIn.TRACK + "download?adid=banner_download-0");
        final Intent[] installer = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                installer[0] = nextStarted();
                return installer[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, server.requestsTo(AdStandIn.TRACK + "download_start?adid=banner_download-0").size());
    }
}
