/*
 * Robolectric tests that drive NestedDelegate, NestedDelegate2 and NestedUpDelegate inside a host
 * activity against the news server. Each test inits a delegate with its own vuid and loc, then
 * waits with waitFor until tabs, rows, ads or server requests appear. It then checks list data,
 * the started intents and the query strings of recorded feed requests. Two pieces of state are
 * shared with listeners: the events list that told listeners append to, and an int[1] counter that
 * the scroll listener bumps and turned polls.
 */
package com.yd.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yd.common.pojo.YdNativePojo;
import com.yd.em.full.EmFullNewsActivity;
import com.yd.em.h5.EmH5Activity;
import com.yd.em.model.Feed;
import com.yd.em.nested.EmNestedRefreshListener;
import com.yd.em.single.EmNestedScrollListener;
import com.yd.em.single.NestedUpDelegate;
import com.yd.em.widget.EmFlowLayout;
import com.yd.empty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.NewsStandIn;

/**
 * Runs under RobolectricTestRunner so the delegates' TabLayout, RecyclerView and started
 * activities work on the JVM main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class NestedDelegatesTest extends EmTestSupport {

    @Test
    public void nestedDelegateShowsTabsNewsMoreAndAdsAndOpensTheFullList() throws Exception {
        HostActivity host = host();
        // NestedDelegate.init takes the activity and the container separately, while
        // NestedDelegate2.init below takes only the container.
        new NestedDelegate().init(host, host.container, "vuid-1", "loc-1", imageLoader);

        final TabLayout tabs = host.container.findViewById(R.id.tabLayout);
        // The tabs come from an asynchronous category answer, so their titles are read only after
        // three tabs exist; index 2 is the tab the video tests select.
        waitFor(threeTabs(tabs));
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("视频", tabs.getTabAt(2).getText());

        final RecyclerView list = find(host.container, RecyclerView.class);
        // The first page gives six rows, and row 0 carries id 1001-n1, so the first tab's category
        // is 1001.
        waitFor(rows(list, 6));
        assertEquals("1001-n1", ((Feed) data(list).get(0)).id);
        // the "sdkads" row asks YdNative for its place and shows the ad
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 3 is checked inside the callable because it only becomes a YdNativePojo once
                // the ad answer comes back.
                return data(list).get(3) instanceof YdNativePojo;
            }
        });
        assertEquals("Ride more, pay less", ((YdNativePojo) data(list).get(3)).title);
        // A non-empty loadedImages shows that the news pictures went through the imageLoader
        // handed to init.
        assertFalse(loadedImages.isEmpty());

        pageFailsThenLoads(list, 12);
        // Page 2 is asked exactly once, with the first page's cursor 1001-n5 and isFirst=2. No
        // page 3 request may reuse that same cursor.
        assertEquals(1, requests(FEED + "getYdFeed", "catId=1001&pageIndex=2&startKey=1001-n5&isFirst=2").size());
        assertEquals(0, requests(FEED + "getYdFeed", "catId=1001&pageIndex=3&startKey=1001-n5&").size());
        // the last page, saying there is no next one, is shown too
        more(list, 16);

        // The "more" row starts EmFullNewsActivity; getNextStartedActivity returns the intent
        // Robolectric recorded for that start.
        host.container.findViewById(R.id.rl_more).performClick();
        assertEquals(EmFullNewsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nestedDelegate2ListsTheFirstCategoryAndOpensAnArticle() throws Exception {
        HostActivity host = host();
        // The host's imageLoader is passed here too, but the condition below expects
        // NestedDelegate2's pictures to be fetched from the server by URL.
        new NestedDelegate2().init(host.container, "vuid-2", "loc-2", imageLoader);

        // Looked up by id rather than with find, because this delegate's list has a known id.
        final RecyclerView list = host.container.findViewById(R.id.recyclerView);
        waitFor(rows(list, 6));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // its own adapter fetches the pictures itself, whatever loader the host gives
                return data(list).get(3) instanceof YdNativePojo && reported("eventType=2&newsId=1001-n1")
                        && !server.requestsTo("http://content.newsfeed.example/img/1001-n1-0.png").isEmpty();
            }
        });

        // Adapter position 1 holds feed 1001-n2. Clicking it opens EmH5Activity with that
        // article's URL in the "url" extra and reports eventType=3 for the same id.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(EmH5Activity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://content.newsfeed.example/article/1001-n2.html", article.getStringExtra("url"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reported("eventType=3&newsId=1001-n2");
            }
        });

        // The same paging checks as in the NestedDelegate test: page 2 asked once with cursor
        // 1001-n5, no page 3 with that cursor, and then the last page.
        pageFailsThenLoads(list, 12);
        assertEquals(1, requests(FEED + "getYdFeed", "catId=1001&pageIndex=2&startKey=1001-n5&isFirst=2").size());
        assertEquals(0, requests(FEED + "getYdFeed", "catId=1001&pageIndex=3&startKey=1001-n5&").size());
        more(list, 16);
    }

    @Test
    public void nestedDelegateVideoTabPagesToItsEndAndStartsAnotherTagAtItsTop() throws Exception {
        final HostActivity host = host();
        new NestedDelegate().init(host, host.container, "vuid-7", "loc-7", imageLoader);
        final TabLayout tabs = host.container.findViewById(R.id.tabLayout);
        waitFor(threeTabs(tabs));
        // Tab 2 is the video tab, whose page shows an EmFlowLayout of tags above a video list.
        tabs.getTabAt(2).select();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                EmFlowLayout tags = find(host.container, EmFlowLayout.class);
                // The flow layout only appears after the video tags load, so it is searched again
                // on every poll rather than held from before.
                return tags != null && tags.getChildCount() == 3 && rows(videos(tags), 6).call();
            }
        });
        EmFlowLayout tags = find(host.container, EmFlowLayout.class);
        // The video list grows from 6 to 9 rows, so its second page adds three.
        pageFailsThenLoads(videos(tags), 9);
        // Video feed queries carry no isFirst in this match. Page 2 goes out once with cursor
        // 2001-v9.
        assertEquals(1, requests(FEED + "getYdVideoFeed", "catId=2001&pageIndex=2&startKey=2001-v9&").size());
        // Matching on "pageIndex=3" alone means no third video page is asked at all, whatever the
        // cursor.
        assertEquals(0, requests(FEED + "getYdVideoFeed", "pageIndex=3").size());

        // another tag starts at its own top, not at the cursor of the tag before; a tag tapped
        // before the one before answers shows its own rows only
        tags.getChildAt(1).performClick();
        tags.getChildAt(2).performClick();
        final RecyclerView list = videos(tags);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each tag is asked for pageIndex=1 with an empty startKey, not with the previous
                // tag's cursor.
                return requests(FEED + "getYdVideoFeed", "catId=2002&pageIndex=1&startKey=&isFirst=2").size() == 1
                        && requests(FEED + "getYdVideoFeed", "catId=2003&pageIndex=1&startKey=&isFirst=2").size() == 1
                        && rows(list, 6).call();
            }
        });
        // Sleeping and then idling gives tag 2002's answer time to arrive late. The asserts that
        // follow show it did not add or replace rows, so only 2003's six rows remain.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(6, data(list).size());
        assertEquals("2003-v1", ((Feed) data(list).get(0)).id);
    }

    @Test
    public void nestedDelegateVideoTabLeftBeforeItsTagsArrive() throws Exception {
        // The activity is built through an ActivityController so that the controller itself can be
        // passed to leaveBeforeTheVideoTags.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = controller.get();
        new NestedDelegate().init(host, host.container, "vuid-9", "loc-9", imageLoader);
        final TabLayout tabs = host.container.findViewById(R.id.tabLayout);
        waitFor(threeTabs(tabs));
        leaveBeforeTheVideoTags(tabs, controller, "loc-9");
    }

    @Test
    public void delegatesAnswerEveryRefresh() throws Exception {
        // news is stopped before either delegate inits and is installed again at the
        // NewsStandIn.install step. The first refreshes therefore run with no categories loaded.
        news.stop();
        HostActivity host = host(), upHost = host();
        NestedDelegate delegate = new NestedDelegate();
        delegate.init(host, host.container, "vuid-8", "loc-8", imageLoader);
        // The turns array is a throwaway here, since this test counts no turns to the tabs.
        NestedUpDelegate up = upDelegate(upHost, new int[1], "8");
        // with no categories there is no page: the categories are asked again, and that answers
        delegate.refreshData(told("nested down"));
        up.refreshData(told("up down"));
        waitFor(has("nested down failure"));
        waitFor(has("up down failure"));
        news = NewsStandIn.install(server);
        // Once news is back, the retried category request succeeds, and the refresh reports
        // success and builds the three tabs.
        delegate.refreshData(told("nested back"));
        waitFor(has("nested back success"));
        final TabLayout tabs = host.container.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // the video page has nothing to refresh; its tags, answered with no list, fail and show the empty view
        answerNoList();
        tabs.getTabAt(2).select();
        delegate.refreshData(told("video"));
        waitFor(has("video failure"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                EmFlowLayout tags = find(host.container, EmFlowLayout.class);
                // The empty view is looked up in the flow layout's parent, because iv_empty sits
                // beside the tags and not inside them.
                return tags != null && ((View) tags.getParent()).findViewById(R.id.iv_empty).isShown();
            }
        });
        // categories answered with no list fail too
        up.refreshData(told("up no list"));
        waitFor(has("up no list failure"));
    }

    @Test
    public void nestedUpDelegateTurnsToTheTabsRefreshesOnAPullAndGoesBackUp() throws Exception {
        final HostActivity host = host();
        // An int[1] lets the anonymous scroll listener, which can only capture finals, count turns
        // that turned then reads.
        final int[] turns = new int[1];
        upDelegate(host, turns, "3");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                RecyclerView list = find(host.container, RecyclerView.class);
                return list != null && rows(list, 6).call();
            }
        });

        // A drag from y 300 to 100 is an upward swipe. It turns the outer view to the tabs, which
        // leaves scrollY at 200 once frames have run.
        drag(host.scrollView, 300, 100);
        waitFor(turned(turns, 1));
        frames(host.scrollView);
        assertEquals(200, host.scrollView.getScrollY());
        // pinned at the tabs, a pull down (the list handing the outer view an upward scroll) refreshes
        host.scrollView.scrollTo(0, host.scrollView.getScrollY() - 30);
        drag(host.scrollView, 100, 150);
        final View loading = host.container.findViewById(R.id.ll_refresh_loading);
        // The loading bar is visible as soon as the drag returns, before any answer, and goes GONE
        // only after the refresh completes.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        // The refresh asks page 1 with cursor 1001-n5 and isFirst=2, exactly once.
        assertEquals(1, requests(FEED + "getYdFeed", "catId=1001&pageIndex=1&startKey=1001-n5&isFirst=2").size());
        // the next page goes on from the list's end, not from the refreshed top
        RecyclerView list = find(host.container, RecyclerView.class);
        // Scrolling to the last row triggers paging, which must ask pageIndex=2, not page 1 again.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests(FEED + "getYdFeed", "catId=1001&pageIndex=2&startKey=1001-n5&isFirst=2").size() == 1;
            }
        });

        // a long pull goes back up, where an upward swipe turns to the tabs again
        host.scrollView.scrollTo(0, host.scrollView.getScrollY() - 30);
        // A pull of half the view's height counts as a long pull. After the frames settle, scrollY
        // is back at 0.
        drag(host.scrollView, 100, 100 + host.scrollView.getHeight() / 2f);
        frames(host.scrollView);
        assertEquals(0, host.scrollView.getScrollY());
        drag(host.scrollView, 300, 100);
        // The second upward swipe turns to the tabs again, so the counter must reach exactly 2.
        waitFor(turned(turns, 2));
    }

    @Test
    public void nestedUpDelegateStillRefreshesANewsTabAfterAPullOnTheVideoTab() throws Exception {
        final HostActivity host = host();
        final int[] turns = new int[1];
        upDelegate(host, turns, "4");
        final TabLayout tabs = host.container.findViewById(R.id.tabLayout);
        waitFor(threeTabs(tabs));
        drag(host.scrollView, 300, 100);
        waitFor(turned(turns, 1));
        frames(host.scrollView);

        // the video tab (1098) has nothing to refresh: a pull there must let the bar go
        tabs.getTabAt(2).select();
        // The same 30 px back-off and 100 to 150 drag as the refresh pull in the previous test.
        host.scrollView.scrollTo(0, host.scrollView.getScrollY() - 30);
        drag(host.scrollView, 100, 150);
        final View loading = host.container.findViewById(R.id.ll_refresh_loading);
        // On the video tab the refresh request is never made, so the only sign to wait for is the
        // loading bar going GONE.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });

        // and a later pull on a news tab refreshes it
        tabs.getTabAt(1).select();
        host.scrollView.scrollTo(0, host.scrollView.getScrollY() - 30);
        drag(host.scrollView, 100, 150);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tab 1 is category 1002; its refresh is page 1 with isFirst=2, asked exactly
                // once.
                return requests(FEED + "getYdFeed?catId=1002&pageIndex=1&", "isFirst=2").size() == 1;
            }
        });
    }

    @Test
    @Config(qualifiers = "h300dp") // a short screen, so the video page's rows are used again
    public void nestedDelegateListsShowNoEarlierPicture() throws Exception {
        // news with the host's loader, videos fetching their own covers
        HostActivity host = host();
        new NestedDelegate().init(host, host.container, "vuid-5", "loc-5", imageLoader);
        // firstRowShown and list take false for the news list and true for the video list.
        waitFor(firstRowShown(host.container, false));
        assertNoEarlierPictures(list(host.container, false));

        ((TabLayout) host.container.findViewById(R.id.tabLayout)).getTabAt(2).select();
        waitFor(firstRowShown(host.container, true));
        // Video rows are checked with assertNoEarlierCover, since they show a cover rather than
        // news pictures.
        assertNoEarlierCover(list(host.container, true));

        // NestedDelegate2's news, fetching their own pictures
        HostActivity other = host();
        // A second host, so NestedDelegate2's list is checked apart from the first delegate's
        // views.
        new NestedDelegate2().init(other.container, "vuid-6", "loc-6", imageLoader);
        waitFor(firstRowShown(other.container, false));
        assertNoEarlierPictures(list(other.container, false));
    }

    /** A NestedUpDelegate in the host, counting its turns to the tabs. */
    private NestedUpDelegate upDelegate(HostActivity host, final int[] turns, String id) {
        NestedUpDelegate delegate = new NestedUpDelegate();
        // The listener is set before init, and it only bumps turns[0].
        delegate.setScrollListener(new EmNestedScrollListener() {
            @Override
            public void scrollToTab() {
                turns[0]++;
            }
        });
        // The id makes vuid and loc distinct for each caller, for example "3" gives vuid-3 and
        // loc-3.
        delegate.init(host, host.container, "vuid-" + id, "loc-" + id, imageLoader);
        return delegate;
    }

    /** A refresh listener noting its answer in events. */
    private EmNestedRefreshListener told(final String name) {
        // Appends the name plus " success" or " failure" to events, which the tests then wait on
        // with has.
        return new EmNestedRefreshListener() {
            @Override
            public void refreshSuccess() {
                events.add(name + " success");
            }

            @Override
            public void refreshFailure() {
                events.add(name + " failure");
            }
        };
    }

    /**
     * Compares for exact equality, so a count that overshoots never satisfies the condition and
     * waitFor times out instead of passing.
     */
    private static Callable<Boolean> turned(final int[] turns, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return turns[0] == count;
            }
        };
    }
}
