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

import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.config.exception.YdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import standin.AdStandIn;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends AdTestSupport {
    private View received;
    private YdError failed;
    private int clicks;

    private YdBanner banner(String key) {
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
        assertEquals(1, ((ViewGroup) received).getChildCount());
        waitForRequest(AdStandIn.TRACK + "impress?adid=banner_inhouse-0");
        assertEquals(1, server.requestsTo(AdStandIn.TRACK + "before_impress?adid=banner_inhouse-0").size());
    }

    @Test
    public void gdtBannerReportsRequestImpressionExposureAndClickToTheLogServers() throws Exception {
        banner("banner_gdt").requestBanner();
        waitForAnswer();
        assertNotNull("failed: " + failed, received);

        ((ViewGroup) received).getChildAt(0).performClick();
        assertEquals(1, clicks);
        waitForRequest("http://203.0.113.1:8082/log/newMclick/v3?");
        waitForRequest("http://203.0.113.1:8082/log/newMimpr/v3?");
        waitForRequest("http://203.0.113.1:8082/log/newImprEffect/v/3?");
        waitForRequest("http://203.0.113.1:8081/yd3/log/v/3?");
        String query = server.requestsTo("http://203.0.113.1:8082/log/newMclick/v3?").get(0).query;
        JSONObject click = new JSONObject(new String(Base64.getUrlDecoder().decode(query), StandardCharsets.UTF_8));
        assertEquals("banner_gdt", click.getString("mid"));
        assertEquals("gdt-banner", click.getString("adPlaceId"));
    }

    @Test
    public void aPlaceTheServerDoesNotKnowFails() throws Exception {
        banner("no_such_place").requestBanner();
        waitForAnswer();

        assertNull(received);
        assertEquals("ret==-1", failed.getMsg());
    }

    @Test
    public void withoutNetworkTheRequestFailsAtOnce() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        banner("banner_inhouse").requestBanner();

        assertEquals(0, failed.getCode());
        assertTrue(server.requests().isEmpty());
    }
}
