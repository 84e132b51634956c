/*
 * Attaches the transactions screen's five views under its root view to the fragment's fields, and
 * unbind nulls those fields again. The constructor runs on the UI thread. Each lookup fails at
 * once if its id is missing or the view has another type. unbind may run only once per instance; a
 * null target field is what rejects a second call.
 */
package com.pelnenia.jhtrip.uis.personal.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import net.tuofang.refresh.LoadMoreListView;

public class TransactionsFragment_ViewBinding implements Unbinder {
  private TransactionsFragment target;

  @UiThread
  public TransactionsFragment_ViewBinding(TransactionsFragment target, View source) {
    this.target = target;

    target.mTvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'mTvSubTitle'", TextView.class);
    target.mLayoutSubRights = Utils.findRequiredViewAsType(source, R.id.layout_sub_rights, "field 'mLayoutSubRights'", LinearLayout.class);
    target.mLvTransactions = Utils.findRequiredViewAsType(source, R.id.lv_transactions, "field 'mLvTransactions'", LoadMoreListView.class);
    target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr_frame, "field 'mPtrFrame'", PtrClassicFrameLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactionsFragment target = this.target;
    // Once target is null, every later unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSubTitle = null;
    target.mLayoutSubRights = null;
    target.mLvTransactions = null;
    target.mPtrFrame = null;
    target.mEmptyView = null;
  }
}
