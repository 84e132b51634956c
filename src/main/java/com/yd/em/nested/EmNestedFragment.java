/*
 * Shows one category's news feed in a lazily built fragment, paging through FeedApi and placing
 * native ads in the list. initData reads back the arguments set by newInstance. lazyInitView finds
 * the views, and setupViews wires the adapter and its click, footer and scroll listeners, then
 * asks for the first page. requestPage sends each request, and handleResult appends later pages
 * or, on refresh, drops pinned rows and prepends the new page. page, hasMore and lastId are shared
 * by the footer listener, requestPage and handleResult, and each response's adMode decides when ad
 * slots load.
 */
package com.yd.em.nested;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.em.EmH5BarStyle;
import com.yd.em.EmImageLoader;
import com.yd.em.EmTextStyle;
import com.yd.em.api.CatalogCallback;
import com.yd.em.api.FeedApi;
import com.yd.em.api.FeedListCallback;
import com.yd.em.feed.NewsFeedAdapter;
import com.yd.em.full.base.LazyFragment;
import com.yd.em.h5.EmH5Activity;
import com.yd.em.model.Category;
import com.yd.em.model.Feed;
import com.yd.em.model.FeedPage;
import com.yd.em.widget.EmLoadingDialog;
import com.yd.em.widget.easy.adapter.MyEasyRecyclerArrayAdapter;
import com.yd.empty.R;
import com.yd.ydsdk.YdNative;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 资讯子页支持嵌套滑动的Fragment
 */
@SuppressLint("ValidFragment")
public class EmNestedFragment extends LazyFragment {

    private RecyclerView recyclerView;
    private ImageView emptyView;
    private LinearLayoutManager layoutManager;
    private NewsFeedAdapter adapter;
    /**
     * Offset used by requestPage, which asks for page + 1: it starts at 0 for page 1, the footer
     * raises it before each further page, and a failed later page lowers it back.
     */
    private int page = 0;
    //last key是用于信息流分页的key，例如第二页会带上第一页最后一条的唯一标识等
    private String lastId = "";

    private String vId;
    private String catId;
    private String channelId;
    private String locationId;
    /**
     * Set from the last response's hasNext and cleared while a further page is pending; the footer
     * listener loads only while it is true.
     */
    private boolean hasMore;
    /**
     * Copied from each response's preload field. With 1, every sdkads slot loads as soon as its
     * page arrives; with 0, a slot loads when it first scrolls into view; other values load no
     * ads.
     */
    private int adMode;
    private EmLoadingDialog loadingDialog;
    private EmImageLoader imageLoader;
    private EmH5BarStyle h5BarStyle;
    private EmTextStyle textStyle;
    /**
     * Holds every ad built by loadNativeAd so that onDestroy can destroy it; entries are never
     * removed.
     */
    private List<YdNative> nativeAds = new ArrayList<>();

    /**
     * 设置由宿主传入的自定义图片加载器
     *
     * @param imageLoader
     */
    public void setImageLoader(EmImageLoader imageLoader) {
        // Must be called before the views are set up, since setupViews hands the loader to the
        // adapter when it creates it.
        this.imageLoader = imageLoader;
    }

    /**
     * 创建Fragment
     *
     * @param vId          v_id
     * @param locationId   广告位Id
     * @param catId        分类id
     * @param channelId    频道id
     * @param imageLoader  自定义图片加载器
     * @param barStyle     详情页头部样式
     * @param textStyle    详情页文章 正文文字样式
     * @return
     */
    public static EmNestedFragment newInstance(String vId, String locationId, String catId, String channelId,
                                               EmImageLoader imageLoader, EmH5BarStyle barStyle, EmTextStyle textStyle) {
        // The ids and styles go into the arguments bundle, but imageLoader is set only on this
        // instance and is not stored in the bundle.
        EmNestedFragment fragment = new EmNestedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("v_id", vId);
        bundle.putString("cat_id", catId);
        bundle.putString("location_id", locationId);
        bundle.putString("channel_id", channelId);
        bundle.putSerializable("h5_bar_style", barStyle);
        bundle.putSerializable("text_style", textStyle);
        fragment.setArguments(bundle);
        fragment.setImageLoader(imageLoader);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放广告实例
        if (nativeAds != null) {
            // Destroys every ad ever requested, including ones whose slot has since left the list.
            for (YdNative nativeAd : nativeAds) {
                nativeAd.destroy();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.em_fragment_nested;
    }

    @Override
    public void lazyInitView(View view, Bundle savedInstanceState) {
        // Both views must be found before setupViews, which uses them and starts the first load.
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.iv_empty);
        setupViews();
    }

    @Override
    protected void initData() {
        // getArguments() is taken to be non-null, which holds for instances made by newInstance.
        this.catId = getArguments().getString("cat_id");
        this.vId = getArguments().getString("v_id");
        this.channelId = getArguments().getString("channel_id");
        this.locationId = getArguments().getString("location_id");
        this.h5BarStyle = (EmH5BarStyle) getArguments().getSerializable("h5_bar_style");
        this.textStyle = (EmTextStyle) getArguments().getSerializable("text_style");
    }

    /**
     * 初始化View事件；分页初始化
     */
    private void setupViews() {
        hideEmpty();

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //初始化适配器
        adapter = new NewsFeedAdapter(getActivity(), imageLoader, textStyle);
        recyclerView.setAdapter(adapter);
        //设置item点击事件
        adapter.setOnItemClickListener(new MyEasyRecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Bounds checked because the click may arrive after the list changed; a loaded ad
                // row is no Feed to open.
                if (adapter != null && position >= 0 && position < adapter.getAllData().size()
                        && adapter.getAllData().get(position) instanceof Feed) {
                    Feed feed = (Feed) adapter.getAllData().get(position);
                    // Opens the detail page with the feed's url and ids, then requests the click
                    // report url and sends event code 3; the scroll listener sends code 2 for
                    // views.
                    EmH5Activity.startWithIds(getActivity(), feed.detailUrl, vId, locationId, catId, channelId, feed.id, h5BarStyle);
                    //预加载点击统计
                    adapter.prefetch(feed.clickReportUrl);
                    //上报点击事件
                    FeedApi.getInstance().reportEventNews(locationId, catId, 3, feed.id);
                }
            }
        });
        //触底加载更多
        adapter.setMore(R.layout.em_footer_loading, new MyEasyRecyclerArrayAdapter.OnMoreListener() {

            @Override
            public void onMoreShow() {
                // hasMore comes from the last response; page is incremented before the request,
                // and requestPage asks for page + 1. hasMore stays false until that page answers,
                // so the footer showing again meanwhile asks nothing.
                if (hasMore) {
                    hasMore = false;
                    page++;
                    loadPage(2);
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        //滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Each visible Feed is reported once through its showReported flag; with adMode 0 an
                // sdkads slot requests its ad only once, when first seen.
                if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition > 0) {
                    // The loop runs only when the last visible position is above 0, so a list
                    // whose only visible row is position 0 reports nothing until more rows show;
                    // positions past the data, such as the footer, fail the size check.
                    for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                        //记录可视点数据
                        if (i < adapter.getAllData().size() && adapter.getAllData().get(i) instanceof Feed) {
                            Feed feed = (Feed) adapter.getAllData().get(i);
                            if (!feed.showReported) {
                                feed.showReported = true;
                                //上报可视事件
                                FeedApi.getInstance().reportEventNews(locationId, catId, 2, feed.id);
                            }

                            //广告位可见时请求广告(adMode为0时)
                            if (adMode == 0 && "sdkads".equals(feed.type) && !feed.exposed) {
                                feed.exposed = true;
                                // Passes the current index i; loadNativeAd reads the item there
                                // now and finds it again with indexOf when the ad arrives.
                                loadNativeAd(feed.id, i);
                            }
                        }
                    }
                }
            }
        });

        // The loader is shown only while no dialog has been made yet; the page 1 response hides
        // it.
        if (loadingDialog == null) {
            showLoading();
        }

        // Paging is reset before the first request, which asks for page 1 with action 1; later
        // pages and refreshes use action 2.
        page = 0;
        loadPage(1);
    }

    /**
     * 刷新
     *
     * @param refreshListener
     */
    public void refresh(final EmNestedRefreshListener refreshListener) {
        // With a category id, the current list is refreshed; without one, the first category from
        // the server is taken and kept in catId, so later requests use it too.
        if (!TextUtils.isEmpty(catId)) {
            //刷新当前分类列表
            requestPage(2, true, refreshListener);
        } else {
            //刷新第一个分类列表
            FeedApi.getInstance().getFeedCategories(locationId, new CatalogCallback() {
                @Override
                public void success(List<Category> catalogs) {
                    // An empty category list has nothing to refresh, which the listener is told.
                    if (catalogs != null && catalogs.size() > 0) {
                        catId = catalogs.get(0).catId;
                        requestPage(2, true, refreshListener);
                    } else if (refreshListener != null) {
                        refreshListener.refreshFailure();
                    }
                }

                @Override
                public void failed() {
                    if (refreshListener != null) {
                        refreshListener.refreshFailure();
                    }
                }
            });
        }
    }

    /**
     * 分页请求
     *
     * @param action 请求动作类型
     */
    private void loadPage(int action) {
        requestPage(action, false, null);
    }

    /**
     * 接口请求
     *
     * @param action
     * @param refresh
     * @param refreshListener
     */
    private void requestPage(final int action, final boolean refresh, final EmNestedRefreshListener refreshListener) {
        // A refresh always asks for page 1, otherwise the page after page. Because a refresh is
        // also page 1, its failure hides the loader and shows the empty view in place of the list.
        final int requestedPage = refresh ? 1 : page + 1;
        // lastId is sent as it stands, also for a refresh, which does not change it.
        FeedApi.getInstance().loadNewsFeeds(locationId, catId, requestedPage, lastId, action, new FeedListCallback() {
            @Override
            public void onSuccess(FeedPage result) {
                // Only the first page turns off the loader and shows the empty view on failure.
                if (requestedPage == 1) {
                    hideLoading();
                }
                // Any success shows the list again, undoing an earlier showEmpty.
                hideEmpty();
                if (refreshListener != null) {
                    // The listener hears of success before the result is merged into the list.
                    refreshListener.refreshSuccess();
                }
                handleResult(result, refresh);
            }

            @Override
            public void onFailure() {
                if (requestedPage == 1) {
                    hideLoading();
                    showEmpty();
                } else {
                    // A failed later page is asked again when the footer next shows.
                    page--;
                    hasMore = true;
                }
                if (refreshListener != null) {
                    refreshListener.refreshFailure();
                }
            }
        });
    }

    /**
     * Hides the list and shows the empty image; the next successful response calls hideEmpty to
     * undo it.
     */
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmpty() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void handleResult(FeedPage result, boolean refresh) {
        if (result != null) {
            // hasNext and preload are taken even when the page has no feeds, so an empty page can
            // still end paging or change adMode.
            hasMore = result.hasNext;
            adMode = result.preload;
            // A refresh leaves lastId to the list's end, where later pages go on.
            if (result.feeds != null && adapter != null) {
                //更新lastId
                if (!refresh) {
                    updateLastId(result.feeds);
                }

                if (refresh) {
                    // Pinned rows already in the list are dropped first, then the new page goes to
                    // the top and the older rows stay below it.
                    removeTopItems();
                    adapter.insertAll(result.feeds, 0);
                    recyclerView.scrollToPosition(0);
                    if (adMode == 1) {
                        // After insertAll the new page fills indices 0 to its size minus 1, so
                        // with adMode 1 only the new page's sdkads slots are loaded.
                        for (int i = 0; i < result.feeds.size(); i++) {
                            if (adapter.getAllData().get(i) instanceof Feed) {
                                Feed feed = (Feed) adapter.getAllData().get(i);
                                if ("sdkads".equals(feed.type)) {
                                    loadNativeAd(feed.id, i);
                                }
                            }
                        }
                    }
                } else {
                    // start is the old size, so the loop covers exactly the appended rows: 20 rows
                    // plus 10 new ones visits indices 20 to 29.
                    int start = adapter.getAllData().size();
                    adapter.addAll(result.feeds);
                    if (adMode == 1) {
                        for (int i = start; i < adapter.getAllData().size(); i++) {
                            if (adapter.getAllData().get(i) instanceof Feed) {
                                Feed feed = (Feed) adapter.getAllData().get(i);
                                if ("sdkads".equals(feed.type)) {
                                    loadNativeAd(feed.id, i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the rowKey of the last feed in the page that has a usable one, skipping empty keys and
     * "0": keys a, b, "0", "" give b. If no key qualifies, lastId keeps its old value.
     */
    private void updateLastId(List<Feed> feeds) {
        if (feeds != null && feeds.size() > 0) {
            for (int i = feeds.size() - 1; i >= 0; i--) {
                String rowKey = feeds.get(i).rowKey;
                if (!TextUtils.isEmpty(rowKey) && !"0".equals(rowKey)) {
                    lastId = rowKey;
                    break;
                }
            }
        }
    }

    /**
     * 请求广告
     *
     * @param key
     * @param position
     */
    private synchronized void loadNativeAd(String key, final int position) {
        // Without an activity, after the fragment has left it, no ad is asked for.
        if (TextUtils.isEmpty(key) || getActivity() == null) {
            // An empty key or a missing activity returns before the adapter is read; otherwise
            // position must be a valid index into the adapter data, as callers pass indices they
            // have just read.
            return;
        }
        // The ad goes where this slot is when it arrives, as a refresh may have moved it.
        final Object slot = adapter.getAllData().get(position);
        try {
            // The class lookup throws ClassNotFoundException when YdNativePojo cannot be loaded;
            // that is caught and printed below, and no ad is requested.
            if (Class.forName("com.yd.common.pojo.YdNativePojo") != null) {
                // One ad is asked per slot, with a 10 second limit, and the slot's Feed id serves
                // as the ad key.
                YdNative ydNative = new YdNative.Builder(getActivity())
                        .setKey(key)
                        .setAdCount(1)
                        .setMaxTimeoutSeconds(10)
                        .setNativeListener(new AdViewNativeListener() {
                            @Override
                            public void onAdDisplay(List<YdNativePojo> pojoList) {
                                if (pojoList != null && pojoList.size() > 0) {
                                    YdNativePojo pojo = pojoList.get(0);
                                    // indexOf finds the slot by equals; if the slot has left the
                                    // list, for example because a refresh removed it, the ad is
                                    // dropped.
                                    int at = adapter == null ? -1 : adapter.getAllData().indexOf(slot);
                                    if (at >= 0) {
                                        // The Feed is replaced by the ad object, so from then on
                                        // the click and scroll listeners, which act only on Feed
                                        // items, skip that row.
                                        adapter.update(pojo, at);
                                    }
                                }
                            }

                            @Override
                            public void onAdClick(int eventType, String clickUrl) {

                            }

                            // A failed ad leaves the placeholder Feed in place; its exposed flag
                            // stays set, so scrolling does not ask for it again.
                            @Override
                            public void onAdFailed(YdError error) {

                            }
                        })
                        .build();
                // Every built ad is kept, even one that never fills, so that onDestroy can release
                // it.
                if (nativeAds == null) {
                    nativeAds = new ArrayList<YdNative>();
                }
                nativeAds.add(ydNative);
                ydNative.requestNative();
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果是刷新操作，那么需要把缓存数据的置顶item移除
     */
    private void removeTopItems() {
        // Works on a copy and walks it from the end, so each removal leaves the indices still to
        // be visited unchanged; non-Feed items, such as loaded ads, are kept.
        if (adapter != null && adapter.getAllData() != null && adapter.getAllData().size() > 0) {
            List<Object> items = new ArrayList<>(adapter.getAllData());
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) instanceof Feed) {
                    Feed feed = (Feed) items.get(i);
                    if (feed.isTop == 1) {
                        //说明是置顶
                        items.remove(i);
                    }
                }
            }
            // The adapter is rebuilt from the filtered copy with clear followed by addAll.
            adapter.clear();
            adapter.addAll(items);
        }
    }

    private void showLoading() {
        // The dialog is made once and reused, and show is skipped while it is already visible.
        if (loadingDialog == null) {
            loadingDialog = new EmLoadingDialog(getContext());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        try {
            // Any exception from dismiss is swallowed, so hiding never throws into the response
            // callback.
            if (loadingDialog != null && loadingDialog.isShowing()) {
        	loadingDialog.dismiss();
            }
	} catch (Exception e){}
    }
}
