/*
 * Wires an IndexFragment to the views under a given root. The constructor looks up each required
 * id, casts the view to the field's type and stores it on the fragment. It also attaches listeners
 * that forward taps to fragment methods. The five views that carry listeners are kept here so that
 * unbind can detach those listeners later. The constructor runs first, and unbind may then run
 * once; a second call throws.
 */
package com.pelnenia.jhtrip.uis.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.TntIconText;
import com.pelnenia.jhtrip.views.TntMeasureGridView;
import com.pelnenia.jhtrip.views.TntMeasureListView;

public class IndexFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value means the bindings are already
   * released, which is how a repeated unbind is detected.
   */
  private IndexFragment target;

  /**
   * Kept so unbind can remove the item click listener; the same view is also stored in the
   * fragment's grid field.
   */
  private View gvIndexsView;

  private View lvNoticesView;

  private View lvNewsView;

  /**
   * Bound only for its click handler, so no fragment field refers to it. This reference is the
   * only handle unbind has to clear that handler.
   */
  private View layoutQueryView;

  private View iconNotificationView;

  @UiThread
  public IndexFragment_ViewBinding(final IndexFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing under source or the view is not of the requested
    // class; the quoted text names the field in that error.
    target.mBtnReturn = Utils.findRequiredViewAsType(source, R.id.btn_return, "field 'mBtnReturn'", TntIconText.class);
    target.mTvReturn = Utils.findRequiredViewAsType(source, R.id.tv_return, "field 'mTvReturn'", TextView.class);
    target.mLayoutLeftBtns = Utils.findRequiredViewAsType(source, R.id.layout_left_btns, "field 'mLayoutLeftBtns'", LinearLayout.class);
    target.mNavigatorTitle = Utils.findRequiredViewAsType(source, R.id.navigator_title, "field 'mNavigatorTitle'", TextView.class);
    target.mTvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'mTvRight'", TextView.class);
    target.mLayoutRightBtns = Utils.findRequiredViewAsType(source, R.id.layout_right_btns, "field 'mLayoutRightBtns'", LinearLayout.class);
    target.mTbNavigator = Utils.findRequiredViewAsType(source, R.id.tb_navigator, "field 'mTbNavigator'", Toolbar.class);
    // Views that serve both a field and a handler are fetched once untyped and then cast, so the
    // same instance gets the listener and is saved for unbind.
    view = Utils.findRequiredView(source, R.id.gv_indexs, "field 'mGvIndexs' and method 'onIndexItemClick'");
    target.mGvIndexs = Utils.castView(view, R.id.gv_indexs, "field 'mGvIndexs'", TntMeasureGridView.class);
    gvIndexsView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the tapped position is passed on; the parent, row view and row id are dropped, so
        // the fragment method must map the position to its own data.
        target.onIndexItemClick(p2);
      }
    });
    target.mContainerAds = Utils.findRequiredViewAsType(source, R.id.container_ads, "field 'mContainerAds'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.lv_notices, "field 'mLvNotices' and method 'onNoticeClick'");
    target.mLvNotices = Utils.castView(view, R.id.lv_notices, "field 'mLvNotices'", TntMeasureListView.class);
    lvNoticesView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onNoticeClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.lv_news, "field 'mLvNews' and method 'onNewsClick'");
    target.mLvNews = Utils.castView(view, R.id.lv_news, "field 'mLvNews'", TntMeasureListView.class);
    lvNewsView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onNewsClick(p2);
      }
    });
    target.mContainerNews = Utils.findRequiredViewAsType(source, R.id.container_news, "field 'mContainerNews'", FrameLayout.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.convenient_banner, "field 'mBanner'", ConvenientBanner.class);
    view = Utils.findRequiredView(source, R.id.layout_query, "method 'toQuery'");
    layoutQueryView = view;
    // The debouncing listener drops a second click that arrives before the main thread has handled
    // the first, so a quick double tap opens the query only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toQuery();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_notification, "method 'toNotification'");
    iconNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toNotification();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local and clears the field before anything else, so a second unbind
    // finds null and throws instead of running the clearing again.
    IndexFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnReturn = null;
    target.mTvReturn = null;
    target.mLayoutLeftBtns = null;
    target.mNavigatorTitle = null;
    target.mTvRight = null;
    target.mLayoutRightBtns = null;
    target.mTbNavigator = null;
    target.mGvIndexs = null;
    target.mContainerAds = null;
    target.mLvNotices = null;
    target.mLvNews = null;
    target.mContainerNews = null;
    target.mBanner = null;

    ((AdapterView<?>) gvIndexsView).setOnItemClickListener(null);
    gvIndexsView = null;
    ((AdapterView<?>) lvNoticesView).setOnItemClickListener(null);
    lvNoticesView = null;
    ((AdapterView<?>) lvNewsView).setOnItemClickListener(null);
    lvNewsView = null;
    layoutQueryView.setOnClickListener(null);
    layoutQueryView = null;
    iconNotificationView.setOnClickListener(null);
    iconNotificationView = null;
  }
}
