/*
 * Wires ComplainSubmitActivity's four EditText fields and two click handlers to views in its
 * layout, and undoes this in unbind. The one-argument constructor searches the activity's decor
 * view, so it only works after setContentView. The two-argument constructor assigns the target's
 * fields and installs listeners on the time field and the submit button. unbind nulls those fields
 * and removes both listeners.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.complains;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

public class ComplainSubmitActivity_ViewBinding implements Unbinder {
    private ComplainSubmitActivity target;
    private View inputTimeView;
    private View submitView;

    @UiThread
    public ComplainSubmitActivity_ViewBinding(ComplainSubmitActivity source) {
        this(source, source.getWindow().getDecorView());
    }

    @UiThread
    public ComplainSubmitActivity_ViewBinding(final ComplainSubmitActivity target, View source) {
        this.target = target;
        View view;
        target.mInputContent = Utils.findRequiredViewAsType(source, R.id.input_content, "field 'mInputContent'", EditText.class);
        // The time field is both a bound field and a click target, so it is looked up once and
        // then cast. The cast throws if the view is not an EditText.
        view = Utils.findRequiredView(source, R.id.input_time, "field 'mInputTime' and method 'showDialogDateTime'");
        target.mInputTime = Utils.castView(view, R.id.input_time, "field 'mInputTime'", EditText.class);
        this.inputTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){


            public void doClick(View p0) {
                target.showDialogDateTime();
            }
        });
        target.mInputPerson = Utils.findRequiredViewAsType(source, R.id.input_person, "field 'mInputPerson'", EditText.class);
        target.mInputPhone = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'mInputPhone'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
        this.submitView = view;
        // The debouncing listener ignores a second tap that arrives before the first has been
        // dispatched, so submit is not sent twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener(){


            public void doClick(View p0) {
                target.submit();
            }
        });
    }


    @CallSuper
    public void unbind() {
        ComplainSubmitActivity target = this.target;
        // A second unbind throws instead of doing nothing. After unbind the activity's EditText
        // fields are null, so any later code that touches them fails.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mInputContent = null;
        target.mInputTime = null;
        target.mInputPerson = null;
        target.mInputPhone = null;
        this.inputTimeView.setOnClickListener(null);
        inputTimeView = null;
        this.submitView.setOnClickListener(null);
        submitView = null;
    }
}
