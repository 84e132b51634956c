/*
 * Builds a paged, pull-to-refresh news list in a fragment whose view is set up lazily, opens a
 * tapped item in an H5 page, and reports each item once when it is first seen and again on every
 * click. initData reads the arguments that newInstance stored, and then lazyInitView wires the
 * list and asks for the first page. Every later load, whether from a pull or from the loading
 * footer, goes through requestPage and then showPage, which share pageIndex, startKey, hasMore and
 * preload. Ad rows get their native ad through loadAd, and each ad object it creates is kept so
 * that onDestroy can release it.
 */
package com.yd.em.full;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.em.EmH5BarStyle;
import com.yd.em.EmImageLoader;
import com.yd.em.EmTextStyle;
import com.yd.em.api.FeedApi;
import com.yd.em.api.FeedListCallback;
import com.yd.em.feed.FeedAdapter;
import com.yd.em.full.base.LazyFragment;
import com.yd.em.h5.EmH5Activity;
import com.yd.em.model.Feed;
import com.yd.em.model.FeedPage;
import com.yd.em.widget.easy.MyEasyRecyclerView;
import com.yd.em.widget.easy.adapter.MyEasyRecyclerArrayAdapter;
import com.yd.empty.R;
import com.yd.ydsdk.YdNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen news list of one ordinary category: pages follow each other by the last row
 * key, a pull reloads from the first page, and "sdkads" rows take a native ad when the page says
 * so (preload 1) or when they are first seen (preload 0).
 */
@SuppressLint("ValidFragment")
public class FullNewsFragment extends LazyFragment {
    private MyEasyRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FeedAdapter adapter;
    private int pageIndex = 0;
    private String startKey = "";
    private boolean hasMore;
    private int preload;
    private String vId;
    private String locationId;
    private String catId;
    private String channelId;
    private EmH5BarStyle h5BarStyle;
    private EmImageLoader imageLoader;
    /**
     * Holds each native ad that loadAd builds, so that onDestroy can destroy all of them.
     */
    private List<YdNative> nativeAds = new ArrayList<>();

    public static FullNewsFragment newInstance(String vId, String locationId, String catId, String channelId,
                                               EmImageLoader imageLoader, EmH5BarStyle h5BarStyle,
                                               EmTextStyle textStyle) {
        FullNewsFragment fragment = new FullNewsFragment();
        Bundle args = new Bundle();
        args.putString("v_id", vId);
        args.putString("cat_id", catId);
        args.putString("location_id", locationId);
        args.putString("channel_id", channelId);
        args.putSerializable("h5_bar_style", h5BarStyle);
        args.putSerializable("text_style", textStyle);
        fragment.setArguments(args);
        // The image loader is passed through a field and not through the Bundle, so only an
        // instance made by this method has one.
        fragment.setImageLoader(imageLoader);
        return fragment;
    }

    /**
     * This must run before lazyInitView, because that is where FeedAdapter is built with this
     * loader.
     */
    public void setImageLoader(EmImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.em_fragment_news2;
    }

    @Override
    protected void initData() {
        catId = getArguments().getString("cat_id");
        vId = getArguments().getString("v_id");
        locationId = getArguments().getString("location_id");
        channelId = getArguments().getString("channel_id");
        h5BarStyle = (EmH5BarStyle) getArguments().getSerializable("h5_bar_style");
    }

    @Override
    public void lazyInitView(View rootView, Bundle savedInstanceState) {
        recyclerView = rootView.findViewById(R.id.easyRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(getActivity(), imageLoader);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging to the first page with an empty key. requestPage then sees
                // pageIndex 0 and clears the adapter only on success, so the old rows stay on
                // screen until the new page arrives.
                pageIndex = 0;
                startKey = "";
                requestPage(2);
            }
        });
        adapter.setOnItemClickListener(new MyEasyRecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The bounds and type check skip positions that are out of range and rows that are
                // not a Feed, such as a row replaced by an ad through update.
                if (position >= 0 && position < adapter.getAllData().size() && adapter.getAllData().get(position) instanceof Feed) {
                    Feed feed = (Feed) adapter.getAllData().get(position);
                    EmH5Activity.startWithIds(getActivity(), feed.detailUrl, vId, locationId, catId, channelId, feed.id, h5BarStyle);
                    adapter.prefetch(feed.clickReportUrl);
                    FeedApi.getInstance().reportEventNews(locationId, catId, 3, feed.id);
                }
            }
        });
        adapter.setMore(R.layout.em_footer_loading, new MyEasyRecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (hasMore) {
                    // Clearing hasMore before the request stops repeated footer callbacks from
                    // starting duplicate loads. showPage sets it again from hasNext, so after a
                    // failure it stays false until a refresh succeeds.
                    hasMore = false;
                    requestPage(2);
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int first = layoutManager.findFirstVisibleItemPosition();
                // The visible range can reach past the data, for example onto the footer. With 10
                // rows and the footer showing, the last position 10 is clamped to 9. The first
                // position can also be -1, which is why the loop starts at max(first, 0).
                int last = Math.min(layoutManager.findLastVisibleItemPosition(), adapter.getAllData().size() - 1);
                for (int i = Math.max(first, 0); i <= last; i++) {
                    if (adapter.getAllData().get(i) instanceof Feed) {
                        Feed feed = (Feed) adapter.getAllData().get(i);
                        // The flag lives on the Feed object, so each row is reported as shown,
                        // with code 2, only once. Rows that a refresh brings in as new objects are
                        // reported again.
                        if (!feed.showReported) {
                            feed.showReported = true;
                            FeedApi.getInstance().reportEventNews(locationId, catId, 2, feed.id);
                        }
                        // With preload 0, taken from the latest page, an ad row requests its ad
                        // the first time it scrolls into view. The exposed flag stops it from
                        // requesting again.
                        if (preload == 0 && !feed.exposed) {
                            feed.exposed = true;
                            loadAd(feed);
                        }
                    }
                }
            }
        });
        recyclerView.showProgress();
        requestPage(1);
    }

    private void requestPage(int isFirst) {
        // This is read when the request is sent, because pageIndex may change before the callback
        // arrives.
        final boolean firstPage = pageIndex == 0;
        FeedApi.getInstance().loadNewsFeeds(locationId, catId, pageIndex + 1, startKey, isFirst, new FeedListCallback() {
            @Override
            public void onSuccess(FeedPage feedPage) {
                recyclerView.setRefreshing(false);
                if (firstPage) {
                    adapter.clear();
                }
                showPage(feedPage);
            }

            @Override
            public void onFailure() {
                recyclerView.setRefreshing(false);
                if (firstPage) {
                    // Only a failed first page replaces the list with the error view. A failed
                    // later page leaves the rows already shown.
                    recyclerView.showError();
                }
            }
        });
    }

    private void showPage(FeedPage feedPage) {
        // pageIndex counts the pages loaded, so the next request asks for page pageIndex + 1.
        pageIndex++;
        hasMore = feedPage.hasNext;
        preload = feedPage.preload;
        int start = adapter.getAllData().size();
        for (Feed feed : feedPage.feeds) {
            // startKey becomes the last row key in the page that is neither empty nor "0". For
            // keys "a", "0", "b", "" it becomes "b". If no key qualifies, the previous key is
            // kept.
            if (!TextUtils.isEmpty(feed.rowKey) && !"0".equals(feed.rowKey)) {
                startKey = feed.rowKey;
            }
        }
        adapter.addAll(feedPage.feeds);
        if (preload == 1) {
            // With preload 1, only the rows just appended, from start to the end, are passed to
            // loadAd, and it ignores the rows that are not ads.
            for (int i = start; i < adapter.getAllData().size(); i++) {
                loadAd((Feed) adapter.getAllData().get(i));
            }
        }
    }

    /** Asks for the ad of an "sdkads" row, whose id is the ad place key; other rows are left. */
    private void loadAd(final Feed feed) {
        if (!"sdkads".equals(feed.type) || TextUtils.isEmpty(feed.id)) {
            return;
        }
        // Requests one ad, using the row id as the key, with a timeout of 10 seconds.
        YdNative ydNative = new YdNative.Builder(getActivity())
                .setKey(feed.id)
                .setAdCount(1)
                .setMaxTimeoutSeconds(10)
                .setNativeListener(new AdViewNativeListener() {
                    @Override
                    public void onAdDisplay(List<YdNativePojo> pojos) {
                        // The ad goes where its row is now, as a refresh may have replaced the list.
                        int at = adapter.getAllData().indexOf(feed);
                        // If no ad came back, or the row has since left the list, the result is
                        // dropped. Otherwise the first ad replaces the row at its current
                        // position.
                        if (pojos != null && pojos.size() > 0 && at >= 0) {
                            adapter.update(pojos.get(0), at);
                        }
                    }

                    @Override
                    public void onAdClick(int index, String url) {

                    }

                    @Override
                    public void onAdFailed(YdError error) {

                    }
                }).build();
        nativeAds.add(ydNative);
        ydNative.requestNative();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys every ad that was requested, including those whose callback never arrived.
        for (YdNative nativeAd : nativeAds) {
            nativeAd.destroy();
        }
    }
}
