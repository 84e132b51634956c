/*
 * Shows the wallet balance and routes to the recharge, refund and transaction screens. On first
 * view creation it binds views, shows the navigator bar only when a title argument is passed,
 * subscribes to the event bus and loads the balance with a progress dialog. The balance reloads
 * with a dialog each time the page becomes visible to the user, and without a dialog one second
 * after a charge or refund success event. onDestroy drops the subscription.
 */
package com.pelnenia.jhtrip.uis.personal.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.events.EventChargeSuccess;
import com.pelnenia.jhtrip.events.EventRefundSuccess;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.QcodeAccountInfo;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.base.TntCacheFragment;
import com.pelnenia.jhtrip.uis.personal.PersonalFragment;
import com.pelnenia.jhtrip.uis.recharge.YKRechargeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletFragment extends BasePersonalSubFragment {

    @BindView(R.id.tv_balance)
    TextView mTvBalance;

    @BindView(R.id.layout_left_btns)
    LinearLayout mLayoutLeftBtns;
    @BindView(R.id.navigator_title)
    TextView mNavigatorTitle;
    @BindView(R.id.tb_navigator)
    Toolbar mTbNavigator;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, R.layout.fragment_wallet,
                new TntCacheFragment.IFirstViewCreated() {
                    @Override
                    public void onFirstViewCreated(View rootView) {
                        unbinder = ButterKnife.bind(getFragmentContext(), rootView);

                        // Without a title argument the toolbar is hidden. With one, the toolbar
                        // shows that title and the left buttons are hidden.
                        if (getArguments() == null || !getArguments().containsKey("title")) {
                            mTbNavigator.setVisibility(View.GONE);
                        } else {
                            mTbNavigator.setVisibility(View.VISIBLE);
                            mNavigatorTitle.setText(getArguments().getString("title"));
                            mLayoutLeftBtns.setVisibility(View.GONE);
                        }

                        // Registration happens only here, so onDestroy checks isRegistered first
                        // in case this step never ran.
                        EventBus.getDefault().register(WalletFragment.this);
                        getBalance(true);
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Fires each time the page is shown, so returning to it refreshes the balance.
        if (isVisibleToUser) {
            getBalance(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventRefundSuccess e) {
        // Waits one second, then reloads without a progress dialog. The new Handler attaches to
        // the main thread, which the MAIN thread mode guarantees.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getBalance(false);
            }
        }, 1000L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventChargeSuccess e) {
        // Same delayed reload without a dialog as for refund events.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getBalance(false);
            }
        }, 1000L);
    }

    /**
     * showProgressDialog goes straight to the client. It is true for the first load and for
     * visibility changes, and false for event-driven reloads.
     */
    private void getBalance(boolean showProgressDialog) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("token", DataModel.getInstance().getToken());
        apiRequest.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());

        ApiClient.getInstance()
                .getAccountInfo(apiRequest, getActivityContext(), showProgressDialog,
                        new ResponseListener<QcodeAccountInfo>() {
                    @Override
                    public void onSuccess(String msg, QcodeAccountInfo data) {
                        // The shown total is the main balance plus the fee balance, to two
                        // decimals; for example, 12.5 and 0.3 give 12.80.
                        float balance = data.getBalance() + data.getFeeBalance();
                        mTvBalance.setText(String.format("%.2f", balance));
                    }

                    @Override
                    public void onFail(String msg) {
                        showMessage(msg);
                    }
                });
    }

    @OnClick(R.id.layout_recharge)
    public void toRecharge() {
        Intent intent = new Intent(getActivityContext(), YKRechargeActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.layout_refund)
    public void toRefund() {
        // Refund and transaction screens open inside the parent screen through toFragment, while
        // recharge starts a separate activity.
        BasePersonalSubFragment fragment = (new RefundsFragment());
        toFragment(fragment);
    }

    @OnClick(R.id.layout_transactions)
    public void toTransactions() {
        BasePersonalSubFragment fragment = (new TransactionsFragment());
        toFragment(fragment);
    }

    /**
     * Requires the parent fragment to be a PersonalFragment; the cast fails otherwise.
     */
    private void toFragment(BasePersonalSubFragment fragment) {
        ((PersonalFragment) getParentFragment()).addFragment(fragment);
    }

    @Override
    public int getTitle() {
        return R.string.wallet_title;
    }
}
