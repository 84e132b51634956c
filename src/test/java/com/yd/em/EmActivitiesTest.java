/*
 * Exercises the news feed screens against the local news server that EmTestSupport installs before
 * each test. The full news screen is covered first: its three tabs, news and video paging, video
 * tags, a failing tag request, and leaving before the tags arrive. The headline view and the
 * article screen follow, including the article's reading countdown, task reward and stay report,
 * and its handling of redirects. Most screens are started from a HostActivity, whose last started
 * intent startedFrom builds. Some steps stop the news field's server and install a new one in its
 * place, so later requests and reports go to the new one.
 */
package com.yd.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.yd.em.full.EmFullNewsActivity;
import com.yd.em.h5.EmH5Activity;
import com.yd.em.model.Feed;
import com.yd.em.single.EmSingleNews;
import com.yd.em.single.EmSingleNewsListener;
import com.yd.em.widget.EmFlowLayout;
import com.yd.empty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.NewsStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmActivitiesTest extends EmTestSupport {

    @Test
    public void fullNewsActivityShowsNewsAndVideoTabsAndSwitchesVideoTags() throws Exception {
        HostActivity host = host();
        EmFullNewsActivity.start(host, "vuid-4", "loc-4", null, new EmTabStyle());
        final EmFullNewsActivity full = startedFrom(host, EmFullNewsActivity.class);
        final TabLayout tabs = full.findViewById(R.id.tabLayout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                RecyclerView list = find(full.getWindow().getDecorView(), RecyclerView.class);
                // The first news list is ready at six rows, so a page holds six rows.
                return tabs.getTabCount() == 3 && list != null && rows(list, 6).call();
            }
        });
        RecyclerView newsList = find(full.getWindow().getDecorView(), RecyclerView.class);
        // The first row is category 1001's first news.
        assertEquals("1001-n1", ((Feed) data(newsList).get(0)).id);
        // Scrolling to the last item, the list's footer, asks for page 2; 12 rows means it
        // arrived.
        newsList.scrollToPosition(newsList.getAdapter().getItemCount() - 1);
        waitFor(rows(newsList, 12));

        // Tab index 2 is the video tab.
        tabs.getTabAt(2).select();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                EmFlowLayout tags = find(full.getWindow().getDecorView(), EmFlowLayout.class);
                // All must hold: three tags, six videos, and a report whose query holds category
                // 1098, location loc-4 and event type 1.
                return tags != null && tags.getChildCount() == 3 && rows(videos(tags), 6).call()
                        && reported("catId=1098&mLocationId=loc-4&eventType=1");
            }
        });
        EmFlowLayout tags = find(full.getWindow().getDecorView(), EmFlowLayout.class);
        final RecyclerView videos = videos(tags);
        assertEquals("2001-v1", ((Feed) data(videos).get(0)).id);
        // Page 2 first fails with the server stopped, then loads once it is back, giving nine
        // videos.
        pageFailsThenLoads(videos, 9);
        // Only the answered retry counts: one page-2 request for 2001, keyed on the ninth video's
        // id, and no request for page 3.
        assertEquals(1, requests(FEED + "getYdVideoFeed", "catId=2001&pageIndex=2&startKey=2001-v9&").size());
        assertEquals(0, requests(FEED + "getYdVideoFeed", "pageIndex=3").size());

        videos.scrollToPosition(0); // so the next tag's footer shows only when asked
        // The second tag switches the list to category 2002.
        tags.getChildAt(1).performClick();
        assertTrue(tags.getChildAt(1).isSelected());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !data(videos).isEmpty() && ((Feed) data(videos).get(0)).id.equals("2002-v1") && reported("catId=2002");
            }
        });
        // each tag starts at its own top; 2002's page 2, failing after 2003 is tapped, leaves 2003's paging alone
        assertEquals(1, requests(FEED + "getYdVideoFeed", "catId=2002&pageIndex=1&startKey=&").size());
        news.stop();
        more(videos, 6); // the footer asks for 2002's page 2; the list already holds the rows, so nothing answers yet
        // Gives the page-2 request for 2002 time to fail while the server is still down.
        Thread.sleep(300);
        news = NewsStandIn.install(server);
        // The third tag is picked while 2002's page 2 is the one that failed.
        tags.getChildAt(2).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Feed) data(videos).get(0)).id.equals("2003-v1");
            }
        });
        more(videos, 9);
        // 2003's page 2 is keyed on its own ninth video, so 2002's failure left no state behind.
        assertEquals(1, requests(FEED + "getYdVideoFeed", "catId=2003&pageIndex=2&startKey=2003-v9&").size());
    }

    @Test
    public void fullNewsListsShowNoEarlierPictureAndTheLastVideoPage() throws Exception {
        HostActivity host = host();
        EmFullNewsActivity.start(host, "vuid-7", "loc-7", null, new EmTabStyle());
        View page = startedFrom(host, EmFullNewsActivity.class).getWindow().getDecorView();
        waitFor(firstRowShown(page, false));
        // The news list is checked once its first row is laid out.
        assertNoEarlierPictures(list(page, false));

        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(2).select();
        waitFor(firstRowShown(page, true));
        RecyclerView videos = list(page, true);
        // The video list's cover check starts once its first row shows.
        assertNoEarlierCover(videos);
        // the last page (v6 to v8) says there is no next one
        scrollTo(videos, 6);
        waitFor(rows(videos, 9));
    }

    @Test
    public void fullNewsVideoTabShowsAnErrorWhenItsTagsFail() throws Exception {
        HostActivity host = host();
        EmFullNewsActivity.start(host, "vuid-8", "loc-8", null, new EmTabStyle());
        final View page = startedFrom(host, EmFullNewsActivity.class).getWindow().getDecorView();
        final TabLayout tabs = page.findViewById(R.id.tabLayout);
        // The tabs load normally first; only the video tags that follow get the error answer.
        waitFor(threeTabs(tabs));
        answerNoList();
        tabs.getTabAt(2).select();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                EmFlowLayout tags = find(page, EmFlowLayout.class);
                TextView shown = tags == null ? null : find((View) tags.getParent(), TextView.class);
                // The error text is looked for beside the tag strip, under the same parent.
                return shown != null && shown.getText().toString().equals("加载失败");
            }
        });
    }

    @Test
    public void fullNewsVideoTabLeftBeforeItsTagsArrive() throws Exception {
        HostActivity host = host();
        EmFullNewsActivity.start(host, "vuid-3", "loc-3", null, new EmTabStyle());
        // A controller rather than startedFrom, so the test can pause, stop and destroy the screen
        // itself.
        ActivityController<EmFullNewsActivity> controller = Robolectric.buildActivity(EmFullNewsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        final TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        waitFor(threeTabs(tabs));
        // Passes when the tags arriving after the screen is destroyed throw nothing.
        leaveBeforeTheVideoTags(tabs, controller, "loc-3");
    }

    @Test
    public void singleNewsShowsTheTopHeadlineAndOpensIt() throws Exception {
        HostActivity host = host();
        final View[] received = new View[1];
        // onError is empty, so a failure shows only as the wait below timing out.
        new EmSingleNews().requestView(host, "loc-5", new EmSingleNewsListener() {
            @Override
            public void onReceived(View view) {
                received[0] = view;
            }

            @Override
            public void onError() {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received[0] != null;
            }
        });
        TextView headline = received[0].findViewById(R.id.tv_title);
        assertEquals("今日起公交线网优化方案正式实施", headline.getText().toString());

        // Tapping the headline starts the article screen with its url, news id and category id as
        // extras.
        headline.performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals("https://content.newsfeed.example/article/top1.html", article.getStringExtra("url"));
        assertEquals("top1", article.getStringExtra("news_id"));
        assertEquals("1001", article.getStringExtra("cat_id"));
    }

    @Test
    public void articleCountsDownWhileReadAndReportsTheStay() throws Exception {
        // opened from a feed given a channel, which makes the page a reading task
        HostActivity host = host();
        // The feed goes into the host's container with channel ch-6, which makes the article a
        // reading task.
        new NestedDelegate2().init(host.container, "vuid-6", "loc-6", "ch-6", imageLoader);
        RecyclerView list = host.container.findViewById(R.id.recyclerView);
        waitFor(rows(list, 6));
        // Row position 1 is the second news, 1001-n2, as the loaded url below shows.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ActivityController<EmH5Activity> controller = Robolectric.buildActivity(EmH5Activity.class, shadowOf(host).getNextStartedActivity()).setup();
        EmH5Activity page = controller.get();
        final WebView webView = page.findViewById(R.id.webView);
        assertEquals("https://content.newsfeed.example/article/1001-n2.html", shadowOf(webView).getLastLoadedUrl());
        final View countDown = page.findViewById(R.id.countDownView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The countdown shows, and its coin picture has been requested.
                return countDown.getVisibility() == View.VISIBLE
                        && !server.requestsTo("http://content.newsfeed.example/img/gold.png").isEmpty();
            }
        });

        // 3 s of reading, counted only while the reader scrolls: 2 s idle pauses the count at 1 s left
        // (the page measures the idle time by the wall clock, the count by the looper's)
        webView.scrollTo(0, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(2100);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        webView.scrollTo(0, 200);
        // 1.1 s more of reading with scrolling covers the 1 s left, so the countdown hides.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, countDown.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "阅读完成，获得 10 金币".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one task-complete request, carrying the channel, the vuid and the feed id.
        assertEquals(1, server.requestsTo("http://203.0.113.10/task/complete?channel=ch-6&vuid=vuid-6&feed_id=1001-n2").size());

        // Destroying the page is what sends the stay report, event type 4.
        controller.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reported("eventType=4&newsId=1001-n2&stayTime=");
            }
        });
        // by the wall clock the page was open for at least the 2.1 s idle
        for (StandInServer.Request event : news.events()) {
            if (event.query.contains("eventType=4")) {
                int stay = Integer.parseInt(event.param("stayTime"));
                // The upper bound of 30 s only rules out a stay far beyond the test's own run.
                assertTrue("stayTime " + stay, stay >= 2 && stay < 30);
            }
        }
    }

    @Test
    public void articleWithoutATaskLeavesALinkAndItsRedirectsToTheWebView() throws Exception {
        // The task host answers with an empty data list, so the article has no task.
        server.route(NewsStandIn.TASK_HOST, new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return StandInServer.Response.json("{\"code\":200,\"data\":[]}");
            }
        });
        HostActivity host = host();
        EmH5Activity.startWithIds(host, "https://content.newsfeed.example/article/1001-n1.html", "vuid-9", "loc-9", "1001", "ch-9", "1001-n1", null);
        EmH5Activity page = startedFrom(host, EmH5Activity.class);
        // no task for this article: no countdown
        final View countDown = page.findViewById(R.id.countDownView);
        // The countdown is checked only after the task request has gone out, so hiding it is the
        // answer to that request.
        waitForRequest("http://203.0.113.10/task/getFeedTask");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countDown.getVisibility() == View.GONE;
            }
        });
        WebView webView = page.findViewById(R.id.webView);
        // A main-frame redirect to the next article, as the WebView would report it.
        WebResourceRequest redirect = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://content.newsfeed.example/article/1001-n2.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // loaded anew it would be a history entry of its own, which back returns to and which redirects again
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        // No new load was issued: the last loaded url is still the first article.
        assertEquals("https://content.newsfeed.example/article/1001-n1.html", shadowOf(webView).getLastLoadedUrl());
    }
}
