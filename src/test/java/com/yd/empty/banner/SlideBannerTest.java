/*
 * Robolectric tests for YdSlideBanner and YdSlideImage. Each test builds one with key
 * native_inhouse, four ads and a 640×200 size into a fresh FrameLayout. It passes a YdImageLoader
 * that records each URL and ImageView without loading anything, waits for the ViewPager's adapter,
 * and advances the looper three seconds to see the pager move. It then clicks a recorded picture
 * and checks the YdH5Activity landing intent.
 */
package com.yd.empty.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yd.common.h5.YdH5Activity;
import com.yd.ydsdk.AdTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideBannerTest extends AdTestSupport {
    private static final String IMG = "http://img.adsdk.example/native_inhouse-";
    /**
     * Holds the URLs in the order the banner asks for them; the asserts compare exact order.
     */
    private final List<String> loaded = new ArrayList<>();
    /**
     * Holds the ImageViews in the same order as loaded, so a picture can be clicked by its load
     * index.
     */
    private final List<ImageView> pictures = new ArrayList<>();
    private final YdImageLoader imageLoader = new YdImageLoader() {
        @Override
        public void load(ImageView imageView, String url) {
            loaded.add(url);
            pictures.add(imageView);
        }
    };
    private FrameLayout container;

    @Before
    public void showContainer() {
        // Each test gets a new container as the activity's content, so views from one banner never
        // mix with another's.
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @Test
    public void slideBannerPagesThroughTheNativeAdsAndOpensTheClickedOne() throws Exception {
        new YdSlideBanner.Builder(activity).setKey("native_inhouse").setContainer(container).setAdCount(4)
                .setWidth(640).setHeight(200).build().requestSlideBanner(imageLoader);
        final ViewPager pages = find(container, ViewPager.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null && pages.getChildCount() > 0;
            }
        });
        assertEquals(4, pages.getAdapter().getCount());
        // At first only pages 0 and 1 have their pictures requested, not all four.
        assertEquals(Arrays.asList(IMG + "0.png", IMG + "1.png"), loaded);

        // Advancing the looper three seconds moves the pager one page and requests picture 2.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(IMG + "2.png", loaded.get(2));

        // the first page: its picture sits in the row that takes the clicks
        ((View) pictures.get(0).getParent().getParent()).performClick();
        assertLanding(0);
    }

    @Test
    public void slideImageLoopsThroughTheAdPicturesAndOpensTheClickedOne() throws Exception {
        new YdSlideImage.Builder(activity).setKey("native_inhouse").setContainer(container).setAdCount(4)
                .setWidth(640).setHeight(200).build().requestSlideBanner(imageLoader);
        final ViewPager pages = find(container, ViewPager.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        // the last picture, the four, then the first again
        assertEquals(Arrays.asList(IMG + "3.png", IMG + "0.png", IMG + "1.png", IMG + "2.png", IMG + "3.png", IMG + "0.png"), loaded);
        // The pager starts at item 1, because item 0 holds a copy of the last picture for the
        // loop.
        assertEquals(1, pages.getCurrentItem());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, pages.getCurrentItem());

        // the second picture shown is the first ad's
        pictures.get(1).performClick();
        assertLanding(0);
    }

    private void assertLanding(int ad) {
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(YdH5Activity.class.getName(), landing.getComponent().getClassName());
        // The landing URL ends with the ad index, for example native_inhouse-0 for the first ad.
        assertEquals("http://land.adsdk.example/native_inhouse-" + ad, landing.getStringExtra("url"));
    }
}
