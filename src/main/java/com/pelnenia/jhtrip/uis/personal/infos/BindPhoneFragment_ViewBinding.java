/*
 * Fills the bind-phone fragment's two input fields from its layout and wires the bind button to
 * bind(). Unbind nulls the fields and removes the click listener, and a second unbind throws.
 */
package com.pelnenia.jhtrip.uis.personal.infos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.InputCommon;
import com.pelnenia.jhtrip.views.InputVerify;

public class BindPhoneFragment_ViewBinding implements Unbinder {
    private BindPhoneFragment target;

    private View btnBindView;

    @UiThread
    public BindPhoneFragment_ViewBinding(final BindPhoneFragment target, View source) {
        this.target = target;

        target.mInputPhone = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'mInputPhone'", InputCommon.class);
        target.mInputVerify = Utils.findRequiredViewAsType(source, R.id.input_verify, "field 'mInputVerify'", InputVerify.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_bind, "method 'bind'");
        btnBindView = view;
        // The debouncing listener drops rapid repeat taps, so a quick double tap does not send two
        // bind requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bind();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BindPhoneFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInputPhone = null;
        target.mInputVerify = null;

        // The button is reached through its own field because the fragment keeps no reference to
        // it.
        btnBindView.setOnClickListener(null);
        btnBindView = null;
    }
}
