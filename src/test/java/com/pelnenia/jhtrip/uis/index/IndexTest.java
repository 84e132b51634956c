/*
 * Tests the home page (IndexFragment) inside MainActivity. showHome builds the activity and keeps
 * the fragment's root view; the tests then wait for adapters filled from the server's replies and
 * tap grid items, reading each started intent from main's shadow. Every tap's target is checked by
 * class and, for web pages, by its "url" extra against JhUrl. The tests cover logged-in and
 * logged-out grid behaviour, feed pictures loading, and a queued notices timer tick when the page
 * stops.
 */
package com.pelnenia.jhtrip.uis.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelnenia.jhtrip.AppTestSupport;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.globals.JhUrl;
import com.pelnenia.jhtrip.models.api.bean.Notice;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.personal.infos.ApplyQcodeActivity;
import com.pelnenia.jhtrip.uis.personal.wallet.TransactionsActivity;
import com.pelnenia.jhtrip.uis.recharge.YKRechargeActivity;
import com.pelnenia.jhtrip.uis.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.JhApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class IndexTest extends AppTestSupport {
    /**
     * The API requests go over plain HTTP, while the detail pages a tap opens use the HTTPS base
     * below.
     */
    private static final String API = "http://" + JhApiStandIn.HOST + "/jhgj/";
    private static final String PAGES = "https://" + JhApiStandIn.HOST + "/jhgj/";
    /**
     * Set by showHome and read by the helpers; page stays null if no IndexFragment is attached.
     */
    private MainActivity main;
    private View page;

    @Test
    public void theHomePageShowsItsPartsAndOpensWhatAUserTaps() throws Exception {
        logIn(PHONE, PASSWORD);
        showHome();
        final AdapterView<?> notices = page.findViewById(R.id.lv_notices), news = page.findViewById(R.id.lv_news);
        final ViewPager carousel = pager(page.findViewById(R.id.convenient_banner));
        final ViewPager ads = pager(page.findViewById(R.id.container_ads));
        final TabLayout tabs = page.findViewById(R.id.tabLayout);
        // Each part loads asynchronously, so one condition waits until every count matches the
        // server's data; the feed only needs at least 6 rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notices.getCount() == 3 && news.getCount() == 2 && carousel.getAdapter() != null && ads.getAdapter() != null
                        && tabs.getTabCount() == 3 && feedRows() >= 6;
            }
        });
        assertEquals("节假日公交运营时间调整", ((Notice) notices.getItemAtPosition(0)).getTitle());
        assertEquals(2, carousel.getAdapter().getCount());
        assertEquals(2, ads.getAdapter().getCount());
        assertEquals("推荐", tabs.getTabAt(0).getText());
        waitForRequest("http://img.adsdk.example/lyx_android_native_sy-0.png");
        // the notices are asked again 10 s after the page showed
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestsTo(API + "notice/getNewNoticeList").size() >= 2;
            }
        });

        // a notice row and a news row open their detail pages
        click(notices, 1);
        // The detail URL ends with the tapped notice's own thisId; if row 1 has thisId 12, the
        // expected value is PAGES + "notice/toDetail?id=12".
        assertEquals(PAGES + "notice/toDetail?id=" + ((Notice) notices.getItemAtPosition(1)).getThisId(), url(waitForStarted(WebActivity.class)));
        click(news, 0);
        assertEquals(PAGES + "notice/toDetail?id=" + ((Notice) news.getItemAtPosition(0)).getThisId(), url(waitForStarted(WebActivity.class)));

        AdapterView<?> grid = page.findViewById(R.id.gv_indexs);
        // Of the seven items, item 0 switches the main pager and items 1 to 6 each start an
        // activity.
        assertEquals(7, grid.getCount());
        click(grid, 1);
        // The expected URL is built from the logged-in user's number and phone, with the phone
        // passed twice.
        assertEquals(JhUrl.getCustomizeBusUrl("119.270368", "32.910389", "10001", PHONE, PHONE), url(waitForStarted(WebActivity.class)));
        click(grid, 2);
        assertEquals(JhUrl.getRoutePlanningUrl(), url(waitForStarted(WebActivity.class)));
        click(grid, 3);
        assertEquals(JhUrl.getServiceCenterUrl(), url(waitForStarted(WebActivity.class)));
        click(grid, 4);
        waitForStarted(TransactionsActivity.class);
        click(grid, 5);
        assertEquals(JhUrl.getNoticeUrl(), url(waitForStarted(WebActivity.class)));
        click(grid, 6);
        waitForStarted(YKRechargeActivity.class);
        // Item 0 starts no activity; a 10 ms idle lets the pager switch run before the current
        // page is checked.
        click(grid, 0);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void theFeedRowsShowTheirPicturesFromTheFeedServer() throws Exception {
        showHome();
        waitForRequest("http://content.newsfeed.example/img/");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView feed = find(page.findViewById(R.id.container_news), RecyclerView.class);
                return feed != null && shownPictures(feed) > 0;
            }
        });
    }

    /**
     * Counts ImageViews that have a drawable, recursing through ViewGroups; for a view that is
     * neither, the loop condition is false at once and it counts 0.
     */
    private static int shownPictures(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() == null ? 0 : 1;
        }
        int shown = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown += shownPictures(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }

    @Test
    public void theGridAsksToLogInAndToOpenAQrAccountFirst() throws Exception {
        showHome();
        AdapterView<?> grid = page.findViewById(R.id.gv_indexs);
        // While logged out, each of these items opens the log-in screen instead of its target.
        for (int item : new int[]{1, 2, 4, 6}) {
            click(grid, item);
            waitForStarted(LoginActivity.class);
        }
        // After log-in with this second account, items 1 and 6 open the account application
        // screen, together with a toast.
        logIn("13900000000", PASSWORD);
        for (int item : new int[]{1, 6}) {
            click(grid, item);
            waitForStarted(ApplyQcodeActivity.class);
            waitFor(toasted("请先开通二维码账户"));
        }
    }

    @Test
    public void aNoticesTickQueuedAsTheHomePageStopsIsDropped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IndexFragment) {
                // Fires the fragment's notices timer task so its work is queued on the main
                // looper.
                fireTimer(fragment, "mTimerTask");
            }
        }
        // The activity stops before the looper runs the queued tick; the test passes as long as
        // that idle completes without an exception.
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
    }

    private void showHome() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If several IndexFragments were attached, the last one found would be kept.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IndexFragment) {
                page = fragment.getView();
            }
        }
    }

    private int feedRows() {
        RecyclerView feed = find(page.findViewById(R.id.container_news), RecyclerView.class);
        // Stays 0 until both the RecyclerView and its adapter exist, so the wait condition can
        // poll it safely.
        return feed == null || feed.getAdapter() == null ? 0 : feed.getAdapter().getItemCount();
    }

    private static void click(AdapterView<?> list, int position) {
        // The child at the same index is passed as the clicked view, which matches the position
        // only while rows are laid out from row 0.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private Intent waitForStarted(Class<?> type) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent back out.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the queue, so successive calls
                // take started activities in order and the class check fails if an unexpected one
                // came first.
                started[0] = shadowOf(main).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static String url(Intent intent) {
        return intent.getStringExtra("url");
    }

    private static ViewPager pager(View root) {
        return find(root, ViewPager.class);
    }
}
