/*
 * Robolectric tests for YdBanner against the ad server that AdTestSupport starts. banner builds a
 * request whose listener stores the view, the error or a click count in fields, and waitForAnswer
 * polls until either the view or the error is set. The tests check track and log requests, with
 * log bodies decoded from the URL-safe Base64 JSON in the query by logged. They also cover an
 * unknown place, no network, a config that arrives after the timeout, a request from a thread
 * without a looper, and two reports queued together.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.view.View;
import android.view.ViewGroup;

import com.yd.base.api.AdEventReporter;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.ExecutorHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import standin.AdStandIn;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends AdTestSupport {
    /**
     * Set by onReceived; a non-null value means the banner answered with a view.
     */
    private View received;
    /**
     * Set by onAdFailed, so a test can assert on its code or message.
     */
    private YdError failed;
    /**
     * Counts onAdClick calls; one click on the banner's first child must give exactly 1.
     */
    private int clicks;

    private YdBanner banner(String key) {
        // The 5 s timeout is one second shorter than the 6 s that timeOutThenLetLateAnswersIn
        // idles at once, so the timeout always passes.
        return new YdBanner.Builder(activity).setKey(key).setWidth(640).setHeight(100).setMaxTimeoutSeconds(5)
                .setBannerListener(new AdViewBannerListener() {
                    @Override
                    public void onReceived(View view) {
                        received = view;
                    }

                    @Override
                    public void onAdClick() {
                        clicks++;
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        failed = error;
                    }
                }).build();
    }

    private void waitForAnswer() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received != null || failed != null;
            }
        });
    }

    @Test
    public void inHouseBannerShowsItsImageAndReportsTheImpression() throws Exception {
        banner("banner_inhouse").requestBanner();
        waitForAnswer();

        assertNotNull("failed: " + failed, received);
        // The received view is a ViewGroup holding exactly one child, the banner itself.
        assertEquals(1, ((ViewGroup) received).getChildCount());
        waitForRequest(AdStandIn.TRACK + "impress?adid=banner_inhouse-0");
        // The before_impress report goes out exactly once for ad banner_inhouse-0.
        assertEquals(1, server.requestsTo(AdStandIn.TRACK + "before_impress?adid=banner_inhouse-0").size());
    }

    @Test
    public void gdtBannerReportsRequestImpressionExposureAndClickToTheLogServers() throws Exception {
        banner("banner_gdt").requestBanner();
        waitForAnswer();
        assertNotNull("failed: " + failed, received);

        ((ViewGroup) received).getChildAt(0).performClick();
        assertEquals(1, clicks);
        // Four log requests are waited for, because they are sent separately and may arrive in any
        // order.
        waitForRequest("http://203.0.113.1:8082/log/newMclick/v3?");
        waitForRequest("http://203.0.113.1:8082/log/newMimpr/v3?");
        waitForRequest("http://203.0.113.1:8082/log/newImprEffect/v/3?");
        waitForRequest("http://203.0.113.1:8081/yd3/log/v/3?");
        // logged decodes the first recorded request for the prefix; here it carries mid banner_gdt
        // and adPlaceId gdt-banner.
        JSONObject click = logged("http://203.0.113.1:8082/log/newMclick/v3?");
        assertEquals("banner_gdt", click.getString("mid"));
        assertEquals("gdt-banner", click.getString("adPlaceId"));
    }

    @Test
    public void aPlaceTheServerDoesNotKnowFails() throws Exception {
        banner("no_such_place").requestBanner();
        waitForAnswer();

        assertNull(received);
        // The failure message for a place the server does not know is the literal "ret==-1".
        assertEquals("ret==-1", failed.getMsg());
    }

    @Test
    public void withoutNetworkTheRequestFailsAtOnce() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request fails before requestBanner returns: failed is set
        // without any waiting, its code is 0, and the server has recorded no request.
        shadowOf(cm).setActiveNetworkInfo(null);

        banner("banner_inhouse").requestBanner();

        assertEquals(0, failed.getCode());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aBannerWhoseConfigComesAfterTheTimeoutOnlyFailsAndOneWithoutListenerIsQuiet() throws Exception {
        banner("slow_inhouse").requestBanner();
        // A second request for the same slow key, built with no listener, must not throw when its
        // answer or timeout comes.
        new YdBanner.Builder(activity).setKey("slow_inhouse").build().requestBanner();
        timeOutThenLetLateAnswersIn();

        // After the timeout the listener gets code 7423, and received stays null even though the
        // config arrives during the extra three seconds.
        assertEquals(7423, failed.getCode());
        assertNull(received);
    }

    @Test
    public void aBannerRequestedOnAThreadWithoutLooperArrives() throws Exception {
        // requestBanner is called on a plain thread without a Looper. The answer still reaches the
        // listener, as waitForAnswer shows while it runs the main looper.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                banner("banner_inhouse").requestBanner();
            }
        });
        worker.start();
        worker.join();
        waitForAnswer();

        assertNotNull("failed: " + failed, received);
    }

    @Test
    public void reportsSentTogetherKeepTheirOwnPlaceAndError() throws Exception {
        // Four tasks block on the latch, so both reports are submitted while those tasks hold the
        // executor. Counting down releases them together.
        final CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        busy.await();
                    } catch (InterruptedException e) {
                    }
                }
            });
        }
        AdEventReporter.getInstance().reportError("banner_gdt", "u", ration("place-1"), "2011", "no fill");
        AdEventReporter.getInstance().reportClick("banner_gdt", "u", ration("place-2"));
        busy.countDown();
        waitForRequest("http://203.0.113.1:8082/log/newErrorLog/v3?");
        waitForRequest("http://203.0.113.1:8082/log/newMclick/v3?");

        // Each log keeps the place and message of its own call: place-1 with "no fill" for the
        // error, place-2 for the click.
        JSONObject error = logged("http://203.0.113.1:8082/log/newErrorLog/v3?");
        assertEquals("place-1", error.getString("adPlaceId"));
        assertEquals("no fill", error.getString("message"));
        assertEquals("place-2", logged("http://203.0.113.1:8082/log/newMclick/v3?").getString("adPlaceId"));
    }

    private static Ration ration(String adPlaceId) {
        // The reporters only need a Ration with a single AdPlace whose adPlaceId is set.
        Ration ration = new Ration();
        ration.adplaces = Collections.singletonList(new AdPlace());
        ration.adplaces.get(0).adPlaceId = adPlaceId;
        return ration;
    }

    private JSONObject logged(String urlPrefix) throws Exception {
        // Only the first request for the prefix is read, and its whole query string is the encoded
        // JSON body.
        String query = server.requestsTo(urlPrefix).get(0).query;
        return new JSONObject(new String(Base64.getUrlDecoder().decode(query), StandardCharsets.UTF_8));
    }
}
