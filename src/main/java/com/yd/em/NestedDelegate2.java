/*
 * Embeds a paged news feed in a view that sits inside an EmNestedScrollView. init finds that
 * scroll view and inflates the news and empty views, then initView asks FeedApi for categories;
 * the first category's id drives initRecyclerView, which sizes the list and calls requestPage(1).
 * Each answer goes through getDataSuccess, which appends rows, advances the paging cursor
 * (pageNumber, startKey, hasNext) and asks YdNative for an ad for each sdkads placeholder row.
 * Scrolling reports each shown Feed once, a click opens its detail page, and the outer scroll
 * stops once the more bar reaches the scroll view's top.
 */
package com.yd.em;

import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.em.api.CatalogCallback;
import com.yd.em.api.FeedApi;
import com.yd.em.api.FeedListCallback;
import com.yd.em.util.ScreenUtils;
import com.yd.em.full.EmFullNewsActivity;
import com.yd.em.h5.EmH5Activity;
import com.yd.em.model.Category;
import com.yd.em.model.Feed;
import com.yd.em.model.FeedPage;
import com.yd.em.nested.EmNestedAdapter;
import com.yd.em.widget.EmNestedScrollView;
import com.yd.em.widget.easy.adapter.MyEasyRecyclerArrayAdapter;
import com.yd.empty.R;
import com.yd.ydsdk.YdNative;

import java.util.List;

public class NestedDelegate2 extends BaseDelegate {

    //列表
    private RecyclerView recyclerView;
    private EmNestedAdapter adapter;//适配器
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout rlMore;
    private TextView tvCatalog;
    /**
     * When false, the status bar height is also subtracted from the list height in
     * initRecyclerView.
     */
    private boolean isImmersion;
    /**
     * Pixels of other content taken off the screen height when the list is sized.
     */
    private int externalViewHeight;
    /**
     * Screen y of the scroll view's top, taken in initRecyclerView; rlMore reaching it stops outer
     * scrolling.
     */
    private int headerHeight;
    private View newsView;
    private View emptyView;

    //广告
    private YdNative ydNative;

    private String vuid;
    private String locationId;
    private String channelId;
    private String catId;

    //翻页数据
    private String startKey = "";
    /**
     * Next page to ask for: set to 1 before the first request and raised by each successful
     * answer, a null page included. It is sent together with startKey, the last usable row key
     * seen.
     */
    private int pageNumber = 1;
    /**
     * True only while more pages may be loaded; cleared before each later-page request so the
     * footer cannot ask twice.
     */
    private boolean hasNext;

    private EmNestedScrollView nestedScrollView;

    private EmImageLoader emImageLoader;
    //TabStyle
    private EmTabStyle emTabStyle;

    //H5Style
    private EmH5BarStyle emH5BarStyle;

    public void init(final ViewGroup parentView, String vuid, String locationId, EmImageLoader emImageLoader) {
        // Same as the five-argument init with an empty channel id.
        init(parentView, vuid, locationId, "", emImageLoader);
    }

    /**
     * The first NestedScrollView ancestor is cast to EmNestedScrollView, so parentView must have
     * such an ancestor and it must be of that type.
     */
    public void init(final ViewGroup parentView, String vuid, String locationId, String channelId, EmImageLoader emImageLoader) {
        initConfig(parentView.getContext());
        // walk up to the enclosing NestedScrollView
        ViewGroup lParent = (ViewGroup) parentView.getParent();
        while (!(lParent instanceof NestedScrollView)) {
            lParent = (ViewGroup) lParent.getParent();
        }
        nestedScrollView = (EmNestedScrollView) lParent;
        this.vuid = vuid;
        this.locationId = locationId;
        this.channelId = channelId;
        this.emImageLoader = emImageLoader;

        newsView = View.inflate(parentView.getContext(), R.layout.em_view_nested2, null);
        emptyView = View.inflate(parentView.getContext(), R.layout.em_view_no_data, null);

        rlMore = newsView.findViewById(R.id.rl_more);
        tvCatalog = newsView.findViewById(R.id.tv_catalog);
        recyclerView = newsView.findViewById(R.id.recyclerView);

        // Any earlier children of parentView are replaced; both views are added and the empty view
        // is hidden, so the news view shows until a request fails.
        parentView.removeAllViews();
        parentView.addView(newsView);
        parentView.addView(emptyView);
        hideEmptyView();


        initView();
    }

    public void setImmersion(boolean immersion) {
        // Read only when the list is sized, which happens after the category request answers, so
        // it must be set before then.
        isImmersion = immersion;
    }

    public void setExternalViewHeight(int externalViewHeight) {
        this.externalViewHeight = externalViewHeight;
    }

    public void setEmTabStyle(EmTabStyle emTabStyle) {
        this.emTabStyle = emTabStyle;
    }

    public void setEmH5BarStyle(EmH5BarStyle emH5BarStyle) {
        this.emH5BarStyle = emH5BarStyle;
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        newsView.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        newsView.setVisibility(View.VISIBLE);
    }

    private void initView() {
        // The scroll listener is set only on API 23 and above; on older versions this class never
        // changes needScroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int lLocations[] = new int[2];
                    // Compares rlMore's screen top with headerHeight: with headerHeight 200, a top
                    // of 180 disables the outer scroll and a top of 260 enables it again.
                    rlMore.getLocationOnScreen(lLocations);
                    int lCurRLTop = lLocations[1];
                    rlMore.setVisibility(View.VISIBLE);
                    if (lCurRLTop <= headerHeight) {
                        nestedScrollView.setNeedScroll(false);
                    } else {
                        nestedScrollView.setNeedScroll(true);
                    }

                }
            });
        }
        rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmFullNewsActivity.start(nestedScrollView.getContext(), vuid, locationId, emH5BarStyle, emTabStyle);
            }
        });

        // Only the first category is used; an empty list hides the empty view but never sets up
        // the list.
        FeedApi.getInstance().getFeedCategories(locationId, new CatalogCallback() {
            @Override
            public void success(List<Category> data) {
                hideEmptyView();
                if (data == null) return;
                if (data.size() > 0) {
                    catId = data.get(0).catId;
                    initRecyclerView();
                }
            }

            @Override
            public void failed() {
                // A failed category request shows the empty view in place of the news view.
                dismissLoadingDialog();
                showEmptyView();
            }
        });
    }

    private void initRecyclerView() {
        int lLocations[] = new int[2];
        // headerHeight is taken here, after the categories answer, so the scroll listener compares
        // against 0 until then.
        nestedScrollView.getLocationOnScreen(lLocations);
        headerHeight = lLocations[1];
        linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new EmNestedAdapter(recyclerView.getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyEasyRecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions can exceed the data size, for example the footer row, so they are
                // ignored, as is a loaded ad, which is no Feed to open.
                if (adapter == null || position >= adapter.getAllData().size() || !(adapter.getAllData().get(position) instanceof Feed))
                    return;
                Feed lData = (Feed) adapter.getAllData().get(position);
                // Opens the detail page with every id it needs; the click is then reported with
                // event code 3, where the scroll listener sends 2 for a row shown.
                EmH5Activity.startWithIds(recyclerView.getContext(), lData.detailUrl, vuid, locationId, catId, channelId, lData.id, emH5BarStyle);
                adapter.preload(lData.clickReportUrl);
                FeedApi.getInstance().reportEventNews(locationId, catId, 3, lData.id);
            }
        });
        adapter.setMore(R.layout.em_footer_loading, new MyEasyRecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Page requests use type 1 for the first page and 2 for later ones. Later pages
                // load only while the last page said hasNext, which stays false until the page
                // asked for answers, so the footer showing again meanwhile asks nothing.
                if (hasNext) {
                    hasNext = false;
                    requestPage(2);
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Visible positions include the footer, which the size check below skips.
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // report each visible item once
                if (firstVisibleItem >= 0 && lastVisibleItem > 0) {
                    for (; firstVisibleItem <= lastVisibleItem; firstVisibleItem++) {
                        if (firstVisibleItem < adapter.getAllData().size()
                                && adapter.getAllData().get(firstVisibleItem) instanceof Feed) {
                            Feed lData = (Feed) adapter.getAllData().get(firstVisibleItem);
                            if (!lData.showReported) {
                                lData.showReported = true;
                                FeedApi.getInstance().reportEventNews(locationId, catId, 2, lData.id);
                            }
                        }

                    }
                }
            }
        });

        // List height = screen height − status bar (when not immersive) − rlMore height −
        // externalViewHeight + 1; e.g. 1920 − 72 − 120 − 0 + 1 = 1729.
        ViewGroup.LayoutParams lLayoutParams = recyclerView.getLayoutParams();

        if (isImmersion) {
            lLayoutParams.height = ScreenUtils.getScreenHeight() - rlMore.getHeight() - externalViewHeight + 1;
        } else {
            int lStatusHeight = 0;
            // The platform's status_bar_height dimension is looked up by name; when it is not
            // found the height stays 0.
            int lResourceId = nestedScrollView.getContext().getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (lResourceId > 0) {
                lStatusHeight = nestedScrollView.getContext().getResources().getDimensionPixelSize(lResourceId);
            }

            lLayoutParams.height = ScreenUtils.getScreenHeight() - lStatusHeight - rlMore.getHeight() - externalViewHeight + 1;
        }

        recyclerView.setLayoutParams(lLayoutParams);

        pageNumber = 1;
        // The dialog shows only for the first page; later pages load behind the footer.
        showLoadingDialog();
        requestPage(1);
    }

    private void requestPage(int isFirst) {
        // isFirst is sent as the request type (1 or 2) along with the current pageNumber and
        // startKey.
        FeedApi.getInstance().loadNewsFeeds(locationId, catId, pageNumber, startKey, isFirst, new FeedListCallback() {
            @Override
            public void onSuccess(FeedPage feedPage) {
                // Dismisses on every successful page, which does nothing when no dialog is
                // showing.
                dismissLoadingDialog();
                getDataSuccess(feedPage);
            }

            @Override
            public void onFailure() {
                // Only a failed first page shows the empty view. A failed later page leaves the
                // list as is, and is asked again when the footer next shows.
                if (pageNumber == 1) {
                    dismissLoadingDialog();
                    showEmptyView();
                } else {
                    hasNext = true;
                }
            }
        });
    }

    private void getDataSuccess(FeedPage feedPage) {
        // pageNumber advances even for a null page, while hasNext keeps its earlier value, so a
        // null answer stops further loading.
        pageNumber++;
        if (feedPage == null) {
            return;
        }
        hasNext = feedPage.hasNext;
        if (feedPage.feeds != null) {
            // The size before appending, so only the new rows are scanned for ad placeholders.
            int lStart = adapter.getAllData().size();
            recordRowId(feedPage.feeds);
            if (adapter != null) {
                adapter.addAll(feedPage.feeds);
                for (int i = lStart; i < adapter.getAllData().size(); i++) {
                    if (adapter.getAllData().get(i) instanceof Feed) {
                        Feed lFeed = (Feed) adapter.getAllData().get(i);
                        // A row whose type is sdkads carries the ad key in its id; its index is
                        // kept so the ad can replace that exact row.
                        if ("sdkads".equals(lFeed.type)) {
                            requestSdkAd(lFeed.id, i);
                        }
                    }
                }
            }
        }
    }

    private void recordRowId(List<Feed> feeds) {
        // Scans from the end for the last row key that is neither empty nor "0"; with keys a, b, 0
        // it picks b. With no such key, startKey keeps its old value.
        if (feeds == null || feeds.size() <= 0) return;
        for (int i = feeds.size() - 1; i >= 0; i--) {
            String lRowKey = feeds.get(i).rowKey;
            if (!TextUtils.isEmpty(lRowKey) && !"0".equals(lRowKey)) {
                startKey = lRowKey;
                break;
            }
        }
    }

    private void requestSdkAd(String sdkKey, final int index) {

        if (TextUtils.isEmpty(sdkKey)) {
            return;
        }
        try {
            // Class.forName throws ClassNotFoundException when the ad class is absent, and that is
            // caught below, so no ad is requested in that case.
            if (Class.forName("com.yd.common.pojo.YdNativePojo") != null) {
                // Each call overwrites ydNative, so destroy reaches only the most recent request.
                ydNative = new YdNative.Builder(recyclerView.getContext())
                        .setKey(sdkKey)
                        .setAdCount(1)
                        .setNativeListener(new AdViewNativeListener() {
                            @Override
                            public void onAdDisplay(List<YdNativePojo> ydNativePojoList) {
                                // Only the first returned ad is used; it replaces the placeholder
                                // at the saved index.
                                if (ydNativePojoList != null && ydNativePojoList.size() > 0) {
                                    YdNativePojo ydNativePojo = ydNativePojoList.get(0);
                                    if (adapter != null)
                                        adapter.update(ydNativePojo, index);
                                }
                            }

                            @Override
                            public void onAdFailed(YdError ydError) {
                                // On failure the placeholder is replaced with the first Feed in
                                // the list whose isTop is 0, if any.
                                Feed lFeed = getDefaultData();
                                if (lFeed != null)
                                    adapter.update(lFeed, index);
                            }

                            @Override
                            public void onAdClick(int index, String desc) {

                            }

                        })
                        .build();
                ydNative.requestNative();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first Feed with isTop equal to 0, or null when the adapter, its data or such a
     * Feed is missing.
     */
    private Feed getDefaultData() {
        if (adapter == null || adapter.getAllData() == null) {
            return null;
        }
        for (int i = 0; i < adapter.getAllData().size(); i++) {
            if (adapter.getAllData().get(i) instanceof Feed) {
                Feed lFeed = (Feed) adapter.getAllData().get(i);
                if (lFeed.isTop == 0)
                    return lFeed;
            }

        }
        return null;

    }

    public void destroy() {
        // Releases the last native ad request, if one was made.
        if (ydNative != null)
            ydNative.destroy();
    }


}
