package com.yd.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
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
import com.yd.empty.R;
import com.yd.ydsdk.AdTestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.NewsStandIn;
import standin.StandInServer;

/** The news stand-in beside the ad stand-in, and a host screen doing what an app does for the feed. */
public abstract class EmTestSupport extends AdTestSupport {
    /**
     * Every feed request URL starts with this prefix; requests() matches on it.
     */
    protected static final String FEED = "http://content.newsfeed.example/social/";
    protected NewsStandIn news;
    /**
     * Filled by imageLoader, so a test can tell whether a list used the host's loader or fetched
     * its pictures itself.
     */
    protected final List<String> loadedImages = new ArrayList<>();
    /** The host's image loader: notes the url and shows a plain colour. */
    protected final EmImageLoader imageLoader = new EmImageLoader() {
        @Override
        public void load(ImageView img, String url) {
            loadedImages.add(url);
            // A fixed image makes a bound picture non-null, which the no-earlier-picture checks
            // rely on.
            img.setImageResource(com.yd.empty.R.mipmap.em_img_default);
        }
    };

    /** A host screen: a header above the feed's container, both in an EmNestedScrollView. */
    public static class HostActivity extends AppCompatActivity {
        EmNestedScrollView scrollView;
        FrameLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate, because AppCompat needs a
            // Theme.AppCompat theme when the activity is created.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            scrollView = new EmNestedScrollView(this, null);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            // The header is 200 px high, matching the 200 scrollY the up delegate reaches when
            // pinned at the tabs.
            column.addView(new View(this), new LinearLayout.LayoutParams(-1, 200));
            container = new FrameLayout(this);
            column.addView(container);
            scrollView.addView(column);
            setContentView(scrollView);
        }
    }

    @Before
    public void startNews() throws Exception {
        // server comes from AdTestSupport; reports recorded before a reinstall are not in a newly
        // installed news.
        news = NewsStandIn.install(server);
    }

    @After
    public void stopNews() throws Exception {
        news.stop();
    }

    protected static HostActivity host() {
        // setup runs create, start and resume, so the container is attached and laid out.
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Starts the activity the given one asked for last. */
    protected static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    protected static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes at count or more rows, and fails instead of throwing when the list or its
                // adapter does not exist yet.
                return list != null && list.getAdapter() != null && data(list).size() >= count;
            }
        };
    }

    /** Holds once the tabs came: the news categories and the video tab. */
    protected static Callable<Boolean> threeTabs(final TabLayout tabs) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        };
    }

    /** Picks the video tab and leaves the screen while its tags are on their way, then lets them come. */
    protected void leaveBeforeTheVideoTags(TabLayout tabs, ActivityController<?> controller, String location) throws Exception {
        tabs.getTabAt(2).select();
        controller.pause().stop().destroy();
        waitForRequest(FEED + "getVideoCat?mLocationId=" + location);
        // Gives the tag answer time to come back after the activity is destroyed; idling the
        // looper then runs its callback, and the test passes only if nothing throws.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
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
            // The part is matched against the whole URL, so it must list the parameters in the
            // order they are sent.
            if (request.url().contains(queryPart)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The next page fails while the feed server is down; once it is back, the footer asks again. */
    protected void pageFailsThenLoads(RecyclerView list, int count) throws Exception {
        news.stop();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Runs the scroll animation, so the footer actually shows and asks while the server is
        // down.
        frames(list);
        // The failed answer comes back off the main thread; the sleep and idle let the footer take
        // its error state.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        news = NewsStandIn.install(server);
        more(list, count);
    }

    /** The list's end, its footer showing twice before the next page answers, until the list holds the rows. */
    protected static void more(RecyclerView list, int count) throws Exception {
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Rebinding the footer, even though it is already on screen, is what makes it ask
            // again.
            list.getAdapter().notifyItemChanged(list.getAdapter().getItemCount() - 1);
            // Measuring and laying out at the current size rebinds now instead of on a later
            // frame.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        waitFor(rows(list, count));
    }

    /** The feed host answers everything with an error object, where categories are a list. */
    protected void answerNoList() {
        server.route(NewsStandIn.FEED_HOST, new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                // Code 500 with no data list: categories, tags and pages all fail to parse a list.
                return StandInServer.Response.json("{\"code\":500}");
            }
        });
    }

    /** Half a second of display frames, which is what moves a view's scroll animation on. */
    protected static void frames(View view) {
        // 30 frames of 16 ms is 480 ms, with one computeScroll per frame, as the display would do.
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

    /** The first shown list under root or, for videos, the list beside the video page's tag strip. */
    protected static RecyclerView list(View root, boolean videos) {
        if (!videos) {
            return find(root, RecyclerView.class);
        }
        EmFlowLayout tags = find(root, EmFlowLayout.class);
        return tags == null ? null : find((View) tags.getParent(), RecyclerView.class);
    }

    /** Holds once that list has laid out its first row. */
    protected static Callable<Boolean> firstRowShown(final View root, final boolean videos) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = list(root, videos);
                // A view holder at position 0 exists only once the row is laid out.
                return list != null && list.findViewHolderForAdapterPosition(0) != null;
            }
        };
    }

    /**
     * Scrolls a news list on to page 2's last rows, n15 (three pictures' style with one picture)
     * and n14 (no picture), which take rows bound before: neither shows an earlier picture.
     */
    protected static void assertNoEarlierPictures(RecyclerView news) throws Exception {
        scrollTo(news, 6);
        waitFor(rows(news, 12));
        View onePicture = scrollTo(news, 11).findViewHolderForAdapterPosition(10).itemView;
        View noPicture = news.findViewHolderForAdapterPosition(11).itemView;
        // Lets pictures asked for by the recycled rows land before their images are checked.
        settle();
        assertNull(((ImageView) noPicture.findViewById(R.id.iv_pic)).getDrawable());
        for (int id : new int[]{R.id.iv_pic1, R.id.iv_pic2, R.id.iv_pic3}) {
            assertEquals(View.GONE, onePicture.findViewById(id).getVisibility());
        }
    }

    /**
     * Scrolls a video list down to v9 (no cover), up and down again at once, so v9's row was just
     * bound to another video whose cover is still on its way: v9 shows no cover.
     */
    protected static void assertNoEarlierCover(RecyclerView videos) throws Exception {
        settle();
        // Down to row 5, then straight back to the top, without settling in between.
        scrollTo(scrollTo(videos, 5), 0);
        View noCover = scrollTo(videos, 5).findViewHolderForAdapterPosition(5).itemView;
        settle();
        assertNull(((ImageView) noCover.findViewById(R.id.tv_pic)).getDrawable());
    }

    /** Scrolls the list a little at a time, as a finger does, until the row at the position is laid out. */
    protected static RecyclerView scrollTo(RecyclerView list, int position) {
        // Stops after 100 steps of 40 px (4000 px); position 0 scrolls up.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            list.scrollBy(0, position > 0 ? 40 : -40);
        }
        return list;
    }

    /** Lets the pictures asked for so far arrive. */
    protected static void settle() throws Exception {
        // Fifty steps of 10 ms on both clocks, half a second, because pictures arrive on other
        // threads and are then posted to the main looper.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** A finger drag on the view from one height to another. */
    protected static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up at 0, 50 and 100 ms along a fixed x of 50; the move halfway is needed
        // for the view to see a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
