/*
 * Drives the splash (YdSpread) and full-screen (YdScreen) ad flows inside a Robolectric activity,
 * then checks what each listener reports and what is left in the container. Every listener
 * callback appends a short label to the inherited events list, so each test asserts on the order
 * of those labels. The timeout tests call timeOutThenLetLateAnswersIn from AdTestSupport to let
 * answers arrive after the request's deadline. They also swap an adapter class in AdViewAdRegistry
 * before the request, so the network adapter itself times out.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.config.exception.YdError;
import com.yd.config.store.PrefsUtil;
import com.yd.gdt.GdtSpreadAdapter;
import com.yd.ydsdk.manager.YdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest extends AdTestSupport {
    @Test
    public void ttSpreadOnALaterStartShowsInTheContainerAndCloses() throws Exception {
        PrefsUtil.getInstance().put("tt_app_id", "tt-app");
        YdConfig.getInstance().init(activity.getApplication());
        RelativeLayout container = new RelativeLayout(activity);
        // The container becomes the content view so that it is attached to a window before the
        // spread renders into it.
        activity.setContentView(container);

        new YdSpread.Builder(activity).setKey("spread_tt").setContainer(container)
                .setSpreadListener(spreadListener()).build().requestSpread();
        // The list is checked between the two waits to show that display arrived on its own,
        // before any close.
        waitFor(has("display"));
        assertEquals("[display]", events.toString());
        waitFor(has("close"));
        assertEquals("[display, close]", events.toString());
        assertEquals(2, container.getChildCount());
    }

    /** The GDT splash adapter whose request times out before the network answers. */
    public static class LateGdtSpread extends GdtSpreadAdapter {
        @Override
        public void handle() {
            // requestTimeout is called only after super.handle() has started the real request, so
            // the timeout fires while the network answer is still outstanding.
            super.handle();
            requestTimeout();
        }
    }

    @Test
    public void aGdtSpreadWithoutAdAfterTheTimeoutAsksForNoBackup() throws Exception {
        // YdConfigTest expects GdtSpreadAdapter under 广点通_7, so replacing that entry makes this
        // spread request run through LateGdtSpread.
        AdViewAdRegistry.getInstance().registerClass("广点通_7", LateGdtSpread.class);
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        new YdSpread.Builder(activity).setKey("spread_gdt_none").setContainer(container)
                .setSpreadListener(spreadListener()).build().requestSpread();
        // The test waits for the error log endpoint to be called before it lets late answers in.
        waitForRequest("http://203.0.113.1:8082/log/newErrorLog/v3?");
        timeOutThenLetLateAnswersIn();

        // No request reaches the s2s endpoint, so the spread asked for no backup after the GDT
        // timeout.
        assertEquals(0, server.requestsTo("http://203.0.113.10:8081/yd3/mview/v/3").size());
    }

    @Test
    public void screenAdTicksAndIsSkipped() throws Exception {
        // The skip view sits beside the container inside one parent. The looper is idled so the
        // views are attached before the request starts.
        FrameLayout screen = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        screen.addView(container);
        TextView skip = new TextView(activity);
        skip.setText("skip");
        screen.addView(skip, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();

        // A five-second limit makes the countdown start at tick 5. Waiting for tick 4 proves at
        // least one tick passed before the skip click.
        new YdScreen.Builder(activity).setKey("screen_inhouse").setContainer(container).setSkipView(skip)
                .setLimitSeconds(5).setScreenListener(screenListener()).build().requestScreen();
        waitFor(has("tick 4"));
        skip.performClick();

        // Only the first two events and the last one are pinned, because the number of ticks seen
        // before the click depends on timing.
        assertEquals("display", events.get(0));
        assertEquals("tick 5", events.get(1));
        assertEquals("skipped", events.get(events.size() - 1));
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void aScreenAdWhoseConfigComesAfterTheTimeoutIsNotShown() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new YdScreen.Builder(activity).setKey("slow_inhouse").setContainer(container)
                .setScreenListener(screenListener()).build().requestScreen();
        timeOutThenLetLateAnswersIn();

        // The timeout failure, code 7423, is the only event and the container stays empty, so the
        // late config never rendered an ad.
        assertEquals("[failed YdError{code=7423, msg='拉取广告时间超时'}]", events.toString());
        assertEquals(0, container.getChildCount());
    }

    /**
     * Each callback adds one label, so a whole run compares as a single string such as [display,
     * close].
     */
    private AdViewSpreadListener spreadListener() {
        return new AdViewSpreadListener() {
            @Override
            public void onAdDisplay() {
                events.add("display");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdClick(String url) {
                events.add("click");
            }

            @Override
            public void onAdFailed(YdError error) {
                events.add("failed " + error);
            }
        };
    }

    /**
     * Ticks are recorded with their seconds, e.g. tick 5 and then tick 4 for a five-second limit.
     */
    private AdViewScreenListener screenListener() {
        return new AdViewScreenListener() {
            @Override
            public void onAdDisplay() {
                events.add("display");
            }

            @Override
            public void onAdTick(int seconds) {
                events.add("tick " + seconds);
            }

            @Override
            public void onAdSkipped() {
                events.add("skipped");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdFailed(YdError error) {
                events.add("failed " + error);
            }
        };
    }
}
