/*
 * Checks icon and interstitial requests end to end. An icon with no configured network goes to the
 * s2s endpoint, and a GDT interstitial shows a dialog. Interstitials whose adapter times out must
 * report the timeout error and leave no dialog. The listeners set the displayed and failed fields,
 * which waitFor polls, and the timeout cases swap adapter classes in AdViewAdRegistry before
 * requesting.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.config.exception.YdError;
import com.yd.gdt.GdtInterstitialAdapter;
import com.yd.s2s.InterstitialAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IconAndInterstitialAdTest extends AdTestSupport {
    /**
     * These fields are written by the listener callbacks and read by the waitFor predicates.
     * afterTheTimeoutNothingShows resets failed between back-to-back requests, but displayed is
     * not reset.
     */
    private View icon;
    private boolean displayed;
    private YdError failed;

    @Test
    public void iconWithoutConfiguredAdsFallsBackToTheS2sServer() throws Exception {
        new YdIcon.Builder(activity).setKey("icon_s2s").setWidth(128).setHeight(128)
                .setIconListener(new AdViewIconListener() {
                    @Override
                    public void onAdDisplay(View view) {
                        icon = view;
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        failed = error;
                    }
                }).build().requestIcon();
        // The wait ends on either outcome, so a failure does not block it, and the assertion
        // message then carries the error.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon != null || failed != null;
            }
        });

        assertNotNull("failed: " + failed, icon);
        // Exactly one request to the s2s endpoint shows that the fallback was asked once.
        assertEquals(1, server.requestsTo("http://203.0.113.10:8081/yd3/mview/v/3").size());
    }

    /**
     * Builds the interstitial without requesting it, so callers choose when requestInterstitial
     * runs. Every interstitial built here writes to the same displayed and failed fields.
     */
    private YdInterstitial interstitial(String key) {
        return new YdInterstitial.Builder(activity).setKey(key)
                .setInterstitialListener(new AdViewInterstitialListener() {
                    @Override
                    public void onAdDisplay() {
                        displayed = true;
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        failed = error;
                    }
                }).build();
    }

    @Test
    public void gdtInterstitialIsShown() throws Exception {
        requestInterstitial("interstitial_gdt");

        assertTrue("failed: " + failed, displayed);
        // Robolectric's getLatestDialog returns the most recently created dialog, here the
        // interstitial's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    /** The GDT interstitial adapter whose request times out before the network answers. */
    public static class LateGdt extends GdtInterstitialAdapter {
        @Override
        public void handle() {
            super.handle();
            requestTimeout();
        }
    }

    /** The s2s interstitial adapter whose request times out before the server answers. */
    public static class LateS2s extends InterstitialAdapter {
        @Override
        public void handle() {
            super.handle();
            requestTimeout();
        }
    }

    @Test
    public void aGdtInterstitialAnsweringAfterTheTimeoutShowsNoAd() throws Exception {
        // 广点通_2 is the key YdConfigTest expects for GdtInterstitialAdapter, so GDT interstitial
        // requests made afterwards use LateGdt.
        AdViewAdRegistry.getInstance().registerClass("广点通_2", LateGdt.class);
        afterTheTimeoutNothingShows("interstitial_gdt");
        // no GDT ad after the timeout: the s2s fallback must not show one either
        afterTheTimeoutNothingShows("interstitial_gdt_none");
    }

    @Test
    public void anS2sInterstitialAnsweringAfterTheTimeoutIsNotShown() throws Exception {
        // s2s_2 is InterstitialAdapter's key, so the s2s interstitial request runs through
        // LateS2s.
        AdViewAdRegistry.getInstance().registerClass("s2s_2", LateS2s.class);
        afterTheTimeoutNothingShows("interstitial_s2s");
    }

    private void afterTheTimeoutNothingShows(String key) throws Exception {
        // failed is cleared so that the second call in the GDT test checks its own error rather
        // than the first request's.
        failed = null;
        requestInterstitial(key);

        assertFalse(key, displayed);
        // 7423 is the timeout error code every timeout case in these tests expects.
        assertEquals(key, 7423, failed.getCode());
        // No dialog at all means neither the late network answer nor a fallback opened one.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private void requestInterstitial(String key) throws Exception {
        interstitial(key).requestInterstitial();
        // Returns as soon as the ad displays or fails. Which outcome happened is left to the
        // caller to assert.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return displayed || failed != null;
            }
        });
    }

    @Test
    public void aTimedOutInterstitialShowsNoLateAdAndAnIconWithoutListenerIsQuiet() throws Exception {
        // Both slow requests share one timeout window. The interstitial must report the timeout,
        // and the icon, built without a listener, must get through its own timeout without
        // throwing.
        interstitial("slow_inhouse").requestInterstitial();
        new YdIcon.Builder(activity).setKey("slow_inhouse").build().requestIcon();
        timeOutThenLetLateAnswersIn();

        assertEquals(7423, failed.getCode());
        assertFalse(displayed);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
