/*
 * Fills the five profile rows of the info fragment from its layout, each found by id and checked
 * for its expected type. Nothing else is attached, so unbind only nulls the fields. It may run
 * once; a second call throws IllegalStateException.
 */
package com.pelnenia.jhtrip.uis.personal.infos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.LayoutInfo;
import com.pelnenia.jhtrip.views.LayoutInfoWithFunc;

public class InfosFragment_ViewBinding implements Unbinder {
    private InfosFragment target;

    @UiThread
    public InfosFragment_ViewBinding(InfosFragment target, View source) {
        this.target = target;

        // Each lookup fails at once if a row is absent or of another type, so a mismatched layout
        // shows up when binding rather than as a null later.
        target.mInputName = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'mInputName'", LayoutInfo.class);
        target.mInfoSex = Utils.findRequiredViewAsType(source, R.id.info_sex, "field 'mInfoSex'", LayoutInfo.class);
        target.mInfoPhone = Utils.findRequiredViewAsType(source, R.id.info_phone, "field 'mInfoPhone'", LayoutInfo.class);
        target.mInfoResetPassword = Utils.findRequiredViewAsType(source, R.id.info_reset_password, "field 'mInfoResetPassword'", LayoutInfo.class);
        target.mInfoAuth = Utils.findRequiredViewAsType(source, R.id.info_auth, "field 'mInfoAuth'", LayoutInfoWithFunc.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InfosFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInputName = null;
        target.mInfoSex = null;
        target.mInfoPhone = null;
        target.mInfoResetPassword = null;
        target.mInfoAuth = null;
    }
}
