/*
 * Embeds a category-tabbed news pager inside a host screen's EmNestedScrollView. An init overload
 * locks portrait orientation and finds the enclosing EmNestedScrollView. It then inflates the news
 * and empty layouts into rootView and requests the categories. On success each category becomes a
 * pager page and a tab, and the pager is bound to the activity's or the fragment's fragment
 * manager. A scroll listener compares the tab bar's screen position with the scroll view's top,
 * switching between the tab bar and the rlMore row and telling the scroll view whether to keep
 * scrolling. refreshData later refreshes the visible page, or repeats the category request when no
 * pages exist.
 */
package com.yd.em;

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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.em.api.CatalogCallback;
import com.yd.em.api.FeedApi;
import com.yd.em.full.EmFullNewsActivity;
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

public class NestedDelegate extends BaseDelegate {
    private View newsView;
    private EmNestedScrollView nestedScrollView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvCatalog;
    private RelativeLayout rlMore;
    /**
     * Screen y of the nested scroll view's top, captured in initViewPager. It stays 0 until
     * categories arrive, so before then the scroll listener treats the tab bar as at the top only
     * when its y is 0 or less.
     */
    private int headerHeight;
    private EmImageLoader emImageLoader;
    private String vUid;
    private String locationId;
    private EmTabStyle emTabStyle;
    private EmH5BarStyle emH5BarStyle;
    private EmTextStyle emTextStyle;
    private FragmentPagerAdapter adapter;
    private boolean isImmersion;
    /**
     * Pixels subtracted from the pager height in bindViewPager; 0 unless setExternalViewHeight is
     * called before the categories arrive.
     */
    private int externalViewHeight;
    private boolean hideTabLayout;

    private String channelId;
    /**
     * catList and fragments share indexes when tabs are shown, so adapter page i is fragments[i]
     * titled catList[i]. With hideTabLayout, fragments holds at most one page while catList keeps
     * every category.
     */
    private List<Category> catList;
    private List<Fragment> fragments;
    private Fragment fragment;
    private AppCompatActivity appCompatActivity;
    private View emptyView;

    /**
     * Read once by initView for the starting visibility and again on every scroll, so it must be
     * set before init to affect the first layout.
     */
    private boolean onlyShowTabLayout = false;

    public void init(AppCompatActivity activity, ViewGroup rootView, String vUid, String locationId, EmImageLoader emImageLoader) {
        init(activity, rootView, vUid, locationId, "", emImageLoader);
    }

    public void init(AppCompatActivity activity, ViewGroup rootView, String vUid, String locationId, String channelId, EmImageLoader emImageLoader) {
        this.appCompatActivity = activity;
        // Only the activity overloads set appCompatActivity, which later makes initViewPager use
        // the activity's support fragment manager.
        appCompatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        doInit(rootView, vUid, locationId, channelId, emImageLoader);
        // A notched screen turns on immersion, which leaves the status-bar height out of the pager
        // height in bindViewPager.
        if (isAlien(activity)) {
            setImmersion(true);
        }
    }

    public void init(Fragment fragment, ViewGroup rootView, String vUid, String locationId, EmImageLoader emImageLoader) {
        init(fragment, rootView, vUid, locationId, "", emImageLoader);
    }

    public void init(Fragment fragment, ViewGroup rootView, String vUid, String locationId, String channelId, EmImageLoader emImageLoader) {
        this.fragment = fragment;
        if (fragment != null) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        doInit(rootView, vUid, locationId, channelId, emImageLoader);
        // A null fragment still gets the layout and the category request, but immersion is left as
        // it was. No adapter is built later unless appCompatActivity is set.
        if (fragment == null) return;
        if (isAlien(fragment.getActivity())) {
            setImmersion(true);
        }
    }

    private void doInit(ViewGroup rootView, String vUid, String locationId, String channelId, EmImageLoader emImageLoader) {
        initConfig(rootView.getContext());

        // rootView must have an EmNestedScrollView ancestor. The loop climbs one parent at a time
        // until it reaches one, and the scroll listener and geometry reads all go through it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        while (!(parent instanceof EmNestedScrollView)) {
            parent = (ViewGroup) parent.getParent();
        }
        nestedScrollView = (EmNestedScrollView) parent;
        this.vUid = vUid;
        this.locationId = locationId;
        this.channelId = channelId;
        this.emImageLoader = emImageLoader;
        newsView = View.inflate(rootView.getContext(), R.layout.em_view_nested, null);
        emptyView = View.inflate(rootView.getContext(), R.layout.em_view_no_data, null);
        viewPager = newsView.findViewById(R.id.viewPager);
        tabLayout = newsView.findViewById(R.id.tabLayout);
        rlMore = newsView.findViewById(R.id.rl_more);
        tvCatalog = newsView.findViewById(R.id.tv_catalog);
        // Any existing children of rootView are dropped. newsView and emptyView are then stacked
        // in it, and showEmptyView and hideEmptyView switch between them.
        rootView.removeAllViews();
        rootView.addView(newsView);
        rootView.addView(emptyView);
        hideEmptyView();
        // initView must run last: it needs the inflated views and the found scroll view, and it
        // fires the category request.
        initView();
    }

    /**
     * 设置是否是全面屏
     */
    public void setImmersion(boolean isImmersion) {
        // Read only when bindViewPager sizes the pager, so it takes effect if set before the
        // category request succeeds.
        this.isImmersion = isImmersion;
    }

    /**
     * 设置tab以外的view的总高，单位px
     */
    public void setExternalViewHeight(int externalViewHeight) {
        this.externalViewHeight = externalViewHeight;
    }

    /**
     * 设置标题栏样式
     */
    public void setEmH5BarStyle(EmH5BarStyle emH5BarStyle) {
        this.emH5BarStyle = emH5BarStyle;
    }

    /**
     * 设置分类定制信息
     */
    public void setEmTabStyle(EmTabStyle emTabStyle) {
        this.emTabStyle = emTabStyle;
    }

    /**
     * 是否隐藏标签栏
     */
    public void setHideTabLayout(boolean hideTabLayout) {
        // Read by the scroll listener on every scroll, and by initViewPager to build a single page
        // from the first category.
        this.hideTabLayout = hideTabLayout;
    }

    /**
     * 设置文案定制
     */
    public void setEmTextStyle(EmTextStyle emTextStyle) {
        this.emTextStyle = emTextStyle;
    }

    /**
     * 是否只显示tablayout
     */
    public void setOnlyShowTabLayout(boolean onlyShowTabLayout) {
        // initView reads this during init, so the starting tab bar visibility only follows a value
        // set before init; later values only change what scrolling does.
        this.onlyShowTabLayout = onlyShowTabLayout;
    }

    /**
     * 显示空布局
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        newsView.setVisibility(View.GONE);
    }

    /**
     * 隐藏空布局
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        newsView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Starting state: the tab bar is shown only when onlyShowTabLayout is set. Otherwise the
        // rlMore row stands in its place until scrolling brings the tab bar to the top.
        if (onlyShowTabLayout) {
            tabLayout.setVisibility(View.VISIBLE);
            rlMore.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.GONE);
            rlMore.setVisibility(View.VISIBLE);
        }
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int[] location = new int[2];
                // The tab bar's screen y is compared with headerHeight. For example, with
                // headerHeight 200, a tab bar at y 350 leaves scrolling on, while at y 200 or less
                // it counts as reaching the top and setNeedScroll(false) is sent.
                tabLayout.getLocationOnScreen(location);
                int yPosition = location[1];
                // With hideTabLayout, every scroll hides the tab bar again and only the scroll
                // flag follows the position.
                if (hideTabLayout) {
                    tabLayout.setVisibility(View.GONE);
                    rlMore.setVisibility(View.VISIBLE);
                    if (yPosition <= headerHeight) {
                        nestedScrollView.setNeedScroll(false);
                    } else {
                        nestedScrollView.setNeedScroll(true);
                    }
                } else {
                    Log.d("Nested_Delegate", "yPosition:" + yPosition + "  headerHeight:" + headerHeight);
                    if (yPosition <= headerHeight) {
                        tabLayout.setVisibility(View.VISIBLE);
                        rlMore.setVisibility(View.GONE);
                        nestedScrollView.setNeedScroll(false);
                    } else {
                        // When onlyShowTabLayout is set, the tab bar stays visible below the top
                        // as well, and only the scroll flag changes.
                        if (!onlyShowTabLayout) {
                            tabLayout.setVisibility(View.GONE);
                            rlMore.setVisibility(View.VISIBLE);
                        }

                        nestedScrollView.setNeedScroll(true);
                    }
                }
            }
        });
        rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmFullNewsActivity.start(nestedScrollView.getContext(), vUid, locationId, emH5BarStyle, emTabStyle);
            }
        });

        // Fresh lists on each init: requestCat appends to catList and initViewPager appends to
        // fragments.
        catList = new ArrayList<>();
        fragments = new ArrayList<>();
        showLoadingDialog();
        // With a null listener the first load reports its outcome to nobody; refreshData passes
        // its own listener when no pages exist yet.
        requestCat(null);
    }

    /**
     * The refresh listener, when one asked again for the categories, is told how that went.
     */
    private void requestCat(final EmNestedRefreshListener listener) {
        FeedApi.getInstance().getFeedCategories(locationId, new CatalogCallback() {
            @Override
            public void success(List<Category> categoryData) {
                // Both outcomes close the loading dialog. Success also hides the empty view even
                // when categoryData is null; in that case no pages are built and the listener has
                // already been told success.
                dismissLoadingDialog();
                hideEmptyView();
                if (listener != null) {
                    listener.refreshSuccess();
                }
                if (categoryData == null) {
                    return;
                }
                // Appended rather than replaced, so categories from a repeated request follow any
                // already held.
                catList.addAll(categoryData);
                initViewPager();
            }

            @Override
            public void failed() {
                dismissLoadingDialog();
                showEmptyView();
                if (listener != null) {
                    listener.refreshFailure();
                }
            }
        });
    }

    private void initViewPager() {
        int[] location = new int[2];
        // headerHeight is the scroll view's on-screen top at the moment the categories arrive.
        nestedScrollView.getLocationOnScreen(location);
        headerHeight = location[1];
        if (hideTabLayout) {
            if (catList.size() > 0) {
                // Only the first category gets a page. An empty catList leaves fragments empty,
                // which lets refreshData request the categories again.
                EmNestedFragment emNestedFragment = EmNestedFragment.newInstance(vUid, locationId, catList.get(0).catId, channelId, emImageLoader, emH5BarStyle, emTextStyle);
                emNestedFragment.setImageLoader(emImageLoader);
                fragments.add(emNestedFragment);
            }
        } else {
            for (int i = 0; i < catList.size(); i++) {
                Fragment newsListFragment;
                Category category = catList.get(i);
                // Category "1098" gets a NestedFragment, which refreshData does not refresh
                // because it only handles EmNestedFragment; it answers a failure there.
                if ("1098".equals(category.catId)) {
                    newsListFragment = NestedFragment.newInstance(vUid, locationId, category.catId, channelId, emH5BarStyle);
                } else {
                    newsListFragment = EmNestedFragment.newInstance(vUid, locationId, category.catId, channelId, emImageLoader, emH5BarStyle, emTextStyle);
                    ((EmNestedFragment) newsListFragment).setImageLoader(emImageLoader);
                }
                fragments.add(newsListFragment);
            }
        }
        // Each empty colour field of emTabStyle falls back to a fixed default, and indicatorHeight
        // is used as given. Without emTabStyle the same defaults apply and the indicator height is
        // 0.
        if (emTabStyle != null) {
            if (!TextUtils.isEmpty(emTabStyle.normalTextColor) && !TextUtils.isEmpty(emTabStyle.selectedTextColor)) {
                tabLayout.setTabTextColors(Color.parseColor(emTabStyle.normalTextColor), Color.parseColor(emTabStyle.selectedTextColor));
            } else {
                tabLayout.setTabTextColors(Color.parseColor("#828A94"), Color.parseColor("#3877D0"));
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

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabTextColors(Color.parseColor("#828A94"), Color.parseColor("#3877D0"));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#3877D0"));
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Ids are keyed by tab text because setupWithViewPager rebuilds the tabs from the
        // adapter's page titles, dropping the tags set here. Null or empty names and ids become
        // "", and a repeated name keeps the id of its last category.
        final Map<String, String> catIdByName = new HashMap<>();
        for (int i = 0; i < catList.size(); i++) {
            Category category = catList.get(i);

            String catId = category.catId;
            String catName = category.catName;
            if (TextUtils.isEmpty(catId)) {
                catId = "";
            }
            if (TextUtils.isEmpty(catName)) {
                catName = "";
            }
            catIdByName.put(catName, catId);

            final TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(catId);
            tab.setText(catName);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs with empty text are ignored. Otherwise tvCatalog shows the name plus a
                // fixed suffix, and an event is reported only when a non-empty id is found for
                // that name.
                String catName = (String) tab.getText();
                if (TextUtils.isEmpty(catName)) {
                    return;
                }
                tvCatalog.setText(catName + "资讯");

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
        // The activity's support fragment manager is preferred, and the fragment's child manager
        // is used only when no activity was given. With neither, no adapter is set and the pager
        // stays empty.
        if (appCompatActivity != null) {
            adapter = new FragmentPagerAdapter(appCompatActivity.getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // getCount comes from fragments and getPageTitle from catList, so titles line
                    // up with pages only while both lists share indexes.
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return catList.get(position).catName;
                }
            };
            bindViewPager();
        } else if (fragment != null) {
            adapter = new FragmentPagerAdapter(fragment.getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return catList.get(position).catName;
                }
            };
            bindViewPager();
        }
    }

    private void bindViewPager() {
        // The adapter is set before setupWithViewPager so that the tabs are built from its pages.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Pager height is the screen height less 40 dp, less externalViewHeight and, without
        // immersion, less the status bar, plus 1 px. For example, screen 1920, status bar 63, 40
        // dp = 120 at density 3, external 300: 1920 - 63 - 120 - 300 + 1 = 1438; with immersion,
        // 1501.
        if (isImmersion) {
            layoutParams.height = ScreenUtils.getScreenHeight() - ScreenUtils.dp2px(40.0F) - externalViewHeight + 1;
        } else {
            layoutParams.height = ScreenUtils.getScreenHeight() - getStatusBarHeight() - ScreenUtils.dp2px(40.0F) - externalViewHeight + 1;
        }
        viewPager.setLayoutParams(layoutParams);
    }

    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; a resource id of 0 means it
        // was not found, and 0 px is returned.
        int resourceId = nestedScrollView.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return nestedScrollView.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 判断是否是异型屏
     */
    public boolean isAlien(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Apart from the null case, the answer is whatever NotchUtil.hasNotch returns.
        boolean hasNotch = NotchUtil.hasNotch(activity);
        if (hasNotch) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 刷新页面
     */
    public void refreshData(EmNestedRefreshListener listener) {
        // Without a listener nothing happens, not even a refresh of the current page.
        if (listener == null) {
            return;
        }
        // Only the current page is refreshed; an index past the page list, or a page that is no
        // EmNestedFragment, reports failure to the listener.
        int currentItem = viewPager.getCurrentItem();
        if (fragments == null) {
            return;
        }
        if (currentItem >= 0) {
            // With no pages yet, the categories are requested again and the listener is told how
            // that went.
            if (fragments.size() > 0) {
                if (currentItem < fragments.size()) {
                    Fragment data = fragments.get(currentItem);
                    if (data instanceof EmNestedFragment) {
                        ((EmNestedFragment) data).refresh(listener);
                    } else {
                        listener.refreshFailure();
                    }
                } else {
                    listener.refreshFailure();
                }
            } else {
                requestCat(listener);
            }
        } else {
            listener.refreshFailure();
        }
    }
}
