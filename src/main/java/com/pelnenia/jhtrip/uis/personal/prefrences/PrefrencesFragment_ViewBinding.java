/*
 * Connects the six clickable rows of the preferences layout to PrefrencesFragment's handler
 * methods, and removes that link on unbind. The constructor looks up each row by id in the
 * inflated root, keeps it in a field, and installs a listener that calls the matching method on
 * the target. unbind clears the target first, then removes every listener and drops every view
 * reference, so a destroyed view no longer reaches the fragment. No fragment fields are assigned,
 * since it declares none with @BindView.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnenia.jhtrip.R;

public class PrefrencesFragment_ViewBinding implements Unbinder {
    /**
     * Non-null exactly while bound. unbind checks it to detect a second call.
     */
    private PrefrencesFragment target;
    private View aboutView;
    private View msgsView;
    private View serviceView;
    private View complainsView;
    private View customizesView;
    private View privacyView;

    @UiThread
    public PrefrencesFragment_ViewBinding(final PrefrencesFragment target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws with the given description when the id is missing from the
        // layout. A renamed or removed row therefore fails at bind time rather than on click.
        view = Utils.findRequiredView(source, R.id.layout_about, "method 'toAbout'");
        this.aboutView = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // dispatched, so a double tap does not open two pages.
        view.setOnClickListener(new DebouncingOnClickListener(){


            public void doClick(View p0) {
                target.toAbout();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_msgs, "method 'toMsgs'");
        this.msgsView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){


            public void doClick(View p0) {
                target.toMsgs();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_service, "method 'toService'");
        this.serviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){


            public void doClick(View p0) {
                target.toService();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_complains, "method 'toComplains'");
        this.complainsView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){


            public void doClick(View p0) {
                target.toComplains();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_customizes, "method 'toCustomizes'");
        this.customizesView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){


            public void doClick(View p0) {
                target.toCustomizes();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_privacy, "method 'toPrivacy'");
        this.privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){


            public void doClick(View p0) {
                target.toPrivacy();
            }
        });
    }


    @CallSuper
    public void unbind() {
        PrefrencesFragment target = this.target;
        if (target == null) {
            // Calling unbind twice is an error rather than a no-op.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        this.aboutView.setOnClickListener(null);
        aboutView = null;
        this.msgsView.setOnClickListener(null);
        msgsView = null;
        this.serviceView.setOnClickListener(null);
        serviceView = null;
        this.complainsView.setOnClickListener(null);
        complainsView = null;
        this.customizesView.setOnClickListener(null);
        customizesView = null;
        this.privacyView.setOnClickListener(null);
        privacyView = null;
    }
}
