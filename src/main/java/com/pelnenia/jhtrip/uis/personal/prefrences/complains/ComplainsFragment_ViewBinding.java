/*
 * Connects the fragment's four views and the list's item clicks, and undoes that in unbind. The
 * constructor finds each view by id in the given root and casts it to its type; unbind clears the
 * fields and the click listener. The list view is also kept in its own field, because unbind must
 * reach it after the fragment's field has been nulled.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.complains;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import net.tuofang.refresh.LoadMoreListView;

public class ComplainsFragment_ViewBinding implements Unbinder {
  private ComplainsFragment target;

  private View lvComplainsView;

  @UiThread
  public ComplainsFragment_ViewBinding(final ComplainsFragment target, View source) {
    this.target = target;

    target.mTvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'mTvSubTitle'", TextView.class);
    target.mTvSubRight = Utils.findRequiredViewAsType(source, R.id.tv_sub_right, "field 'mTvSubRight'", TextView.class);
    View view;
    // One lookup serves both the mLvComplains field and the click handler, so the error message
    // names both.
    view = Utils.findRequiredView(source, R.id.lv_complains, "field 'mLvComplains' and method 'onComplainItemClick'");
    target.mLvComplains = Utils.castView(view, R.id.lv_complains, "field 'mLvComplains'", LoadMoreListView.class);
    lvComplainsView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the clicked position is passed on; the adapter view, the row view and the row id
        // are dropped.
        target.onComplainItemClick(p2);
      }
    });
    target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr_frame, "field 'mPtrFrame'", PtrClassicFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComplainsFragment target = this.target;
    // unbind works once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSubTitle = null;
    target.mTvSubRight = null;
    target.mLvComplains = null;
    target.mPtrFrame = null;

    ((AdapterView<?>) lvComplainsView).setOnItemClickListener(null);
    lvComplainsView = null;
  }
}
