/*
 * Sets MsgsFragment's three view fields from the inflated layout and sends item clicks on the list
 * to onMsgItemClick with the tapped position. unbind clears the fields and removes that click
 * listener.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.msgs;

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

public class MsgsFragment_ViewBinding implements Unbinder {
  private MsgsFragment target;

  /**
   * Keeps the list view after mLvMsgs is nulled, so unbind can still remove its click listener.
   */
  private View view2131231056;

  @UiThread
  public MsgsFragment_ViewBinding(final MsgsFragment target, View source) {
    this.target = target;

    target.mTvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'mTvSubTitle'", TextView.class);
    View view;
    // Found as a plain View first, so the same view can be cast for the field and then given the
    // click listener.
    view = Utils.findRequiredView(source, R.id.lv_msgs, "field 'mLvMsgs' and method 'onMsgItemClick'");
    target.mLvMsgs = Utils.castView(view, R.id.lv_msgs, "field 'mLvMsgs'", LoadMoreListView.class);
    view2131231056 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is passed on; the row id is not used.
        target.onMsgItemClick(position);
      }
    });
    target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr_frame, "field 'mPtrFrame'", PtrClassicFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSubTitle = null;
    target.mLvMsgs = null;
    target.mPtrFrame = null;

    ((AdapterView<?>) view2131231056).setOnItemClickListener(null);
    view2131231056 = null;
  }
}
