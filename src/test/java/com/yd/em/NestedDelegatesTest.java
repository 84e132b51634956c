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
import com.yd.em.single.EmNestedScrollListener;
import com.yd.em.single.NestedUpDelegate;
import com.yd.empty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NestedDelegatesTest extends EmTestSupport {

    @Test
    public void nestedDelegateShowsTabsNewsMoreAndAdsAndOpensTheFullList() throws Exception {
        HostActivity host = host();
        new NestedDelegate().init(host, host.container, "vuid-1", "loc-1", imageLoader);

        final TabLayout tabs = host.container.findViewById(R.id.tabLayout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        });
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("视频", tabs.getTabAt(2).getText());

        final RecyclerView list = find(host.container, RecyclerView.class);
        waitFor(rows(list, 6));
        assertEquals("1001-n1", ((Feed) data(list).get(0)).id);
        // the "sdkads" row asks YdNative for its place and shows the ad
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data(list).get(3) instanceof YdNativePojo;
            }
        });
        assertEquals("Ride more, pay less", ((YdNativePojo) data(list).get(3)).title);
        assertFalse(loadedImages.isEmpty());

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(rows(list, 12));
        assertEquals(1, requests(FEED + "getYdFeed", "catId=1001&pageIndex=2&startKey=1001-n5&isFirst=2").size());

        host.container.findViewById(R.id.rl_more).performClick();
        assertEquals(EmFullNewsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nestedDelegate2ListsTheFirstCategoryAndOpensAnArticle() throws Exception {
        HostActivity host = host();
        new NestedDelegate2().init(host.container, "vuid-2", "loc-2", imageLoader);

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
    }

    @Test
    public void nestedUpDelegateTurnsToTheTabsRefreshesOnAPullAndGoesBackUp() throws Exception {
        final HostActivity host = host();
        final int[] turns = new int[1];
        upDelegate(host, turns, "3");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                RecyclerView list = find(host.container, RecyclerView.class);
                return list != null && rows(list, 6).call();
            }
        });

        drag(host.scrollView, 300, 100);
        waitFor(turned(turns, 1));
        frames(host.scrollView);
        assertEquals(200, host.scrollView.getScrollY());
        // pinned at the tabs, a pull down (the list handing the outer view an upward scroll) refreshes
        host.scrollView.scrollTo(0, host.scrollView.getScrollY() - 30);
        drag(host.scrollView, 100, 150);
        final View loading = host.container.findViewById(R.id.ll_refresh_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        assertEquals(1, requests(FEED + "getYdFeed", "catId=1001&pageIndex=1&startKey=1001-n5&isFirst=2").size());

        // a long pull goes back up, where an upward swipe turns to the tabs again
        host.scrollView.scrollTo(0, host.scrollView.getScrollY() - 30);
        drag(host.scrollView, 100, 100 + host.scrollView.getHeight() / 2f);
        frames(host.scrollView);
        assertEquals(0, host.scrollView.getScrollY());
        drag(host.scrollView, 300, 100);
        waitFor(turned(turns, 2));
    }

    @Test
    public void nestedUpDelegateStillRefreshesANewsTabAfterAPullOnTheVideoTab() throws Exception {
        final HostActivity host = host();
        final int[] turns = new int[1];
        upDelegate(host, turns, "4");
        final TabLayout tabs = host.container.findViewById(R.id.tabLayout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        });
        drag(host.scrollView, 300, 100);
        waitFor(turned(turns, 1));
        frames(host.scrollView);

        // the video tab (1098) has nothing to refresh: a pull there must let the bar go
        tabs.getTabAt(2).select();
        host.scrollView.scrollTo(0, host.scrollView.getScrollY() - 30);
        drag(host.scrollView, 100, 150);
        final View loading = host.container.findViewById(R.id.ll_refresh_loading);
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
        waitFor(firstRowShown(host.container, false));
        assertNoEarlierPictures(list(host.container, false));

        ((TabLayout) host.container.findViewById(R.id.tabLayout)).getTabAt(2).select();
        waitFor(firstRowShown(host.container, true));
        assertNoEarlierCover(list(host.container, true));
    }

    /** A NestedUpDelegate in the host, counting its turns to the tabs. */
    private void upDelegate(HostActivity host, final int[] turns, String id) {
        NestedUpDelegate delegate = new NestedUpDelegate();
        delegate.setScrollListener(new EmNestedScrollListener() {
            @Override
            public void scrollToTab() {
                turns[0]++;
            }
        });
        delegate.init(host, host.container, "vuid-" + id, "loc-" + id, imageLoader);
    }

    private static Callable<Boolean> turned(final int[] turns, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return turns[0] == count;
            }
        };
    }
}
