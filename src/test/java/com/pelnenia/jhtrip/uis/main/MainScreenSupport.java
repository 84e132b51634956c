package com.pelnenia.jhtrip.uis.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenia.jhtrip.AppTestSupport;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.personal.PersonalFragment;
import com.pelnenia.jhtrip.views.InputCommon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import standin.JhApiStandIn;

/** The main screen after logging in, its home grid and the personal page's shown sub-page. */
public abstract class MainScreenSupport extends AppTestSupport {
    protected static final String SANLIAN = "http://" + JhApiStandIn.HOST + "/jhgj/sanlian/";
    protected static final String ACCOUNT = "051700000001";
    protected static final String SECOND_PHONE = "13900000000";

    protected MainActivity openMain(String phone, String password) throws Exception {
        logIn(phone, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a view once the main looper has run what is due, as ButterKnife's click debouncing needs between taps. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    protected static void tapGrid(Activity main, int position) {
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_indexs);
        // No row view is passed, so the grid's listener must act on the position alone.
        grid.performItemClick(null, position, position);
    }

    /** The sub-page the personal page shows on top. */
    protected static Fragment page(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonalFragment) {
                List<Fragment> pages = fragment.getChildFragmentManager().getFragments();
                // The last child fragment is taken as the one on top. Throws if the personal page
                // holds no sub-page.
                return pages.get(pages.size() - 1);
            }
        }
        throw new AssertionError("no personal page");
    }

    /** The next activity started from anywhere in the app that is of the given class, or null. */
    protected static Intent started(Class<?> type) {
        Intent intent;
        // Drains the application's queue of started activities. Intents of other classes are
        // thrown away and can't be checked later.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Holds once the text view under root shows the text somewhere in it. */
    protected static Callable<Boolean> shows(final View root, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps waiting while the view is not inflated instead of failing.
                return root.findViewById(id) != null && text(root, id).contains(text);
            }
        };
    }

    protected static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact count, so a list that skips past the count never matches.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }

    /** Shows the list's last row once the token has expired, so its load-more fails, then again after logging in anew. */
    protected void loadMoreFailingOnce(ListView list) throws Exception {
        api.expireTokens();
        // Selecting the last row triggers its load-more. With tokens expired, that request fails
        // with the expiry message.
        list.setSelection(list.getCount() - 1);
        waitFor(toasted(JhApiStandIn.EXPIRED));
        // the user confirms the expiry dialog and logs in anew
        list.getRootView().findViewById(R.id.dialog_btn).performClick();
        logIn(PHONE, PASSWORD);
        // Selected again after the new log-in, so the failed page is asked for once more.
        list.setSelection(list.getCount() - 1);
    }

    protected static String row(ListView list, int position, int id) {
        // A null convertView builds a fresh row from the adapter, whatever is on screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Types the last SMS code sent to the phone into the form's InputVerify (its EditText shares its id). */
    protected void typeCode(View form, final String phone) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.lastCode(phone) != null;
            }
        });
        // The outer view with this id is the InputVerify. Its first child holds the EditText with
        // the same id.
        ViewGroup input = (ViewGroup) form.findViewById(R.id.input_verify);
        ((EditText) input.getChildAt(0).findViewById(R.id.input_verify)).setText(api.lastCode(phone));
    }

    /** Fills the QR-account form (RealAuthFragment) as a user does: the SMS code, the agreement ticked, apply. */
    protected void apply(View form) throws Exception {
        tap(form.findViewById(R.id.tv_verify));
        typeCode(form, ((InputCommon) form.findViewById(R.id.input_phone)).getInputText());
        tap(form.findViewById(R.id.cb_agree));
        tap(form.findViewById(R.id.btn_apply));
    }
}
