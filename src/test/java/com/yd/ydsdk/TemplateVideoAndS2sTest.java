/*
 * Covers template and reward video requests built through the SDK builders, plus the s2s
 * BannerView and IconView widgets used directly. Template listeners keep the views and record
 * received, click and failed labels in events. The s2s helper records its place id on success, so
 * a test can wait for a given number of answers and then inspect each view's layout. Timeout
 * checks run slow keys through timeOutThenLetLateAnswersIn, and the requests built without
 * listeners pass as long as nothing throws.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.server.widget.BannerView;
import com.server.widget.IconView;
import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.base.interfaces.AdViewVideoListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.PrefsUtil;
import com.yd.ydsdk.manager.YdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TemplateVideoAndS2sTest extends AdTestSupport {
    private List<View> templates;

    /**
     * Every template asks for two ads, and all templates built here share the templates field and
     * the events list.
     */
    private YdTemplate template(String key) {
        return new YdTemplate.Builder(activity).setKey(key).setAdCount(2)
                .setTemplateListener(new AdViewTemplateListener() {
                    @Override
                    public void onReceived(List<View> views) {
                        templates = views;
                        events.add("received");
                    }

                    @Override
                    public void onAdClick(int position) {
                        events.add("click " + position);
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        events.add("failed " + error.getCode());
                    }
                }).build();
    }

    @Test
    public void gdtTemplateAdsAreRenderedIntoViews() throws Exception {
        template("template_gdt").requestAD();
        waitFor(has("received"));

        // Two views come back for two requested ads, with a single received event.
        assertEquals("[received]", events.toString());
        assertEquals(2, templates.size());
    }

    @Test
    public void aTemplateNetworkWithoutAdsFailsOverToTheNextAtOnce() throws Exception {
        template("template_gdt_backup").requestAD();
        waitFor(has("received"));

        // The first network has no ads, yet the run ends in received with no failed label
        // recorded.
        assertEquals("[received]", events.toString());
    }

    @Test
    public void aLaterTemplateLoadTimesOutOnceAndTimeoutsWithoutListenerAreQuiet() throws Exception {
        template("template_gdt").requestAD();
        waitFor(has("received"));
        template("slow_template").requestAD();
        timeOutThenLetLateAnswersIn();
        // The slow template adds exactly one failed 7423 after the earlier received, and the
        // earlier success does not time out again.
        assertEquals("[received, failed 7423]", events.toString());

        // These requests are built without listeners, so their timeouts must pass without
        // throwing.
        new YdTemplate.Builder(activity).setKey("slow_template").build().requestAD();
        new YdVideo.Builder(activity).setKey("slow_inhouse").build().requestRewardVideo();
        timeOutThenLetLateAnswersIn();
    }

    @Test
    public void ttRewardVideoIsPreparedShownAndRewarded() throws Exception {
        PrefsUtil.getInstance().put("tt_app_id", "tt-app");
        YdConfig.getInstance().init(activity.getApplication());
        YdVideo video = new YdVideo.Builder(activity).setKey("video_tt").setMaxTimeoutSeconds(5)
                .setVideoListener(new AdViewVideoListener() {
                    @Override
                    public void onVideoPrepared() {
                        events.add("prepared");
                    }

                    @Override
                    public void onAdShow() {
                        events.add("show");
                    }

                    @Override
                    public void onAdClose() {
                        events.add("close");
                    }

                    @Override
                    public void onAdClick() {
                        events.add("click");
                    }

                    @Override
                    public void onVideoReward() {
                        events.add("reward");
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        events.add("failed " + error);
                    }
                }).build();
        // isReady is false before the request and turns true only once onVideoPrepared has been
        // seen.
        assertFalse(video.isReady());
        video.requestRewardVideo();
        waitFor(has("prepared"));
        assertTrue(video.isReady());

        // show drives the rest of the lifecycle, expected in the order show, reward, close.
        video.show();
        waitFor(has("close"));
        assertEquals("[prepared, show, reward, close]", events.toString());
    }

    @Test
    public void s2sBannerViewLoadsItsAdFromTheS2sServer() throws Exception {
        final View[] received = new View[1];
        BannerView banner = new BannerView(activity, "banner_s2s", "uid-1", new OnYqAdListener() {
            @Override
            public void onAdViewReceived(View view) {
                received[0] = view;
            }

            @Override
            public void onAdClick(String url) {
            }

            @Override
            public void onAdFailed(YdError error) {
                events.add("failed " + error);
            }

            @Override
            public void onNativeAdReceived(List<AdInfoPoJo> list) {
            }
        });
        banner.loadAd(640, 100);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any event here is a failure, so the wait ends either way and the assertion
                // message below shows it.
                return received[0] != null || !events.isEmpty();
            }
        });

        assertNotNull(events.toString(), received[0]);
        assertTrue(((ViewGroup) received[0]).getChildAt(0) != null);
    }

    /** Records the s2s answer's view under its place id, or its failure. */
    private OnYqAdListener s2s(final String place, final View[] received) {
        // Failures are labelled with the place id, so two concurrent requests can be told apart.
        return new OnYqAdListener() {
            @Override
            public void onAdViewReceived(View view) {
                received[0] = view;
                events.add(place);
            }

            @Override
            public void onAdClick(String url) {
            }

            @Override
            public void onAdFailed(YdError error) {
                events.add("failed " + place);
            }

            @Override
            public void onNativeAdReceived(List<AdInfoPoJo> list) {
            }
        };
    }

    @Test
    public void twoS2sRequestsInFlightEachShowTheirOwnSlot() throws Exception {
        View[] banner = new View[1];
        View[] icon = new View[1];
        // Both requests start before either answers, so they are in flight together.
        new BannerView(activity, "banner_s2s", "uid-1", s2s("banner", banner)).loadAd(640, 100);
        new IconView(activity, "icon_s2s", "uid-1", s2s("icon", icon)).loadAd(128, 128);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two events means both requests answered, whether by success or by failure.
                return events.size() == 2;
            }
        });

        // The banner fills the screen width and keeps the 640 by 100 ratio in integer math, e.g. a
        // 720-wide screen gives 72000 / 640 = 112. The icon keeps its requested 128.
        int width = DeviceInfo.getScreenWidth();
        assertEquals(width, ((ViewGroup) banner[0]).getChildAt(0).getLayoutParams().width);
        assertEquals(width * 100 / 640, ((ViewGroup) banner[0]).getChildAt(0).getLayoutParams().height);
        assertEquals(128, ((ViewGroup) icon[0]).getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void anS2sAnswerWithoutAdsFails() throws Exception {
        new BannerView(activity, "banner_s2s_none", "uid-1", s2s("banner", new View[1])).loadAd(640, 100);
        // An answer with no ads ends in the failed banner label.
        waitFor(has("failed banner"));
    }
}
