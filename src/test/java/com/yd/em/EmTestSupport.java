package com.yd.em;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yd.em.widget.EmFlowLayout;
import com.yd.em.widget.EmNestedScrollView;
import com.yd.em.widget.easy.adapter.MyEasyRecyclerArrayAdapter;
import com.yd.ydsdk.AdTestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.NewsStandIn;
import standin.StandInServer;

/** The news stand-in beside the ad stand-in, and a host screen doing what an app does for the feed. */
public abstract class EmTestSupport extends AdTestSupport {
    protected static final String FEED = "http://content.newsfeed.example/social/";
    protected NewsStandIn news;
    protected final List<String> loadedImages = new ArrayList<>();
    /** The host's image loader: notes the url and shows a plain colour. */
    protected final EmImageLoader imageLoader = new EmImageLoader() {
        @Override
        public void load(ImageView img, String url) {
            loadedImages.add(url);
            img.setImageResource(com.yd.empty.R.mipmap.em_img_default);
        }
    };

    /** A host screen: a header above the feed's container, both in an EmNestedScrollView. */
    public static class HostActivity extends AppCompatActivity {
        EmNestedScrollView scrollView;
        FrameLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            scrollView = new EmNestedScrollView(this, null);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(new View(this), new LinearLayout.LayoutParams(-1, 200));
            container = new FrameLayout(this);
            column.addView(container);
            scrollView.addView(column);
            setContentView(scrollView);
        }
    }

    @Before
    public void startNews() throws Exception {
        news = NewsStandIn.install(server);
    }

    @After
    public void stopNews() throws Exception {
        news.stop();
    }

    protected static HostActivity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Starts the activity the given one asked for last. */
    protected static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    protected static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && data(list).size() >= count;
            }
        };
    }

    /** The video list beside the tags: only the video page shows its tag strip. */
    protected static RecyclerView videos(EmFlowLayout tags) {
        return find((View) tags.getParent(), RecyclerView.class);
    }

    protected static List<?> data(RecyclerView list) {
        return ((MyEasyRecyclerArrayAdapter<?>) list.getAdapter()).getAllData();
    }

    /** The requests that reached the stand-in with the URL prefix and the query part. */
    protected List<StandInServer.Request> requests(String urlPrefix, String queryPart) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request request : server.requestsTo(urlPrefix)) {
            if (request.url().contains(queryPart)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Half a second of display frames, which is what moves a view's scroll animation on. */
    protected static void frames(View view) {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
    }

    /** Whether an event report with the query part has reached the news stand-in. */
    protected boolean reported(String queryPart) {
        for (StandInServer.Request event : news.events()) {
            if (event.query.contains(queryPart)) {
                return true;
            }
        }
        return false;
    }

    /** A finger drag on the view from one height to another. */
    protected static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
