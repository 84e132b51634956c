/*
 * Looks up each view of the QR code screen by id, stores it in the activity's matching field, and
 * attaches click listeners that call refresh and toRecharge. unbind clears those fields and
 * listeners and may run only once per binding.
 */
package com.pelnenia.jhtrip.uis.qrcode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelnenia.jhtrip.R;

public class QrcodeActivity_ViewBinding implements Unbinder {
    private QrcodeActivity target;

    private View btnRefreshView;
    private View toRechargeView;

    @UiThread
    public QrcodeActivity_ViewBinding(QrcodeActivity target) {
        // Uses the window's decor view as the root, so lookups search the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QrcodeActivity_ViewBinding(final QrcodeActivity target, View source) {
        this.target = target;

        // Throws when the id is missing or the view has another type; the quoted text names the
        // field in the error.
        target.mIvQrcode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'mIvQrcode'", SimpleDraweeView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_refresh, "field 'mBtnRefresh' and method 'refresh'");
        target.mBtnRefresh = Utils.castView(view, R.id.btn_refresh, "field 'mBtnRefresh'", TextView.class);
        // Kept so unbind can remove the listener later.
        btnRefreshView = view;
        // The debouncing listener ignores clicks that arrive until its reset is posted back to the
        // main thread, so a double tap calls refresh once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.refresh();
            }
        });
        target.mTvRefreshTime = Utils.findRequiredViewAsType(source, R.id.tv_refresh_time, "field 'mTvRefreshTime'", TextView.class);
        target.mTvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'mTvUsername'", TextView.class);
        target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_to_recharge, "field 'mTvToRecharge' and method 'toRecharge'");
        target.mTvToRecharge = Utils.castView(view, R.id.tv_to_recharge, "field 'mTvToRecharge'", TextView.class);
        toRechargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toRecharge();
            }
        });
        target.mContainerAds = Utils.findRequiredViewAsType(source, R.id.container_ads, "field 'mContainerAds'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QrcodeActivity target = this.target;
        // target is cleared before the fields, so a second unbind hits this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvQrcode = null;
        target.mBtnRefresh = null;
        target.mTvRefreshTime = null;
        target.mTvUsername = null;
        target.mTvBalance = null;
        target.mTvToRecharge = null;
        target.mContainerAds = null;

        // Removing the listeners drops the views' references to the activity through the anonymous
        // listeners.
        btnRefreshView.setOnClickListener(null);
        btnRefreshView = null;
        toRechargeView.setOnClickListener(null);
        toRechargeView = null;
    }
}
