/*
 * Shows a recharge screen where the user picks one of six fixed amounts from a grid and one of two
 * payment methods, then starts the payment. initDatas builds the Amount list from mIntAmounts
 * before initViews attaches the adapter, which reads that list for every cell. Grid clicks leave
 * at most one Amount selected. recharge reads the selected amount and calls the pay object whose
 * checkbox is checked. On success it posts EventChargeSuccess and shows a success dialog. The
 * checkbox listeners keep the two payment choices exclusive, but both may be unchecked.
 */
package com.pelnenia.jhtrip.uis.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.blankj.utilcode.util.ResourceUtils;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.dialog.DialogUtils;
import com.pelnenia.jhtrip.events.EventChargeSuccess;
import com.pelnenia.jhtrip.pays.AliPay;
import com.pelnenia.jhtrip.pays.PayResultListener;
import com.pelnenia.jhtrip.pays.WechatPay;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;
import com.pelnenia.jhtrip.uis.common.AgreementActivity;
import com.pelnenia.jhtrip.views.TntMeasureGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YKRechargeActivity extends TntNavigatorActivity {


    @BindView(R.id.gv_amounts)
    TntMeasureGridView mGvAmounts;
    @BindView(R.id.cb_alipay)
    CheckBox mCbAlipay;
    @BindView(R.id.cb_wechat)
    CheckBox mCbWechat;

    @BindView(R.id.tv_desc)
    TextView mTvDesc;

    //充值金额
    private Integer[] mIntAmounts = {10, 30, 50, 100, 200, 300};
    /**
     * Holds one Amount per entry of mIntAmounts, in the same order, so a grid position equals a
     * list index. The adapter and the selection methods all share this list.
     */
    private List<Amount> mAmounts;

    private AmountsAdapter mAdapterAmounts;

    private WechatPay mWechatPay;
    private AliPay mAlipay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ykrecharge);
        ButterKnife.bind(this);

        // initDatas must come first: the adapter created in initViews reads mAmounts, and recharge
        // uses the two pay objects.
        initDatas();
        initViews();
    }

    private void initDatas() {
        mWechatPay = new WechatPay(this);
        mAlipay = new AliPay(this);

        mAmounts = new ArrayList<>(mIntAmounts.length);
        // Every amount starts unselected, so recharge reports a missing amount until the user taps
        // a cell.
        for (int i : mIntAmounts) {
            Amount amount = new Amount(i, false);
            mAmounts.add(amount);
        }
    }

    private void initViews() {
        setTitle(R.string.ykrecharge_title);

        mAdapterAmounts = new AmountsAdapter(this);
        mGvAmounts.setAdapter(mAdapterAmounts);

        mTvDesc.setText(Html.fromHtml(getString(R.string.ykrecharge_text_desc)));

        mCbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one method unchecks the other, while unchecking does nothing. Both
                // boxes can therefore end up clear, which recharge reports as no method chosen.
                if (isChecked) {
                    mCbWechat.setChecked(false);
                }
            }
        });

        mCbWechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCbAlipay.setChecked(false);
                }
            }
        });
    }

    @OnItemClick(R.id.gv_amounts)
    public void onAmountClick(int position) {
        setAmountSelected(position);
        // The adapter redraws all cells, so the old selection loses its highlight and the new one
        // gains it.
        mAdapterAmounts.notifyDataSetChanged();
    }

    private void clearAmountsSelected() {
        for (Amount amount : mAmounts) {
            amount.setSelected(false);
        }
    }

    /**
     * Clears all selections first, so an out-of-range position such as -1, or 6 with six amounts,
     * leaves nothing selected instead of keeping the previous choice.
     */
    private void setAmountSelected(int pos) {
        clearAmountsSelected();

        if (pos < 0 || pos >= mAmounts.size()) {
            return;
        }

        mAmounts.get(pos).setSelected(true);
    }

    /**
     * Returns the first selected Amount's value, or 0 when none is selected. 0 works as the
     * no-selection signal in recharge because no listed amount is 0.
     */
    private int getRechargeAmount() {
        int amount = 0;

        for (Amount item : mAmounts) {
            if (item.isSelected()) {
                amount = item.getAmount();
                break;
            }
        }

        return amount;
    }

    /**
     * 查看充值协议
     */
    @OnClick(R.id.tv_desc)
    public void toAgreement() {
        // Reads the agreement text from assets with GB2312 decoding and hands it, with a title, to
        // AgreementActivity as intent extras.
        String policy = ResourceUtils.readAssets2String("policys/policy_recharge.txt", "GB2312");

        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("title", "充值协议");
        intent.putExtra("content", policy);
        startActivity(intent);
    }

    /**
     * 充值
     */
    @OnClick(R.id.btn_recharge)
    public void recharge() {
        // Checks the amount first, then the payment method, so with neither chosen only the amount
        // message is shown.
        int amount = getRechargeAmount();
        if (amount == 0) {
            showMessage(getString(R.string.ykrecharge_msg_recharge_amount));
            return;
        }

        if (mCbAlipay.isChecked()) {
            // The callback captures the local amount, so the success dialog shows the value chosen
            // when the button was pressed, even if the grid selection changes before the result
            // arrives.
            mAlipay.pay(amount, new PayResultListener() {
                @Override
                public void onResult(boolean succ, String msg) {
                    if (succ) {
                        EventBus.getDefault().post(new EventChargeSuccess());
                        DialogUtils.showDialogSucc(YKRechargeActivity.this, true,
                                String.format("您已成功支付%d元", amount),
                                getString(R.string.dialog_btn_confirm), null);
                    } else {
                        // Shows msg as given; unlike the other payment branch, it does not
                        // substitute fallback text for a null or empty message.
                        DialogUtils.showDialog(YKRechargeActivity.this, true, true,
                                msg, null, getString(R.string.dialog_btn_confirm), true, null);
                    }
                }
            });

        } else if (mCbWechat.isChecked()) {
            mWechatPay.pay(amount, new PayResultListener() {
                @Override
                public void onResult(boolean succ, String msg) {
                    if (succ) {
                        EventBus.getDefault().post(new EventChargeSuccess());

                        DialogUtils.showDialogSucc(YKRechargeActivity.this, true,
                                String.format("您已成功支付%d元", amount),
                                getString(R.string.dialog_btn_confirm), null);
                    } else {
                        // A null or empty failure message is replaced with fixed fallback text, so
                        // this dialog is never blank.
                        if (msg == null || msg.length() == 0) {
                            msg = "充值失败";
                        }

                        DialogUtils.showDialog(YKRechargeActivity.this, true, true,
                                msg, null, getString(R.string.dialog_btn_confirm), true, null);
                    }
                }
            });

        } else {
            showMessage(getString(R.string.ykrecharge_msg_recharge_way));
        }
    }

    /**
     * Pairs a grid amount with its selection flag. As an inner class it can read the activity's
     * string resources for getAmountStr.
     */
    public class Amount {
        private int amount;
        private boolean selected;

        public Amount(int amount, boolean selected) {
            this.amount = amount;
            this.selected = selected;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getAmountStr() {
            // Formats amount into the ykrecharge_text_amount_unit resource; for example, 50 fills
            // that string's placeholder.
            return getString(R.string.ykrecharge_text_amount_unit, amount);
        }
    }

    /**
     * Grid adapter over the activity's mAmounts list, using position as the item id; a null list
     * yields an empty grid.
     */
    public class AmountsAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public AmountsAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (mAmounts == null) {
                return 0;
            }

            return mAmounts.size();
        }

        @Override
        public Amount getItem(int position) {
            return mAmounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled cells keep their ViewHolder in the tag, so the TextView lookup runs only
            // when a cell is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item_amount, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Amount amount = mAmounts.get(position);
            holder.mTvAmount.setText(amount.getAmountStr());

            // Background and text colour are set on every call, not only when selected, because a
            // recycled view may still carry the selected style of another position.
            int drawableRes = R.drawable.shape_cb_amount_uncheck;
            int colorRes = R.color.black;
            if (amount.isSelected()) {
                drawableRes = R.drawable.shape_cb_amount_checked;
                colorRes = R.color.color_white;
            }
            holder.mTvAmount.setBackgroundResource(drawableRes);
            holder.mTvAmount.setTextColor(getResources().getColor(colorRes));
            return convertView;
        }


        /**
         * Holds the amount TextView of one grid cell; binding fills mTvAmount from the inflated
         * row.
         */
        class ViewHolder {
            @BindView(R.id.tv_amount)
            TextView mTvAmount;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

        }
    }

}
