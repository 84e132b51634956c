/*
 * Shows the QR account's balance and requests a refund of it. Once the view exists, getBalance
 * fetches the account info by the stored account number and writes the balance with two decimals.
 * The refund button posts a refund with the user, token, account number and fixed city and
 * card-media codes. On success it posts EventRefundSuccess and returns to its parent
 * PersonalFragment. Both calls read DataModel's QR account, so that account must already exist.
 */
package com.pelnenia.jhtrip.uis.personal.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.events.EventRefundSuccess;
import com.pelnenia.jhtrip.globals.AppParam;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.QcodeAccountInfo;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.personal.PersonalFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the QR account's balance and asks for it back.
 */
public class RefundsFragment extends BasePersonalSubFragment {

    private TextView mTvRefundBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, R.layout.fragment_refunds, new IFirstViewCreated() {
            @Override
            public void onFirstViewCreated(View view) {
                mTvRefundBalance = (TextView) view.findViewById(R.id.tv_refund_balance);
                view.findViewById(R.id.btn_refund).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refund();
                    }
                });
                // The balance is loaded only once, on first view creation, after mTvRefundBalance
                // is found so onSuccess can write to it.
                getBalance();
            }
        });
    }

    private void getBalance() {
        ApiRequest request = new ApiRequest();
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());
        ApiClient.getInstance().getAccountInfo(request, getActivityContext(), true, new ResponseListener<QcodeAccountInfo>() {
            @Override
            public void onSuccess(String message, QcodeAccountInfo data) {
                float balance = data.getBalance();
                // Two decimals in the default locale: a balance of 12.5 shows as 12.50 inside the
                // refunds_text_balance string.
                mTvRefundBalance.setText(getString(R.string.refunds_text_balance, String.format("%.2f", balance)));
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
            }
        });
    }

    private void refund() {
        ApiRequest request = new ApiRequest();
        request.addParam("UID", DataModel.getInstance().getUserNo());
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());
        request.addParam("CityCode", AppParam.JINHU_COMPANY_CODE);
        request.addParam("CardMediaCode", "1");
        ApiClient.getInstance().postRefund(request, getActivityContext(), new ResponseListener<String>() {
            @Override
            public void onSuccess(String message, String data) {
                showMessage(message);
                // The event is posted before going back; the cast below needs a PersonalFragment
                // parent.
                EventBus.getDefault().post(new EventRefundSuccess());
                ((PersonalFragment) getParentFragment()).back();
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
            }
        });
    }

    @Override
    public int getTitle() {
        return R.string.refunds_title;
    }
}
