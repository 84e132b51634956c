/*
 * Personal-centre tab that keeps its sub-pages as a stack of child fragments in one container. A
 * PrefrencesFragment forms the root, and back never pops it. addFragment hides the current top and
 * adds the new page, while back removes the top and shows the page below. Both commit at once and
 * then refresh the navigator from the new top page's title, back and right-button settings; the
 * menu rows are shown only at the root. Every menu tap except back requires login. EventBus tab
 * events pop back to the root, and the wallet event then opens login, the Qcode application or the
 * wallet.
 */
package com.pelnenia.jhtrip.uis.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.events.EventMainTabPerson;
import com.pelnenia.jhtrip.events.EventMainTabWallet;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.base.TntCacheFragment;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.personal.follows.FollowsFragment;
import com.pelnenia.jhtrip.uis.personal.infos.ApplyQcodeActivity;
import com.pelnenia.jhtrip.uis.personal.infos.BindPhoneFragment;
import com.pelnenia.jhtrip.uis.personal.infos.InfosFragment;
import com.pelnenia.jhtrip.uis.personal.prefrences.PrefrencesFragment;
import com.pelnenia.jhtrip.uis.personal.wallet.WalletFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Personal centre page: stacks its sub-pages as child fragments, the root menu at the bottom, and
 * shows the top one's title, back and right button in its navigator.
 */
public class PersonalFragment extends TntCacheFragment implements View.OnClickListener {

    /**
     * Mirror of the child fragment stack, bottom first. Index 0 is the root added when the view is
     * first created. Every change in this class goes through addFragment or back, which keeps this
     * list and the fragment manager in step.
     */
    private final List<BasePersonalSubFragment> mStack = new ArrayList<>();

    private View mLayoutLeftBtns;
    private View mLayoutRightBtns;
    private TextView mNavigatorTitle;
    private TextView mTvRight;
    private View mLayoutRows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy rather than per view, so tab events still arrive
        // while the view is detached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and the root page added only on the first call. Later calls reuse
        // the cached root, so the stack and navigator survive view recreation.
        return setContentView(inflater, container, R.layout.fragment_personal, new IFirstViewCreated() {
            @Override
            public void onFirstViewCreated(View view) {
                mLayoutLeftBtns = view.findViewById(R.id.layout_left_btns);
                mLayoutRightBtns = view.findViewById(R.id.layout_right_btns);
                mNavigatorTitle = (TextView) view.findViewById(R.id.navigator_title);
                mTvRight = (TextView) view.findViewById(R.id.tv_right);
                mLayoutRows = view.findViewById(R.id.layout_personal_rows);
                mLayoutLeftBtns.setOnClickListener(PersonalFragment.this);
                view.findViewById(R.id.tv_to_infos).setOnClickListener(PersonalFragment.this);
                view.findViewById(R.id.tv_to_bind_phone).setOnClickListener(PersonalFragment.this);
                view.findViewById(R.id.tv_to_follows).setOnClickListener(PersonalFragment.this);
                // The root is added after the views above are found, because updateNavigator
                // writes to them.
                addFragment(new PrefrencesFragment());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back area works without login. Every other row first checks login and opens
        // LoginActivity instead of its page.
        if (v.getId() == R.id.layout_left_btns) {
            back();
        } else if (!DataModel.getInstance().alreadyLogin()) {
            startActivityForResult(new Intent(getActivityContext(), LoginActivity.class), Const.REQ_CODE_LOGIN);
        } else if (v.getId() == R.id.tv_to_infos) {
            addFragment(new InfosFragment());
        } else if (v.getId() == R.id.tv_to_bind_phone) {
            addFragment(new BindPhoneFragment());
        } else if (v.getId() == R.id.tv_to_follows) {
            addFragment(new FollowsFragment());
        }
    }

    public void addFragment(BasePersonalSubFragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Hides the previous page rather than removing it, so its views and state remain for when
        // back shows it again.
        if (!mStack.isEmpty()) {
            transaction.hide(mStack.get(mStack.size() - 1));
        }
        // commitNowAllowingStateLoss runs synchronously, so the fragment is attached before the
        // list and navigator update. It does not throw after the state has been saved, but such a
        // change is then lost on restore.
        transaction.add(R.id.container_personal, fragment).commitNowAllowingStateLoss();
        mStack.add(fragment);
        updateNavigator();
    }

    /** Leaves the shown sub-page; the root menu stays. */
    public void back() {
        // With only the root left this does nothing, so the root page is never removed.
        if (mStack.size() > 1) {
            BasePersonalSubFragment top = mStack.remove(mStack.size() - 1);
            getChildFragmentManager().beginTransaction().remove(top)
                    .show(mStack.get(mStack.size() - 1)).commitNowAllowingStateLoss();
            updateNavigator();
        }
    }

    private void toRoot() {
        // Pops one page per back call, refreshing the navigator each time. With three entries it
        // runs twice and leaves only the root.
        while (mStack.size() > 1) {
            back();
        }
    }

    private void updateNavigator() {
        // The list is never empty here, because each caller has just added a page or popped down
        // to no lower than the root.
        BasePersonalSubFragment top = mStack.get(mStack.size() - 1);
        mNavigatorTitle.setText(top.getTitle());
        mLayoutLeftBtns.setVisibility(top.hasReturn() ? View.VISIBLE : View.GONE);
        mLayoutRightBtns.setVisibility(top.hasRight() ? View.VISIBLE : View.GONE);
        if (top.hasRight()) {
            // Text and listener are set only when the button is shown. A page without one leaves
            // the previous values on the hidden view.
            mTvRight.setText(top.getRightText());
            mLayoutRightBtns.setOnClickListener(top.getRightClick());
        }
        // For example, after InfosFragment is opened the size is 2, so the menu rows hide.
        mLayoutRows.setVisibility(mStack.size() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which the fragment transactions in
     * back require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMainTabPerson event) {
        toRoot();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMainTabWallet event) {
        // Returns to the root first, so the wallet page, if opened, sits directly above it. Login,
        // the application activity or the wallet then follows, depending on the current state.
        toRoot();
        if (!DataModel.getInstance().alreadyLogin()) {
            startActivityForResult(new Intent(getActivityContext(), LoginActivity.class), Const.REQ_CODE_LOGIN);
        } else if (!DataModel.getInstance().hasQcodeAccount()) {
            showMessage("请先开通二维码账户");
            startActivity(new Intent(getActivityContext(), ApplyQcodeActivity.class));
        } else {
            addFragment(new WalletFragment());
        }
    }
}
