/*
 * Shows a news feed for one location, with a row of category tags above the list. setupList builds
 * the list and its listeners, then loadTags fetches the categories; the first category becomes
 * catId and loads the first page. Later, tag taps, pull-to-refresh and the loading footer all go
 * through requestData, whose answers reach onDataLoaded. That flow shares the state catId,
 * pageIndex, cursor, hasMore and loadType. Feeds of type "sdkads" become ad slots: loadAd requests
 * a native ad for the slot and puts it in that slot's place in the list, either when the slot
 * scrolls into view or right after its page loads, depending on loadType.
 */
package com.yd.em.full;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.em.EmH5BarStyle;
import com.yd.em.EmImageLoader;
import com.yd.em.EmTextStyle;
import com.yd.em.api.CatalogCallback;
import com.yd.em.api.FeedApi;
import com.yd.em.api.FeedListCallback;
import com.yd.em.util.ScreenUtils;
import com.yd.em.feed.FeedAdapter;
import com.yd.em.full.base.LazyFragment;
import com.yd.em.h5.EmH5Activity;
import com.yd.em.model.Category;
import com.yd.em.model.Feed;
import com.yd.em.model.FeedPage;
import com.yd.em.widget.EmFlowLayout;
import com.yd.em.widget.easy.MyEasyRecyclerView;
import com.yd.em.widget.easy.adapter.MyEasyRecyclerArrayAdapter;
import com.yd.empty.R;
import com.yd.ydsdk.YdNative;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class NewsListFragment extends LazyFragment {
    private MyEasyRecyclerView recyclerView;
    private FeedAdapter adapter;
    private EmFlowLayout tagLayout;
    /**
     * Counts the pages appended after the first page; it is 0 for the first page and after a tag
     * switch, and requestData turns it into a page number.
     */
    private int pageIndex = 0;
    /**
     * The rowKey of the last usable feed from a non-refresh load. It is sent with every request
     * and reset to empty when the category changes.
     */
    private String cursor = "";
    /**
     * Set from the last answered page. It gates onMoreShow and is cleared while a footer load is
     * in flight.
     */
    private boolean hasMore;
    /**
     * The preload value of the last answered page. With 0, ads are requested in onScrolled when
     * their slot becomes visible; with 1, onDataLoaded requests them for the whole page as soon as
     * it arrives.
     */
    private int loadType;
    private String vId;
    private String locationId;
    /**
     * Starts from the arguments, but loadTags replaces it with the first category and each tag tap
     * replaces it again. requestData compares answers against it.
     */
    private String catId;
    private String channelId;
    private LinearLayoutManager layoutManager;
    private EmH5BarStyle h5BarStyle;
    /**
     * Tag views in the same order as the categories, so an index here is also the category
     * position used for colouring.
     */
    private List<TextView> tagViews;
    /**
     * Must be set before setupList runs, because the adapter receives it when it is built there.
     */
    private EmImageLoader imageLoader;

    public void setImageLoader(EmImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.em_fragment_news2;
    }

    @Override
    public void lazyInitView(View rootView, Bundle savedInstanceState) {
        recyclerView = rootView.findViewById(R.id.easyRecyclerView);
        tagLayout = rootView.findViewById(R.id.flowLayout);

        setupList();
        tagLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        catId = getArguments().getString("cat_id");
        vId = getArguments().getString("v_id");
        locationId = getArguments().getString("location_id");
        channelId = getArguments().getString("channel_id");
        h5BarStyle =  (EmH5BarStyle) getArguments().getSerializable("h5_bar_style");
    }

    /**
     * Sets up the adapter and listeners, shows the progress view, and then starts the category
     * request, which in turn triggers the first feed load.
     */
    private void setupList() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(getActivity(), imageLoader);
        recyclerView.setAdapter(adapter);

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(2, true, false);
                recyclerView.setRefreshing(false);
            }
        });

        adapter.setOnItemClickListener(new MyEasyRecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is checked against the data size because clicks can arrive for
                // positions outside the feed items, and a loaded ad is no Feed to open.
                if (adapter != null && position >= 0 && position < adapter.getAllData().size()
                        && adapter.getAllData().get(position) instanceof Feed) {
                    Feed feed = (Feed) adapter.getAllData().get(position);
                    // Opens the feed's detail page with all the ids this fragment holds, then
                    // prefetches the click report URL and sends a news event for the feed id.
                    EmH5Activity.startWithIds(
                            getActivity(),
                            feed.detailUrl,
                            vId,
                            locationId,
                            catId,
                            channelId,
                            feed.id,
                            h5BarStyle
                    );
                    adapter.prefetch(feed.clickReportUrl);
                    FeedApi.getInstance().reportEventNews(locationId, catId, 3, feed.id);
                }
            }
        });

        // The footer layout is shown at the end of the list, and each time it becomes visible
        // onMoreShow decides whether to fetch the next page.
        adapter.setMore(R.layout.em_footer_loading, new MyEasyRecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // pageIndex is incremented before the request, and requestData reads it to compute
                // the page number. hasMore stays false until that page answers, so the footer
                // showing again meanwhile asks nothing.
                if (hasMore) {
                    hasMore = false;
                    pageIndex++;
                    requestData(2, false, false);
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
                // 获取屏幕上显示的第一条item的位置和最后一条的位置
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();

                // Both ends must be real positions, and last must be above 0, so a pass where only
                // position 0 is visible reports nothing.
                if (first >= 0 && last > 0) {
                    for (int i = first; i <= last; i++) {
                        // The index is checked against the data size because visible rows can
                        // include positions beyond the data, such as the footer.
                        if (i < adapter.getAllData().size() && adapter.getAllData().get(i) instanceof Feed) {
                            Feed feed = (Feed) adapter.getAllData().get(i);
                            // 每条只上报一次
                            if (!feed.showReported) {
                                feed.showReported = true;
                                FeedApi.getInstance().reportEventNews(locationId, catId, 2, feed.id);
                            }
                            // 列表加载广告
                            if (loadType == 0 && "sdkads".equals(feed.type) && !feed.exposed) {
                                feed.exposed = true;
                                loadAd(feed.id, i);
                            }
                        }
                    }
                }
            }
        });

        // The first page starts from pageIndex 0, so requestData computes page 1.
        pageIndex = 0;
        recyclerView.showProgress();

        // The category answer sets catId and sends the first feed request, so no list request is
        // made until categories arrive.
        loadTags();
    }

    private void loadTags() {
        FeedApi.getInstance().getVideoCategories(locationId, new CatalogCallback() {
            @Override
            public void success(final List<Category> categories) {
                // The first category replaces the catId from the arguments and loads the initial
                // list with clear set, so the list shown always matches the selected first tag. An
                // answer arriving after the fragment has left its activity is dropped.
                if (getActivity() != null && categories != null && categories.size() > 0) {
                    Category category = categories.get(0);
                    catId = category.catId;
                    requestData(1, false, true);

                    // One set of layout params, with a fixed 70 by 20 dp size and margins, is
                    // shared by every tag view added below.
                    ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ScreenUtils.dp2px(70.0F), ScreenUtils.dp2px(20.0F));
                    mlp.leftMargin = ScreenUtils.dp2px(10.0F);
                    mlp.rightMargin = ScreenUtils.dp2px(10.0F);
                    mlp.topMargin = ScreenUtils.dp2px(5.0F);
                    mlp.bottomMargin = ScreenUtils.dp2px(5.0F);
                    tagViews = new ArrayList<>();

                    for (final Category tagCategory: categories) {
                        final TextView tagView = new TextView(getActivity());
                        tagView.setText(tagCategory.catName);
                        tagView.setGravity(Gravity.CENTER);

                        // The position drives both the colour set and the initial selection; it
                        // matches the view's index in tagViews because both follow category order.
                        final int position = categories.indexOf(tagCategory);
                        // The colours repeat every five tags; for example, a tag at position 7
                        // gives 7 % 5 = 2 and gets the third colour set.
                        switch (position % 5) {
                            case 0:
                                tagView.setTextColor(Color.parseColor("#30B0AD"));
                                tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_cyan));
                                break;
                            case 1:
                                tagView.setTextColor(Color.parseColor("#00925C"));
                                tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_green));
                                break;
                            case 2:
                                tagView.setTextColor(Color.parseColor("#EA7752"));
                                tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_orange));
                                break;
                            case 3:
                                tagView.setTextColor(Color.parseColor("#5C5CC6"));
                                tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_purple));
                                break;
                            default:
                                tagView.setTextColor(Color.parseColor("#E6B830"));
                                tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_yellow));
                                break;
                        }

                        // Only the first tag starts selected, which matches the catId set from
                        // categories.get(0) above.
                        if (position == 0) {
                            tagView.setSelected(true);
                            tagView.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            tagView.setSelected(false);
                            setTagColor(position, tagView);
                        }

                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Deselects every other tag first, so at most the tapped tag can
                                // still be selected when the check below runs.
                                clearOtherSelection(view);
                                // Tapping the selected tag only deselects it and restores its
                                // colour; catId and the list stay as they are. Tapping another tag
                                // selects it and loads its list.
                                if (view.isSelected()) {
                                    view.setSelected(false);
                                    setTagColor(position, tagView);
                                } else {
                                    view.setSelected(true);
                                    tagView.setTextColor(Color.parseColor("#FFFFFF"));

                                    catId = tagCategory.catId;
                                    recyclerView.showProgress();
                                    // pageIndex and cursor are reset before requestData, so the new
                                    // category starts at its own page 1 and replaces the old list.
                                    pageIndex = 0;
                                    cursor = "";
                                    requestData(2, false, true);
                                    if (!TextUtils.isEmpty(catId)) {
                                        // The type event is sent only when the new catId is
                                        // non-empty.
                                        FeedApi.getInstance().reportEventType(locationId, catId, 1);
                                    }
                                }
                            }
                        });

                        tagViews.add(tagView);
                        tagLayout.addView(tagView, mlp);
                    }
                }
            }

            @Override
            public void failed() {
                // A failed category request shows the error view, and no feed request is sent,
                // because feed loading only starts from the success path.
                recyclerView.showError();
            }
        });
    }

    /**
     * Restores the unselected text colour for a tag, using the same position % 5 mapping as
     * loadTags, without touching the background.
     */
    public void setTagColor(int position, TextView tagView) {
        switch (position % 5) {
            case 0:
                tagView.setTextColor(Color.parseColor("#30B0AD"));
                break;
            case 1:
                tagView.setTextColor(Color.parseColor("#00925C"));
                break;
            case 2:
                tagView.setTextColor(Color.parseColor("#EA7752"));
                break;
            case 3:
                tagView.setTextColor(Color.parseColor("#5C5CC6"));
                break;
            default:
                tagView.setTextColor(Color.parseColor("#E6B830"));
                break;
        }
    }

    private void clearOtherSelection(View selected) {
        if (tagViews != null) {
            for (TextView t: tagViews) {
                // The index in tagViews is the tag's category position, so each deselected tag
                // gets back its own colour.
                int position = tagViews.indexOf(t);
                if (!selected.equals(t)) {
                    t.setSelected(false);
                    setTagColor(position, t);
                }
            }
        }
    }

    /**
     * Refresh always asks for page 1. Otherwise the page is 1 + pageIndex, so pageIndex 2 requests
     * page 3. The current cursor is sent in both cases. An answer for a category the user has left
     * since, by tapping another tag, is dropped.
     */
    private void requestData(int isFirst, final boolean refresh, final boolean clear) {
        final int page = refresh ? 1 : 1 + pageIndex;
        // Captured so that the callbacks can tell whether the selected category has changed since
        // this request was sent.
        final String requestCatId = catId;
        FeedApi.getInstance().loadFeeds(true, locationId, catId, page, cursor, isFirst, new FeedListCallback() {
            @Override
            public void onSuccess(FeedPage feedPage) {
                if (!TextUtils.equals(requestCatId, catId)) {
                    return;
                }
                onDataLoaded(feedPage, refresh, clear);
            }

            @Override
            public void onFailure() {
                if (!TextUtils.equals(requestCatId, catId)) {
                    return;
                }
                // 首页第一次加载失败才显示错误页面
                if (page == 1 && !refresh) {
                    recyclerView.showError();
                } else if (!refresh) {
                    // A failed later page is asked again when the footer next shows.
                    pageIndex--;
                    hasMore = true;
                }
            }
        });
    }

    /**
     * Order matters here: clearing happens before the null checks, so a clearing load with no page
     * leaves an empty list. hasMore and loadType are updated even when the page has no feeds.
     */
    private void onDataLoaded(FeedPage feedPage, boolean refresh, boolean clear) {
        if (clear) {
            if (adapter == null) {
                return;
            }
            adapter.clear();
        }

        if (feedPage == null) {
            return;
        }

        // A page with hasMore false still has its feeds added below; it only stops onMoreShow from
        // asking for more.
        this.hasMore = feedPage.hasNext;
        this.loadType = feedPage.preload;

        if (feedPage.feeds == null) {
            return;
        }

        if (adapter == null ) {
            return;
        }

        // A refresh leaves the cursor to the list's end, where later pages go on.
        if (!refresh) {
            // Example: for rowKeys "a", "b", "0" at the end of a page, updateCursor sets the
            // cursor to "b".
            updateCursor(feedPage.feeds);
        }

        if (refresh) {
            // Items marked top from earlier loads are removed before the refreshed feeds go in at
            // index 0, so older top items do not stay below the new ones.
            removeTopItems();
            adapter.insertAll(feedPage.feeds, 0);
            recyclerView.scrollToPosition(0);

            if (loadType == 1) {
                // Because the new feeds were inserted at index 0, their indices are exactly 0 to
                // size - 1.
                for (int i = 0; i < feedPage.feeds.size(); i++) {
                    if (adapter.getAllData().get(i) instanceof Feed) {
                        Feed feed = (Feed) adapter.getAllData().get(i);
                        // 列表加载广告
                        if ("sdkads".equals(feed.type)) {
                            loadAd(feed.id, i);
                        }
                    }
                }
            }
        } else {
            // The size before appending is the index of the first new feed. The loop bound also
            // stays inside the adapter's data.
            int start = adapter.getAllData().size();
            adapter.addAll(feedPage.feeds);

            if (loadType == 1) {
                for (int i = start; i < start + feedPage.feeds.size() && i < adapter.getAllData().size(); i++) {
                    if (adapter.getAllData().get(i) instanceof Feed) {
                        Feed feed = (Feed) adapter.getAllData().get(i);
                        // 列表加载广告
                        if ("sdkads".equals(feed.type)) {
                            loadAd(feed.id, i);
                        }
                    }
                }
            }
        }

    }

    /**
     * Scans from the end and takes the last rowKey that is neither empty nor "0". If no feed
     * qualifies, the previous cursor is kept.
     */
    private void updateCursor(List<Feed> feeds) {
        if (feeds != null && feeds.size() > 0) {
            for (int i = feeds.size() - 1; i >= 0; i--) {
                String fetchKey = feeds.get(i).rowKey;
                if (!TextUtils.isEmpty(fetchKey) && !"0".equals(fetchKey)) {
                    cursor = fetchKey;
                    break;
                }
            }
        }
    }

    /**
     * The ad key is the feed id. The slot at the position is taken when the request starts; the ad
     * goes where that slot is when it arrives, and is dropped if the list no longer holds it.
     */
    private synchronized void loadAd(String key, final int position) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The caller must pass an index inside the adapter's data. The object is kept so the ad
        // can be placed by identity rather than by an index that later inserts or removals may
        // shift.
        final Object slot = adapter.getAllData().get(position);

        try {
            // If the native ad classes are not on the classpath, forName throws and the catch
            // prints the trace, so no ad is requested.
            if (Class.forName("com.yd.common.pojo.YdNativePojo") != null) {
                new YdNative.Builder(getActivity())
                        .setKey(key)
                        .setAdCount(1)
                        .setMaxTimeoutSeconds(10)
                        .setNativeListener(new AdViewNativeListener() {
                            @Override
                            public void onAdDisplay(List<YdNativePojo> pojos) {
                                if (pojos != null && pojos.size() > 0) {
                                    final YdNativePojo pojo = pojos.get(0);
                                    // The slot is looked up again when the ad arrives. After a
                                    // clear or a tag switch it is no longer in the list, so the ad
                                    // is dropped.
                                    int at = adapter == null ? -1 : adapter.getAllData().indexOf(slot);
                                    if (at >= 0) {
                                        adapter.update(pojo, at);
                                    }
                                }
                            }

                            @Override
                            public void onAdFailed(YdError ydError) {

                            }

                            @Override
                            public void onAdClick(int i, String s) {

                            }
                        }).build().requestNative();

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the items that are not Feeds marked isTop 1, keeping their order, and puts the
     * rest back into the adapter.
     */
    private void removeTopItems() {
        if (adapter != null && adapter.getAllData() != null && adapter.getAllData().size() > 0) {
            List<Object> objects = new ArrayList<>();
            objects.addAll(adapter.getAllData());

            // Removing from the end keeps the lower indices valid while items are dropped.
            for (int i = objects.size() - 1; i >= 0; i--) {
                if (objects.get(i) instanceof Feed && ((Feed) objects.get(i)).isTop == 1) {
                    objects.remove(i);
                }
            }

            adapter.clear();
            adapter.addAll(objects);
        }
    }

    /**
     * The image loader is not put into the arguments; it is set on the fragment, and setupList
     * passes it to the adapter.
     */
    public static NewsListFragment newInstance(String vId, String locationId, String catId, String channelId,
                                               EmImageLoader imageLoader, EmH5BarStyle h5BarStyle,
                                               EmTextStyle textStyle) {
        // Every id and both styles go through the arguments bundle, which initData reads back.
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString("v_id", vId);
        args.putString("cat_id", catId);
        args.putString("location_id", locationId);
        args.putString("channel_id", channelId);
        args.putSerializable("h5_bar_style", h5BarStyle);
        args.putSerializable("text_style", textStyle);

        fragment.setArguments(args);
        fragment.setImageLoader(imageLoader);
        return fragment;
    }
}
