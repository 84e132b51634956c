/*
 * Builds a tabbed news feed inside a container that sits somewhere below an EmNestedScrollView. It
 * couples the outer scroll with the feed's tab bar. One of the init overloads must run first: it
 * locks portrait orientation, finds the scroll view, inflates the news and empty views, and starts
 * the category request. When categories arrive, initViewPager creates one fragment page per
 * category, styles the tab bar, and binds a pager adapter. The scroll view's turn, pull and up
 * callbacks share the flags forbidScrollUp and lockRefresh. Together they snap the content to the
 * tab bar, pin it there until scrollToTop, and run one pull-to-refresh at a time on the current
 * page.
 */
package com.yd.em.single;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.em.BaseDelegate;
import com.yd.em.EmH5BarStyle;
import com.yd.em.EmImageLoader;
import com.yd.em.EmTabStyle;
import com.yd.em.EmTextStyle;
import com.yd.em.api.CatalogCallback;
import com.yd.em.api.FeedApi;
import com.yd.em.model.Category;
import com.yd.em.nested.EmNestedFragment;
import com.yd.em.nested.EmNestedRefreshListener;
import com.yd.em.nested.NestedFragment;
import com.yd.em.util.NotchUtil;
import com.yd.em.util.ScreenUtils;
import com.yd.em.widget.EmNestedScrollView;
import com.yd.empty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 瀑布流上下联动
 */
public class NestedUpDelegate extends BaseDelegate {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvCatalog;
    private RelativeLayout rlMore;
    private LinearLayout llRefreshLoading;
    private EmNestedScrollView nestedScrollView;

    private View emptyView;
    private View newsView;
    private String vUid;
    private String channelId;
    private String locationId;
    private Fragment fragment;
    private FragmentPagerAdapter adapter;
    private List<Category> catList;
    private List<Fragment> fragments;
    private EmH5BarStyle emH5BarStyle;
    private AppCompatActivity appCompatActivity;
    private EmNestedScrollListener scrollListener;
    private EmTextStyle emTextStyle;

    /**
     * Computed once per initViewPager call from the tab bar's on-screen y minus externalTopHeight.
     * The scroll callbacks use it as the offset that pins the tab bar.
     */
    private int headerPosY;//头部距离父布局顶部的距离
    private int externalTopHeight;
    private int externalBottomHeight;
    /**
     * Set by turn() and cleared by scrollToTop(). While it is true, any upward change in scroll
     * position is snapped back to headerPosY.
     */
    private boolean forbidScrollUp;//强制不触发上滑，scrollToTop时变false，并再次setNeedTurn(true)
    /**
     * Guards pull() so that a second pull is ignored until the running refresh reports success or
     * failure.
     */
    private boolean lockRefresh;
    private boolean hideTabLayout;
    /**
     * Delay in milliseconds used by both scrollToTop and turn() before they move the scroll view.
     * It is 0 unless set.
     */
    private long delayTimestamp;

    private EmImageLoader emImageLoader;
    private EmTabStyle emTabStyle;

    /**
     * activity容器中初始化
     *
     * @param appCompatActivity activity
     * @param container         主动加载视图的容器
     * @param vUid              媒体id
     * @param locationId        广告位id
     */
    public void init(AppCompatActivity appCompatActivity, ViewGroup container, String vUid, String locationId, EmImageLoader emImageLoader) {
        init(appCompatActivity, container, vUid, locationId, "", emImageLoader);
    }

    /**
     * activity容器中初始化
     *
     * @param appCompatActivity activity
     * @param container         主动加载视图的容器
     * @param vUid              媒体id
     * @param locationId        广告位id
     * @param channelId         频道id
     */
    public void init(AppCompatActivity appCompatActivity, ViewGroup container, String vUid, String locationId, String channelId, EmImageLoader emImageLoader) {
        // The activity is kept so that initViewPager builds the adapter on its support fragment
        // manager. If it is set, it takes precedence over a fragment.
        this.appCompatActivity = appCompatActivity;
        appCompatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖向展示
        doInit(container, vUid, locationId, channelId, emImageLoader);
    }

    /**
     * fragment容器中初始化
     *
     * @param container  主动加载视图的容器
     * @param vUid       媒体id
     * @param locationId 广告位id
     */
    public void init(Fragment fragment, ViewGroup container, String vUid, String locationId, EmImageLoader emImageLoader) {
        init(fragment, container, vUid, locationId, "", emImageLoader);
    }

    /**
     * fragment容器中初始化
     *
     * @param container  主动加载视图的容器
     * @param vUid       媒体id
     * @param locationId 广告位id
     * @param channelId  频道id
     */
    public void init(Fragment fragment, ViewGroup container, String vUid, String locationId, String channelId, EmImageLoader emImageLoader) {
        // The fragment is kept so that, when no activity was given, the adapter uses its child
        // fragment manager. Orientation is only locked if the fragment is already attached to an
        // activity.
        this.fragment = fragment;
        if (fragment != null) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖向展示
            }
        }
        doInit(container, vUid, locationId, channelId, emImageLoader);
    }

    /**
     * The container must have an EmNestedScrollView among its ancestors. The loop climbs parent by
     * parent until it meets one, and every ancestor passed on the way is cast to ViewGroup.
     */
    private void doInit(ViewGroup container, String vUid, String locationId, String channelId, EmImageLoader emImageLoader) {
        initConfig(container.getContext());
        // 向上查找外层的EmNestedScrollView
        ViewGroup parent = (ViewGroup) container.getParent();
        for (; !(parent instanceof EmNestedScrollView); ) {
            parent = (ViewGroup) parent.getParent();
        }
        nestedScrollView = (EmNestedScrollView) parent;

        this.vUid = vUid;
        this.locationId = locationId;
        this.channelId = channelId;
        this.emImageLoader = emImageLoader;

        // Both views go into the container together, and the visibility of the two is toggled by
        // showEmptyView and hideEmptyView, so exactly one of them is shown at a time.
        newsView = View.inflate(container.getContext(), R.layout.em_view_nested, null);
        emptyView = View.inflate(container.getContext(), R.layout.em_view_no_data, null);

        viewPager = newsView.findViewById(R.id.viewPager);
        tabLayout = newsView.findViewById(R.id.tabLayout);
        llRefreshLoading = newsView.findViewById(R.id.ll_refresh_loading);
        rlMore = newsView.findViewById(R.id.rl_more);
        tvCatalog = newsView.findViewById(R.id.tv_catalog);

        // Any views already in the container are removed first, so calling init again replaces the
        // earlier feed rather than stacking a second one.
        container.removeAllViews();
        container.addView(newsView);
        container.addView(emptyView);
        hideEmptyView();
        initView();
    }

    /**
     * 设置外部上部高度
     */
    public void setExternalTopHeight(int externalTopHeight) {
        this.externalTopHeight = externalTopHeight;
    }

    /**
     * 设置外部下部高度
     */
    public void setExternalBottomHeight(int externalBottomHeight) {
        this.externalBottomHeight = externalBottomHeight;
    }

    /**
     * h5浏览控制
     */
    public void setEmH5BarStyle(EmH5BarStyle emH5BarStyle) {
        this.emH5BarStyle = emH5BarStyle;
    }

    /**
     * 设置tab样式
     */
    public void setEmTabStyle(EmTabStyle emTabStyle) {
        this.emTabStyle = emTabStyle;
    }

    /**
     * 设置是否只加载第一个栏目
     *
     * @param hideTabLayout true只加载第一个栏目，false加载全部栏目
     */
    public void setHideTabLayout(boolean hideTabLayout) {
        this.hideTabLayout = hideTabLayout;
    }

    /**
     * 设置文字格式
     */
    public void setEmTextStyle(EmTextStyle emTextStyle) {
        this.emTextStyle = emTextStyle;
    }

    /**
     * 滚动监听
     */
    public void setScrollListener(EmNestedScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 设置延迟切换时间
     */
    public void setDelayTimestamp(long delayTimestamp) {
        this.delayTimestamp = delayTimestamp;
    }

    /**
     * 滚到顶部
     */
    public void scrollToTop() {
        // forbidScrollUp is cleared at once, so the snap-back in onScrollChange stops before the
        // delayed scroll runs. The scroll view's flags are restored only after delayTimestamp.
        if (nestedScrollView != null) {
            forbidScrollUp = false;
            nestedScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.setNeedTurn(true);
                    nestedScrollView.setNeedScroll(true);
                    nestedScrollView.fling(0);
                    nestedScrollView.smoothScrollTo(0, 0);//滚到顶部
                }
            }, delayTimestamp);
        }
    }

    /**
     * 请求栏目失败时显示空视图
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        newsView.setVisibility(View.GONE);
    }

    /**
     * 隐藏空视图，显示资讯视图
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        newsView.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the three scroll view callbacks and the scroll listener, then starts the first
     * category request. The pager is built later, when that request succeeds.
     */
    private void initView() {
        nestedScrollView.setNeedTurn(true);

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollY below oldScrollY means the content moved back up toward the header.
                // While pinned, the view is forced back to headerPosY and setNeedPull(true) is
                // set, which lets a further pull reach pull().
                if (scrollY < oldScrollY && forbidScrollUp) {
                    nestedScrollView.setNeedPull(true);//允许下滑
                    nestedScrollView.scrollTo(0, headerPosY);//滚回头部位置
                }
            }
        });

        nestedScrollView.setNestedTurnListener(new EmNestedScrollView.NestedTurnListener() {
            @Override
            public void turn() {
                // The flag is set before the delayed scroll, so that upward movement during the
                // delay is already snapped back to headerPosY.
                forbidScrollUp = true;
                nestedScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nestedScrollView.fling(headerPosY);
                        nestedScrollView.smoothScrollTo(0, headerPosY);
                        nestedScrollView.setNeedTurn(false);//不允许上滑
                        nestedScrollView.setNeedScroll(false);
                        if (scrollListener != null) {
                            scrollListener.scrollToTab();
                        }
                    }
                }, delayTimestamp);
            }

            @Override
            public void pull() {
                // For example, two pulls in a row start only one refreshData. The second returns
                // here until refreshSuccess or refreshFailure clears the lock and hides the
                // loading row.
                if (lockRefresh) {
                    return;
                }
                lockRefresh = true;
                llRefreshLoading.setVisibility(View.VISIBLE);

                refreshData(new EmNestedRefreshListener() {
                    @Override
                    public void refreshSuccess() {
                        lockRefresh = false;
                        llRefreshLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void refreshFailure() {
                        lockRefresh = false;
                        llRefreshLoading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void up() {
                // up() shares scrollToTop, including its delay, with the public call.
                scrollToTop();
            }
        });

        rlMore.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);

        // The lists are created empty before the request, so refreshData sees an empty page list,
        // not null, until categories have arrived.
        catList = new ArrayList<>();
        fragments = new ArrayList<>();

        requestCat(null);
    }

    /**
     * The refresh listener, when one asked again for the categories, is told how that went.
     */
    private void requestCat(final EmNestedRefreshListener refreshListener) {
        FeedApi.getInstance().getFeedCategories(locationId, new CatalogCallback() {
            @Override
            public void success(final List<Category> list) {
                // The news view is shown and the refresh listener is told of success as soon as
                // the request succeeds, even when the list turns out to be null and no pages are
                // added.
                hideEmptyView();
                if (refreshListener != null) {
                    refreshListener.refreshSuccess();
                }
                if (list == null) {
                    return;
                }

                // Categories are appended to any already held. initViewPager then adds tabs for
                // the whole list, and pages are appended to the fragments list.
                catList.addAll(list);
                initViewPager();
            }

            @Override
            public void failed() {
                showEmptyView();
                if (refreshListener != null) {
                    refreshListener.refreshFailure();
                }
            }
        });
    }

    private void initViewPager() {
        // headerPosY depends on where the tab bar is on screen when the categories arrive. For
        // example, a screen y of 600 with externalTopHeight 120 gives 480.
        int[] location = new int[2];
        tabLayout.getLocationOnScreen(location);//获取坐标
        headerPosY = location[1] - externalTopHeight;//头部距离父容器的距离，所以需要处理上部外布局高度

        // With hideTabLayout set, only the first category gets a page, and with no categories
        // there are no pages. Otherwise each category gets one page, in list order, so page index
        // matches category index.
        if (hideTabLayout) {
            if (catList.size() > 0) {
                EmNestedFragment emNestedFragment = EmNestedFragment.newInstance(vUid, locationId, catList.get(0).catId, channelId, emImageLoader, emH5BarStyle, emTextStyle);
                emNestedFragment.setImageLoader(emImageLoader);
                fragments.add(emNestedFragment);
            }
        } else {
            for (int i = 0; i < catList.size(); i++) {
                Category catalog = catList.get(i);
                Fragment fragment = null;
                // This one category id gets a different fragment type.
                if ("1098".equals(catalog.catId)) {
                    fragment = NestedFragment.newInstance(vUid, locationId, catalog.catId, channelId, emH5BarStyle);
                } else {
                    fragment = EmNestedFragment.newInstance(vUid, locationId, catalog.catId, channelId, emImageLoader, emH5BarStyle, emTextStyle);
                    ((EmNestedFragment) fragment).setImageLoader(emImageLoader);
                }
                fragments.add(fragment);
            }
        }

        // When a style is given, each colour falls back to its own default if empty, and the
        // indicator height is taken from the style as is. Without a style, the indicator height is
        // 0.
        if (emTabStyle != null) {
            if (!TextUtils.isEmpty(emTabStyle.normalTextColor) && !TextUtils.isEmpty(emTabStyle.selectedTextColor)) {
                tabLayout.setTabTextColors(Color.parseColor(emTabStyle.normalTextColor), Color.parseColor(emTabStyle.selectedTextColor));// 设置tab的字体颜色
            } else {
                tabLayout.setTabTextColors(Color.parseColor("#828A94"), Color.parseColor("#3877D0"));// 设置tab的字体颜色
            }
            if (!TextUtils.isEmpty(emTabStyle.indicatorColor)) {
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(emTabStyle.indicatorColor));
            } else {
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#3877D0"));
            }
            tabLayout.setSelectedTabIndicatorHeight(emTabStyle.indicatorHeight);
            if (!TextUtils.isEmpty(emTabStyle.backgroundColor)) {
                tabLayout.setBackgroundColor(Color.parseColor(emTabStyle.backgroundColor));
            } else {
                tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);// 设置tab的填充方式
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabTextColors(Color.parseColor("#828A94"), Color.parseColor("#3877D0"));// 设置tab的字体颜色
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#3877D0"));//设置选中的指示线颜色
            tabLayout.setSelectedTabIndicatorHeight(0);//设置选中指示线的高度
            tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);// 设置tab的填充方式
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // The map is keyed by tab text. Two categories with the same name keep the id of the later
        // one, and a missing name or id is stored as an empty string.
        final Map<String, String> catIdByName = new HashMap<>();
        for (int i = 0; i < catList.size(); i++) {
            Category catalog = catList.get(i);
            String catId = catalog.catId;
            String catName = catalog.catName;
            if (TextUtils.isEmpty(catId)) {
                catId = "";
            }
            if (TextUtils.isEmpty(catName)) {
                catName = "";
            }
            catIdByName.put(catName, catId);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(catId);
            tab.setText(catName);
            tabLayout.addTab(tab);//加载tab栏
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The id is looked up by the tab's text rather than its tag, so the report is sent
                // only if the text maps to a non-empty id.
                String catName = (String) tab.getText();
                if (TextUtils.isEmpty(catName)) {
                    return;
                }
                tvCatalog.setText(catName + "资讯");

                // Each selection whose id is not empty triggers reportEventType with event type 1
                // for this location and category.
                String catId = catIdByName.get(catName);
                if (!TextUtils.isEmpty(catId)) {
                    FeedApi.getInstance().reportEventType(locationId, catId, 1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Both adapter branches serve pages from the shared fragments list and titles from catList
        // by the same index. If neither an activity nor a fragment was given, no adapter is
        // created and the pager stays empty.
        if (appCompatActivity != null) {
            adapter = new FragmentPagerAdapter(appCompatActivity.getSupportFragmentManager()) {

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return catList.get(position).catName;
                }

            };
            bindViewPager();
        } else {
            if (fragment != null) {
                adapter = new FragmentPagerAdapter(fragment.getChildFragmentManager()) {

                    @Override
                    public int getCount() {
                        return fragments.size();
                    }

                    @Override
                    public Fragment getItem(int position) {
                        return fragments.get(position);
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return catList.get(position).catName;
                    }

                };
                bindViewPager();
            }
        }
    }

    private void bindViewPager() {
        // setupWithViewPager fills the TabLayout from the adapter's page count and titles, so the
        // tabs shown follow the fragments list.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来
        tabLayout.setTabsFromPagerAdapter(adapter);//给Tabs设置适配器

        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Sizes the pager to fill the screen below the tab bar, less the outer top and bottom
        // areas, plus one pixel. For example, 1920 - 100 - 120 - 150 + 1 = 1551.
        layoutParams.height = ScreenUtils.getScreenHeight() - tabLayout.getHeight() - externalTopHeight - externalBottomHeight + 1;
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    private int getStatusBarHeight() {
        // 获得状态栏高度
        int resourceId = nestedScrollView.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not found, and in that case the height is
        // reported as 0.
        return resourceId > 0 ? nestedScrollView.getContext().getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 判断是否是刘海屏
     */
    public boolean isAlien(Activity activity) {
        // A null activity is treated as having no notch; otherwise the answer comes from
        // NotchUtil.
        if (activity == null) {
            return false;
        }
        return NotchUtil.hasNotch(activity);
    }

    /**
     * 刷新当前栏目
     */
    public void refreshData(EmNestedRefreshListener refreshListener) {
        // Without a listener, nothing is refreshed. When fragments is null, the method returns
        // without calling the listener.
        if (refreshListener == null) {
            return;
        }

        // The current pager index picks the page to refresh. For example, index 2 with three pages
        // refreshes the third page if it is an EmNestedFragment, and any other page type reports
        // failure.
        int currentItem = viewPager.getCurrentItem();
        if (fragments == null) {
            return;
        }
        // When the page list is empty, categories are requested again, and the listener is told
        // how that went.
        if (currentItem >= 0) {
            if (fragments.size() > 0) {
                if (currentItem < fragments.size()) {
                    Fragment fragment = fragments.get(currentItem);
                    if (fragment instanceof EmNestedFragment) {
                        ((EmNestedFragment) fragment).refresh(refreshListener);
                    } else {
                        refreshListener.refreshFailure();
                    }
                } else {
                    refreshListener.refreshFailure();
                }
            } else {
                // Zero pages means categories never loaded, so they are requested again. On
                // success, initViewPager builds the pages, and the listener hears the outcome
                // through requestCat.
                requestCat(refreshListener);
            }
        } else {
            refreshListener.refreshFailure();
        }
    }
}
