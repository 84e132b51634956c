/*
 * Shows a feed list for one category at a time, chosen from a row of coloured tags, with paging,
 * event reports and native ads placed into ad slots. onCreateView reads the ids from the arguments
 * that newInstance sets, and setupViews then wires the adapter with its click, load-more and
 * scroll listeners before starting loadCategories. The first category that loadCategories returns
 * triggers the first loadPage. Each answer goes through renderPage, which stores hasMore, adFlag
 * and the lastId cursor, then appends the feeds or inserts them at the top. Feeds of type "sdkads"
 * are placeholders that loadNativeAd swaps for a loaded ad object, so the adapter's list mixes
 * Feed and ad objects and every reader checks the type.
 */
package com.yd.em.nested;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.yd.em.feed.NewsFeedAdapter;
import com.yd.em.h5.EmH5Activity;
import com.yd.em.model.Category;
import com.yd.em.model.Feed;
import com.yd.em.model.FeedPage;
import com.yd.em.widget.EmFlowLayout;
import com.yd.em.widget.EmLoadingDialog;
import com.yd.em.widget.easy.adapter.MyEasyRecyclerArrayAdapter;
import com.yd.empty.R;
import com.yd.ydsdk.YdNative;

import java.util.ArrayList;
import java.util.List;

public class NestedFragment extends Fragment {
    private NewsFeedAdapter adapter;
    /**
     * Kept as a field so the scroll listener can ask it for the visible range.
     */
    private LinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.em_fragment_nested, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        flowLayout = rootView.findViewById(R.id.flowLayout);
        emptyView = rootView.findViewById(R.id.iv_empty);
        // The arguments are read without a null check, so the fragment has to be built through
        // newInstance.
        categoryId = getArguments().getString("cat_id");
        vId = getArguments().getString("v_id");
        locationId = getArguments().getString("location_id");
        channelId = getArguments().getString("channel_id");
        barStyle = (EmH5BarStyle) getArguments().getSerializable("h5_bar_style");
        flowLayout.setVisibility(View.VISIBLE);
        setupViews();
        return rootView;
    }

    private RecyclerView recyclerView;
    private EmFlowLayout flowLayout;
    private String categoryId;
    /**
     * Paging cursor sent with every loadFeeds call. It starts empty, updateCursor moves it
     * forward, and a tag tap resets it.
     */
    private String lastId = "";
    private String vId;
    private String locationId;
    private String channelId;
    private EmTextStyle textStyle;
    private EmImageLoader imageLoader;
    private EmH5BarStyle barStyle;
    /**
     * Tags are added in catalog order, so a tag's index here equals its category's index and picks
     * the same colour.
     */
    private List<TextView> tagViews;
    private EmLoadingDialog loadingDialog;
    private ImageView emptyView;

    /**
     * Needs the views found in onCreateView. It ends by resetting pageIndex and asking for the
     * catalog, and the list loads only once that catalog answers.
     */
    private void setupViews() {
        showContent();

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NewsFeedAdapter(getActivity(), imageLoader, textStyle);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyEasyRecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the adapter's click callback, so it is checked against
                // the current data size, and a loaded ad in the slot is no Feed to open.
                if (adapter != null && position >= 0 && position < adapter.getAllData().size()
                        && adapter.getAllData().get(position) instanceof Feed) {
                    Feed feed = (Feed) adapter.getAllData().get(position);
                    EmH5Activity.startWithIds(getActivity(), feed.detailUrl, vId, locationId, categoryId, channelId, feed.id, barStyle);
                    // Prefetches the feed's click report URL and sends event type 3 for the click.
                    adapter.prefetch(feed.clickReportUrl);
                    FeedApi.getInstance().reportEventNews(locationId, categoryId, 3, feed.id);
                }
            }
        });
        // Each time the loading footer shows, the next page is requested. pageIndex is bumped
        // first, so starting from 0 the first footer asks for page 2 (pageIndex + 1). hasMore is
        // held false until that page answers, so the footer showing again asks nothing meanwhile.
        adapter.setMore(R.layout.em_footer_loading, new MyEasyRecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (hasMore) {
                    hasMore = false;
                    pageIndex++;
                    // The 2 is the isFirst value passed on to loadFeeds, the same as after a tag
                    // tap; only the first category load sends 1. The page number comes from
                    // pageIndex.
                    loadPage(2, false, null);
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
                // Both calls return -1 when nothing is laid out. The check below skips that case,
                // and because it needs lastVisible above 0 it also skips a list whose only visible
                // row is position 0.
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                if (firstVisible >= 0 && lastVisible > 0) {
                    while (firstVisible <= lastVisible) {
                        // Positions at or past the data size, and ad objects that have replaced a
                        // placeholder, are passed over.
                        if (firstVisible < adapter.getAllData().size() && adapter.getAllData().get(firstVisible) instanceof Feed) {
                            Feed feed = (Feed) adapter.getAllData().get(firstVisible);
                            // The showReported flag makes this type-2 event fire once per feed object,
                            // however often it scrolls back into view.
                            if (!feed.showReported) {
                                feed.showReported = true;
                                FeedApi.getInstance().reportEventNews(locationId, categoryId, 2, feed.id);
                            }
                            // With adFlag 0 an ad placeholder is requested only when it first
                            // comes into view. exposed is set before the request, so scrolling
                            // back does not ask again. With adFlag 1, renderPage has already asked
                            // for every placeholder.
                            if (adFlag == 0 && "sdkads".equals(feed.type) && !feed.exposed) {
                                feed.exposed = true;
                                loadNativeAd(feed.id, firstVisible);
                            }
                        }
                        firstVisible++;
                    }
                }
            }
        });

        if (loadingDialog == null) {
            showLoading();
        }

        // With pageIndex 0 the first load asks for page 1, which is the case that hides the
        // loading dialog.
        pageIndex = 0;
        loadCategories();
    }

    /**
     * Builds one tag per category and loads the list for the first one.
     */
    private void loadCategories() {
        FeedApi.getInstance().getVideoCategories(locationId, new CatalogCallback() {
            @Override
            public void success(List<Category> categories) {
                // The first category replaces any cat_id passed in the arguments. An empty
                // catalog leaves the list unloaded and the loading dialog still showing; a failed
                // one shows the empty view. An answer arriving after the fragment has left its
                // activity is dropped.
                if (getActivity() != null && categories != null && categories.size() > 0) {
                    Category initCategory = categories.get(0);
                    categoryId = initCategory.catId;
                    loadPage(1, false, null);
                    // A single params object serves every tag: 70 by 20 dp, 10 dp left and right
                    // margins, 5 dp top and bottom.
                    ViewGroup.MarginLayoutParams flowParams = new ViewGroup.MarginLayoutParams(ScreenUtils.dp2px(70.0F), ScreenUtils.dp2px(20.0F));
                    flowParams.leftMargin = ScreenUtils.dp2px(10.0F);
                    flowParams.rightMargin = ScreenUtils.dp2px(10.0F);
                    flowParams.topMargin = ScreenUtils.dp2px(5.0F);
                    flowParams.bottomMargin = ScreenUtils.dp2px(5.0F);

                    tagViews = new ArrayList<>();
                    for (final Category category : categories) {
                        final TextView tag = new TextView(getActivity());
                        tag.setText(category.catName);
                        tag.setGravity(Gravity.CENTER);
                        // indexOf gives the first equal entry. Colours cycle every five tags, so
                        // index 7 gives 7 % 5 = 2, the orange text and drawable.
                        final int index = categories.indexOf(category);
                        if (index % 5 == 0) {
                            tag.setTextColor(Color.parseColor("#30B0AD"));
                            tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_cyan));
                        } else if (index % 5 == 1) {
                            tag.setTextColor(Color.parseColor("#00925C"));
                            tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_green));
                        } else if (index % 5 == 2) {
                            tag.setTextColor(Color.parseColor("#EA7752"));
                            tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_orange));
                        } else if (index % 5 == 3) {
                            tag.setTextColor(Color.parseColor("#5C5CC6"));
                            tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_purple));
                        } else {
                            tag.setTextColor(Color.parseColor("#E6B830"));
                            tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.em_selector_corner_yellow));
                        }

                        // The first tag starts selected with white text, to match the category
                        // loaded above.
                        if (index == 0) {
                            tag.setSelected(true);
                            tag.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            tag.setSelected(false);
                            applyTagColor(index, tag);
                        }

                        tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Every other tag is deselected and recoloured, while v keeps its
                                // state, so that state decides the toggle below.
                                resetTagSelection(v);
                                // Tapping the already selected tag only deselects it and restores
                                // its colour. categoryId and the list stay as they are.
                                if (v.isSelected()) {
                                    v.setSelected(false);
                                    applyTagColor(index, tag);
                                } else {
                                    v.setSelected(true);
                                    tag.setTextColor(Color.parseColor("#FFFFFF"));
                                    categoryId = category.catId;

                                    showLoading();
                                    if (adapter != null) {
                                        adapter.clear();
                                    }
                                    // Paging starts over for the new category, its cursor too.
                                    pageIndex = 0;
                                    lastId = "";
                                    // Once pageIndex is 0 this asks for page 1, so onSuccess
                                    // dismisses the dialog shown above.
                                    loadPage(2, false, null);

                                    if (!TextUtils.isEmpty(categoryId)) {
                                        FeedApi.getInstance().reportEventType(locationId, categoryId, 1);
                                    }
                                }
                            }
                        });
                        tagViews.add(tag);
                        flowLayout.addView(tag, flowParams);
                    }
                }
            }

            @Override
            public void failed() {
                // A catalog failure leaves no tags and no list, only the empty view.
                hideLoading();
                showEmpty();
            }
        });
    }

    /**
     * Same five-colour cycle as the tag setup, text only. It is used to restore a tag's colour
     * when it loses selection.
     */
    public void applyTagColor(int index, TextView textView) {
        if (index % 5 == 0) {
            textView.setTextColor(Color.parseColor("#30B0AD"));
        } else if (index % 5 == 1) {
            textView.setTextColor(Color.parseColor("#00925C"));
        } else if (index % 5 == 2) {
            textView.setTextColor(Color.parseColor("#EA7752"));
        } else if (index % 5 == 3) {
            textView.setTextColor(Color.parseColor("#5C5CC6"));
        } else {
            textView.setTextColor(Color.parseColor("#E6B830"));
        }
    }

    /**
     * Compares by equals and skips the selected view. A null tagViews, as before the catalog
     * loads, does nothing.
     */
    private void resetTagSelection(View selected) {
        if (tagViews != null) {
            for (TextView textView : tagViews) {
                final int index = tagViews.indexOf(textView);
                if (!selected.equals(textView)) {
                    textView.setSelected(false);
                    applyTagColor(index, textView);
                }
            }
        }
    }

    /**
     * Counts the pages asked for after the first one. Only the load-more listener raises it, only
     * a failed later page lowers it, and setup and tag taps set it back to 0.
     */
    private int pageIndex = 0;
    /**
     * A refresh always asks for page 1. Otherwise the request is for pageIndex + 1, and pageIndex
     * itself is advanced only by the load-more listener. An answer for a category the user has
     * left since, by tapping another tag, is dropped.
     */
    private void loadPage(int isFirst, final boolean refresh, final EmNestedRefreshListener refreshListener) {
        final int requestPage;
        if (refresh) {
            requestPage = 1;
        } else {
            requestPage = pageIndex + 1;
        }
        final String requestCategory = categoryId;
        // lastId and categoryId are read when the request is sent, and requestCategory keeps the
        // category for checking the answer.
        FeedApi.getInstance().loadFeeds(true, locationId, categoryId, requestPage, lastId, isFirst, new FeedListCallback() {
            @Override
            public void onSuccess(FeedPage page) {
                if (!TextUtils.equals(requestCategory, categoryId)) {
                    return;
                }
                // Only the first page dismisses the loading dialog. Later pages just show the
                // content.
                if (requestPage == 1) {
                    hideLoading();
                }
                showContent();
                if (refreshListener != null) {
                    refreshListener.refreshSuccess();
                }

                renderPage(page, refresh);
            }

            @Override
            public void onFailure() {
                if (!TextUtils.equals(requestCategory, categoryId)) {
                    return;
                }
                if (requestPage == 1) {
                    hideLoading();
                    showEmpty();
                } else {
                    // A failed later page is asked again when the footer next shows.
                    pageIndex--;
                    hasMore = true;
                }

                if (refreshListener != null) {
                    refreshListener.refreshFailure();
                }
            }
        });
    }

    /**
     * Packs the ids and the serializable bar style under the keys that onCreateView reads back.
     */
    public static NestedFragment newInstance(String vId, String locId, String catId, String channelId,
                                             EmH5BarStyle barStyle) {
        NestedFragment newsFragment = new NestedFragment();
        Bundle data = new Bundle();
        data.putString("v_id", vId);
        data.putString("cat_id", catId);
        data.putString("location_id", locId);
        data.putString("channel_id", channelId);
        data.putSerializable("h5_bar_style", barStyle);
        newsFragment.setArguments(data);
        return newsFragment;
    }

    /**
     * Copied from page.preload. At 1, renderPage asks for every ad placeholder at once; at 0, each
     * one is asked for when it scrolls into view.
     */
    private int adFlag;
    /**
     * Starts false, so the footer requests nothing until a page reports hasNext.
     */
    private boolean hasMore;

    /**
     * showEmpty and showContent switch between the list and the empty image.
     */
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void renderPage(FeedPage page, boolean refresh) {
        if (page != null) {
            // These two are stored even when the page carries no feeds, so such a page can still
            // end paging.
            hasMore = page.hasNext;
            adFlag = page.preload;

            if (page.feeds == null) {
                return;
            }

            if (adapter == null) {
                return;
            }

            // The cursor moves before the feeds are added, so the next request continues after
            // this page.
            updateCursor(page.feeds);
            if (refresh) {
                // On refresh the old pinned items (isTop 1) are removed first and the new page is
                // inserted at the front, so the pins it brings replace them.
                removeTopItems();
                adapter.insertAll(page.feeds, 0);
                recyclerView.scrollToPosition(0);
                if (adFlag == 1) {
                    // The new page sits at indexes 0 to size - 1, so a page of 10 scans positions
                    // 0 to 9 for placeholders.
                    for (int i = 0; i < page.feeds.size(); i++) {
                        if (adapter.getAllData().get(i) instanceof Feed) {
                            Feed feed = (Feed) adapter.getAllData().get(i);
                            if ("sdkads".equals(feed.type)) {
                                loadNativeAd(feed.id, i);
                            }
                        }
                    }
                }
            } else {
                // src is the size before appending. With 20 items and a page of 10, positions 20
                // to 29 are scanned.
                int src = adapter.getAllData().size();
                adapter.addAll(page.feeds);
                if (adFlag == 1) {
                    for (int i = src; i < adapter.getAllData().size(); i++) {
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

    /**
     * Walks backwards to the last feed whose rowKey is neither empty nor "0". For rowKeys "x", ""
     * and "0" that gives "x". A page without such a key leaves lastId unchanged.
     */
    private void updateCursor(List<Feed> items) {
        if (items != null && items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Feed item = items.get(i);
                if (!TextUtils.isEmpty(item.rowKey) && !"0".equals(item.rowKey)) {
                    lastId = item.rowKey;
                    break;
                }
            }
        }
    }

    /**
     * The slot at the position is taken when the request starts. The loaded ad is written where
     * that slot is when it arrives, and dropped if the list no longer holds it. Without an
     * activity, after the fragment has left it, no ad is asked for.
     */
    private synchronized void loadNativeAd(final String key, final int position) {
        if (TextUtils.isEmpty(key) || getActivity() == null) {
            return;
        }
        // position has to be inside the data list. Every caller passes an index it has just read
        // from that list.
        final Object slot = adapter.getAllData().get(position);
        try {
            // Class.forName throws, rather than returning null, when the ad class is missing. The
            // catch below then prints the trace and no ad is requested.
            if (Class.forName("com.yd.common.pojo.YdNativePojo") != null) {
                //创建 YdNative
                YdNative ydNative = new YdNative.Builder(getActivity())
                        .setKey(key)
                        .setAdCount(1)
                        .setMaxTimeoutSeconds(10)
                        .setNativeListener(new AdViewNativeListener() {
                            @Override
                            public void onAdDisplay(List<YdNativePojo> ydNativePojoList) {
                                if (ydNativePojoList != null && ydNativePojoList.size() > 0) {
                                    //第一个作为广告渲染
                                    YdNativePojo ydNativePojo = ydNativePojoList.get(0);
                                    // Found by equality in the current list, because inserts or
                                    // removals since the request may have moved the slot.
                                    int at = adapter == null ? -1 : adapter.getAllData().indexOf(slot);
                                    if (at >= 0) {
                                        adapter.update(ydNativePojo, at);
                                    }
                                }
                            }

                            // Clicks and failures are not handled here, so a failed ad leaves its
                            // placeholder feed in the list.
                            @Override
                            public void onAdClick(int i, String s) {

                            }

                            @Override
                            public void onAdFailed(YdError error) {

                            }
                        }).build();
                //广告请求
                ydNative.requestNative();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list without feeds whose isTop is 1. Everything else keeps its order.
     */
    private void removeTopItems() {
        if (adapter != null && adapter.getAllData() != null && adapter.getAllData().size() > 0) {
            List objects = new ArrayList<>();
            objects.addAll(adapter.getAllData());
            // Removing from the end keeps the indexes not yet visited valid.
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
     * Creates the dialog from getContext on first use and shows it only if it is not already
     * showing, so repeated calls do not stack dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new EmLoadingDialog(getContext());
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Any exception thrown while dismissing is swallowed.
     */
    private void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
