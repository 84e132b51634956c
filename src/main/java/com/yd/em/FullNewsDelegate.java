/*
 * Builds a tabbed news screen inside a host container. init records a host activity or fragment,
 * locks portrait, swaps a pager view and an empty-state view into the container and asks FeedApi
 * for categories. When they arrive, one lazy fragment per category is created, the tab bar is
 * styled from EmTabStyle or defaults, tabs are added and a FragmentPagerAdapter on the host's
 * fragment manager feeds the ViewPager. If the request fails, the empty view replaces the pager.
 * The style setters are read only when categories arrive, so they must be called before that, and
 * selecting a tab reports an event carrying the category id.
 */
package com.yd.em;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.yd.em.api.CatalogCallback;
import com.yd.em.api.FeedApi;
import com.yd.em.full.FullNewsFragment;
import com.yd.em.full.NewsListFragment;
import com.yd.em.full.base.LazyFragment;
import com.yd.em.model.Category;
import com.yd.empty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullNewsDelegate extends BaseDelegate {


    /**
     * When non-null, this wins over fragment in choosing the fragment manager in initViewPager.
     */
    private AppCompatActivity appCompatActivity;
    private Fragment fragment;
    private FragmentPagerAdapter adapter;


    /**
     * Index i of fragments, catList and the adapter all refer to the same category.
     */
    private List<Fragment> fragments;
    private List<Category> catList;
    private TabLayout tabLayout;

    private String vUid;
    /**
     * The init overloads without channelId store an empty string here.
     */
    private String locationId;
    private String channelId;
    private EmImageLoader emImageLoader;
    private EmH5BarStyle emH5BarStyle;
    private EmTabStyle emTabStyle;
    private EmTextStyle emTextStyle;
    /**
     * At most one of newsView and emptyView is visible, switched by showEmptyView and
     * hideEmptyView.
     */
    private View newsView;
    private View emptyView;

    public void init(AppCompatActivity appCompatActivity, ViewGroup contentView,
                     String vUid, String locationId, EmImageLoader imgLoader) {
        init(appCompatActivity, contentView, vUid, locationId, "", imgLoader);
    }

    public void init(AppCompatActivity appCompatActivity, ViewGroup contentView,
                     String vUid, String locationId, String channelId, EmImageLoader imgLoader) {
        this.appCompatActivity = appCompatActivity;
        // Portrait is forced before any view is built.
        appCompatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        doInit(contentView, vUid, locationId, channelId, imgLoader);
    }

    public void init(Fragment fragment, ViewGroup contentView,
                     String vUid, String locationId, EmImageLoader imgLoader) {
        init(fragment, contentView, vUid, locationId, "", imgLoader);
    }

    public void init(Fragment fragment, ViewGroup contentView,
                     String vUid, String locationId, String channelId, EmImageLoader imgLoader) {
        this.fragment = fragment;
        // Orientation is only locked when the fragment is attached to an activity, but doInit runs
        // either way.
        if (fragment != null && fragment.getActivity() != null) {
            fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        doInit(contentView, vUid, locationId, channelId, imgLoader);
    }

    private void doInit(ViewGroup contentView, String vUid, String locationId, String channelId, EmImageLoader imgLoader) {
        initConfig(contentView.getContext());
        this.vUid = vUid;
        this.locationId = locationId;
        this.emImageLoader = imgLoader;
        this.channelId = channelId;
        // Both views are inflated without a parent and then added, so they take the container's
        // default layout params.
        newsView = View.inflate(contentView.getContext(), R.layout.em_view_full_flow_ad, null);
        emptyView = View.inflate(contentView.getContext(), R.layout.em_view_no_data, null);
        ViewPager viewPager = newsView.findViewById(R.id.viewPager);
        tabLayout = newsView.findViewById(R.id.tabLayout);
        // Clearing first means a repeated init replaces the screen instead of stacking a second
        // pager.
        contentView.removeAllViews();
        contentView.addView(newsView);
        contentView.addView(emptyView);
        hideEmptyView();
        // The category request is asynchronous, so the pager may still have no adapter when the
        // following setCurrentItem calls run.
        initView(tabLayout, viewPager);
        viewPager.setCurrentItem(3);
        viewPager.setCurrentItem(0);
    }

    public void setEmH5BarStyle(EmH5BarStyle emH5BarStyle) {
        this.emH5BarStyle = emH5BarStyle;
    }

    public void setEmTabStyle(EmTabStyle emTabStyle) {
        this.emTabStyle = emTabStyle;
    }

    public void setEmTextStyle(EmTextStyle emTextStyle) {
        this.emTextStyle = emTextStyle;
    }

    /**
     * Takes a View visibility constant; before init tabLayout is null and the call does nothing.
     */
    public void setTabLayoutVisibility(int visibility) {
        if (tabLayout != null) {
            tabLayout.setVisibility(visibility);
        }
    }

    /**
     * Needs doInit to have inflated both views; the category callbacks are the only callers.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        newsView.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        newsView.setVisibility(View.VISIBLE);
    }

    private void initView(final TabLayout tabLayout, final ViewPager viewPager) {
        // Fresh lists on each init, so a second init does not reuse earlier pages.
        catList = new ArrayList<>();
        fragments = new ArrayList<>();
        showLoadingDialog();
        // Both outcomes dismiss the loading dialog; only failure shows the empty view.
        FeedApi.getInstance().getFeedCategories(locationId, new CatalogCallback() {

            @Override
            public void success(List<Category> catList) {
                dismissLoadingDialog();
                // A null list still hides the empty view, leaving a pager with no tabs or pages.
                hideEmptyView();
                if (catList == null) return;
                // The parameter shadows the field, hence the qualified name to append into the
                // field's list.
                FullNewsDelegate.this.catList.addAll(catList);
                initViewPager(tabLayout, viewPager);
            }

            @Override
            public void failed() {
                dismissLoadingDialog();
                showEmptyView();
            }
        });
    }


    private void initViewPager(final TabLayout tabLayout, ViewPager viewPager) {
        for (int i = 0; i < catList.size(); i++) {
            Category category = catList.get(i);
            LazyFragment fragment;
            // Only a category whose catId is "1098" gets a NewsListFragment; every other one gets
            // a FullNewsFragment.
            if ("1098".equals(category.catId)) {
                fragment = NewsListFragment.newInstance(vUid, locationId, category.catId, channelId,
                        emImageLoader, emH5BarStyle, emTextStyle);
                ((NewsListFragment) fragment).setImageLoader(emImageLoader);
            } else {
                fragment = FullNewsFragment.newInstance(vUid, locationId, category.catId, channelId,
                        emImageLoader, emH5BarStyle, emTextStyle);
                ((FullNewsFragment) fragment).setImageLoader(emImageLoader);
            }
            fragments.add(fragment);
        }

        if (emTabStyle != null) {
            // Text colors are applied as a pair, so if either one is empty both fall back to the
            // defaults; a non-empty string that Color.parseColor cannot read throws
            // IllegalArgumentException.
            if (TextUtils.isEmpty(emTabStyle.normalTextColor)
                    || TextUtils.isEmpty(emTabStyle.selectedTextColor)) {
                tabLayout.setTabTextColors(Color.parseColor("#828A94"), Color.parseColor("#3877D0"));
            } else {
                tabLayout.setTabTextColors(Color.parseColor(emTabStyle.normalTextColor), Color.parseColor(emTabStyle.selectedTextColor));
            }

            if (TextUtils.isEmpty(emTabStyle.indicatorColor)) {
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#3877D0"));
            } else {
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(emTabStyle.indicatorColor));
            }
            // Passed straight through as the indicator height in pixels; an unset field stays 0
            // and no indicator is drawn.
            tabLayout.setSelectedTabIndicatorHeight(emTabStyle.indicatorHeight);

            if (TextUtils.isEmpty(emTabStyle.backgroundColor)) {
                tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                tabLayout.setBackgroundColor(Color.parseColor(emTabStyle.backgroundColor));
            }

            // Scrollable mode lets any number of categories fit by scrolling the tab strip.
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        } else {
            tabLayout.setTabTextColors(Color.parseColor("#828A94"), Color.parseColor("#3877D0"));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#3877D0"));
            // With no style at all the indicator height is 0, so only text color marks the
            // selection.
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Maps displayed name to category id for the selection listener. Names are the keys, so
        // duplicates keep the last id: categories named "News" with ids 1 and 2 leave "News"
        // mapped to 2, and selecting either reports 2.
        final Map<String, String> tagMap = new HashMap<>();
        for (int i = 0; i < catList.size(); i++) {
            Category category = catList.get(i);
            String id = category.catId;
            String name = category.catName;
            // Empty or null ids and names become "", which the listener then skips.
            if (TextUtils.isEmpty(id)) {
                id = "";
            }
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            tagMap.put(name, id);
            TabLayout.Tab tab = tabLayout.newTab();
            // The listener looks ids up by tab text, not by this tag, so it also works on tabs
            // built later from page titles.
            tab.setTag(id);
            tab.setText(name);
            tabLayout.addTab(tab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String name = (String) tab.getText();
                // A tab with no text has no map entry to look up.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                String id = tagMap.get(name);
                if (!TextUtils.isEmpty(id)) {
                    // The event is reported with the location id, the category id and the type
                    // value 1.
                    FeedApi.getInstance().reportEventType(locationId, id, 1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Without either host no adapter is created and the pager stays empty even though tabs
        // were added.
        if (appCompatActivity != null) {
            adapter = new FragmentPagerAdapter(appCompatActivity.getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Pages are the fragments built above, so getCount and getItem stay in step
                    // with catList.
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // The title comes from the same index of catList, matching the tab text used
                    // in tagMap.
                    return catList.get(position).catName;
                }
            };

            viewPager.setAdapter(adapter);
            // Links the tabs and the pager so selecting either one moves the other.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(adapter);

        } else if (fragment != null) {
            // The child fragment manager keeps the pages nested inside the host fragment's
            // lifecycle.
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
                    // Same title lookup as the activity case, keeping tab text and tagMap keys in
                    // step.
                    return catList.get(position).catName;
                }
            };

            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(adapter);
        }
    }
}
