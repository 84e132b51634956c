/*
 * Shows one of three kinds of wallet records for the signed-in account, one page at a time, with
 * pull-to-refresh for the first page and a list footer for later pages. A header chooser sets
 * mCurType. Every load goes through newTransactions, which resets mPageNum to 1, or loadMore,
 * which steps it up; transactions then builds the request for the chosen kind and sends it.
 * Replies land in onReqSuccess or onReqFail, which read mPageNum to decide whether to replace or
 * append rows and which spinner to stop. The inner adapter reads the same mCurType to pick each
 * row's labels and amount sign.
 */
package com.pelnenia.jhtrip.uis.personal.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.SizeUtils;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.globals.AppParam;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.Transaction;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.GetTransactionRecordResult;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.base.TntCacheFragment;
import com.pelnenia.jhtrip.utils.DateUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.tuofang.refresh.LoadMoreListView;

public class TransactionsFragment extends BasePersonalSubFragment {

    /**
     * Values 1 to 3 match the dialog position plus one. They drive both the request chosen in
     * transactions and the row layout in getView.
     */
    public static final int TRANSACTION_TYPE_RECHARGE = 1;
    public static final int TRANSACTION_TYPE_REFUND = 2;
    public static final int TRANSACTION_TYPE_QRCODE = 3;
    @BindView(R.id.tv_sub_title)
    TextView mTvSubTitle;
    @BindView(R.id.layout_sub_rights)
    LinearLayout mLayoutSubRights;
    @BindView(R.id.lv_transactions)
    LoadMoreListView mLvTransactions;
    @BindView(R.id.ptr_frame)
    PtrClassicFrameLayout mPtrFrame;

    @BindView(R.id.empty_view)
    TextView mEmptyView;

    Unbinder unbinder;
    /**
     * One-based page to request next. It is changed only by newTransactions, loadMore and a failed
     * later-page load in onReqFail.
     */
    private int mPageNum = 1;

    private LinearLayout mLayoutType;

    private TransactionsAdapter mAdapterTransactions;
    /**
     * Starts as QR-code records and is set to that again during the first view setup.
     */
    private int mCurType = TRANSACTION_TYPE_QRCODE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, R.layout.fragment_transactions,
                new TntCacheFragment.IFirstViewCreated() {
                    @Override
                    public void onFirstViewCreated(View rootView) {
                        unbinder = ButterKnife.bind(getFragmentContext(), rootView);

                        // initViews must run first: it creates mLayoutType, which the next line
                        // reads, and the adapter that the reply fills.
                        initViews();

                        mCurType = TRANSACTION_TYPE_QRCODE;
                        ((TextView) mLayoutType.findViewById(R.id.tv_type)).setText("刷码记录");
                        newTransactions();
                    }
                });
    }

    private void initViews() {
        mTvSubTitle.setText(R.string.transactions_title);

        // Inflated with no parent, so the explicit 100 by 25 dp params below decide its size.
        // removeAllViews leaves this chooser as the only view in the header's right slot.
        mLayoutType = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_transactions_type, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SizeUtils.dp2px(100), SizeUtils.dp2px(25));
        mLayoutSubRights.removeAllViews();
        mLayoutSubRights.addView(mLayoutType, layoutParams);

        mLayoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pick relabels the chooser, sets the kind and reloads from page 1, then
                // closes the dialog.
                DialogPlus dialog = DialogPlus.newDialog(getActivityContext())
                        .setAdapter(new ArrayAdapter(getActivityContext(), R.layout.dialog_list_item, R.id.text, new String[]{"充值记录", "退款记录", "刷码记录"}))
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                ((TextView) mLayoutType.findViewById(R.id.tv_type)).setText((String) item);

                                // list order matches the TRANSACTION_TYPE_* values
                                mCurType = position + 1;

                                newTransactions();
                                dialog.dismiss();
                            }
                        })
                        .setGravity(Gravity.CENTER)
                        .create();
                dialog.show();
            }
        });

        mAdapterTransactions = new TransactionsAdapter(getActivityContext());
        mLvTransactions.setAdapter(mAdapterTransactions);
        // A horizontal drag does not start a pull, so sideways gestures are not taken as
        // refreshes.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mLvTransactions, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                newTransactions();
            }
        });

    }

    /**
     * Entry point for a fresh load: first show, a kind change or a pull. The reply for page 1 then
     * replaces the rows instead of appending them.
     */
    void newTransactions() {
        mPageNum = 1;
        transactions();
    }

    private void transactions() {
        // Refunds use their own query with city and card-media codes. The other two kinds share
        // the transaction query and differ only in TxnTypeCode.
        if (mCurType == TRANSACTION_TYPE_REFUND) {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.addParam("UID", DataModel.getInstance().getUserNo());
            apiRequest.addParam("token", DataModel.getInstance().getToken());
            apiRequest.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());
            apiRequest.addParam("CityCode", AppParam.JINHU_COMPANY_CODE);
            apiRequest.addParam("CardMediaCode", "1");
            apiRequest.addParam("PageIndex", String.valueOf(mPageNum));
            apiRequest.addParam("PageSize", String.valueOf(Const.DEFAULT_PAGE_SIZE));
            // The window runs from one month before today to one day after today, both formatted
            // yyyy-MM-dd.
            apiRequest.addParam("StartDate", DateUtils.dateBeforeTodayByMonth(1, "yyyy-MM-dd"));
            apiRequest.addParam("EndDate", DateUtils.dateAfterTodayByDay(1, "yyyy-MM-dd"));
            ApiClient.getInstance()
                    .postRefundQuery(apiRequest, getActivityContext(), new ResponseListener<GetTransactionRecordResult>() {
                        @Override
                        public void onSuccess(String msg, GetTransactionRecordResult data) {
                            onReqSuccess(msg, data);
                        }

                        @Override
                        public void onFail(String msg) {
                            onReqFail(msg);
                        }
                    });
        } else {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.addParam("UID", DataModel.getInstance().getUserNo());
            apiRequest.addParam("token", DataModel.getInstance().getToken());
            apiRequest.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());
            // Recharge maps to code 1. QR-code records, the only other kind that reaches this
            // branch, use 2.
            if (mCurType == TRANSACTION_TYPE_RECHARGE) {
                apiRequest.addParam("TxnTypeCode", "1");
            } else {
                apiRequest.addParam("TxnTypeCode", "2");
            }
            apiRequest.addParam("PageIndex", String.valueOf(mPageNum));
            apiRequest.addParam("PageSize", String.valueOf(Const.DEFAULT_PAGE_SIZE));
            apiRequest.addParam("StartDate", DateUtils.dateBeforeTodayByMonth(1, "yyyy-MM-dd"));
            apiRequest.addParam("EndDate", DateUtils.dateAfterTodayByDay(1, "yyyy-MM-dd"));
            ApiClient.getInstance()
                    .postTxnQuery(apiRequest, getActivityContext(), new ResponseListener<GetTransactionRecordResult>() {
                        @Override
                        public void onSuccess(String msg, GetTransactionRecordResult data) {
                            onReqSuccess(msg, data);
                        }

                        @Override
                        public void onFail(String msg) {
                            onReqFail(msg);
                        }
                    });
        }
    }

    /**
     * Applies a page reply. Page 1 replaces the rows and toggles the empty view; later pages
     * append. The load-more hook is then set or removed from the server's page count.
     */
    private void onReqSuccess(String msg, GetTransactionRecordResult data) {
        // A null payload is handled as a failure so that the right spinner still stops.
        if (data == null) {
            onReqFail(msg);
        } else {
            if (mPageNum == 1) {
                // A null or empty first page hides the list and shows the empty text instead.
                if (data.getTransactions() == null || data.getTransactions().size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLvTransactions.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mLvTransactions.setVisibility(View.VISIBLE);
                }

                // Set even when the list is null or empty, so a reload clears rows left from the
                // previous kind.
                mAdapterTransactions.setTransactions(data.getTransactions());
                mPtrFrame.refreshComplete();
            } else {
                mAdapterTransactions.addTransactions(data.getTransactions());
                mLvTransactions.onLoadMoreComplete();
            }
            // One notify covers both the replace path and the append path.
            mAdapterTransactions.notifyDataSetChanged();

            // Example: with 3 total pages, the replies for pages 1 and 2 keep the hook. The reply
            // for page 3 gives 3 > 3, which is false, so the hook is removed and the footer stops
            // asking.
            if (data.getTotalPage() > mPageNum) {
                mLvTransactions.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadMore();
                    }
                });
            } else {
                mLvTransactions.setOnLoadMoreListener(null);
            }
        }
    }

    /**
     * Stops whichever spinner belongs to the request, the pull header for page 1 or the list
     * footer otherwise (stepping the page back to be asked again), then shows the message.
     */
    private void onReqFail(String msg) {
        if (mPageNum == 1) {
            mPtrFrame.refreshComplete();
        } else {
            // Example: if page 3 fails, mPageNum goes back to 2, so the next loadMore asks for
            // page 3 again.
            mPageNum--;
            mLvTransactions.onLoadMoreComplete();
        }

        showMessage(msg);
    }

    /**
     * Reached only through the load-more hook set in onReqSuccess. The request then reads the
     * incremented page number.
     */
    private void loadMore() {
        mPageNum++;
        transactions();
    }

    @Override
    public int getTitle() {
        return R.string.transactions_title;
    }

    /**
     * Holds the rows for the kind that was last loaded. The list stays null until setTransactions
     * or addTransactions supplies one.
     */
    public class TransactionsAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        private List<Transaction> mTransactions;

        public TransactionsAdapter(Context cont) {
            mContext = cont;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setTransactions(List<Transaction> data) {
            // Keeps the reference as given, without copying. Null is accepted and gives zero rows.
            mTransactions = data;
        }

        public void addTransactions(List<Transaction> data) {
            // Starts a new list when none was set, so an append before any replace still works.
            if (mTransactions == null) {
                mTransactions = new ArrayList<>();
            }

            mTransactions.addAll(data);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which is how a null first page shows no rows.
            return mTransactions == null ? 0 : mTransactions.size();
        }

        @Override
        public Transaction getItem(int position) {
            return mTransactions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift whenever the rows are replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TransactionsAdapter.ViewHolder holder = null;
            // Recycles row views. A new row is inflated once and its holder is kept in the view's
            // tag, so a reused row skips the id lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_transaction, parent, false);
                holder = new TransactionsAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TransactionsAdapter.ViewHolder) convertView.getTag();
            }


            Transaction transaction = mTransactions.get(position);

            // Reset to visible on every draw, because a recycled refund row may have left it
            // invisible.
            holder.mTvBalance.setVisibility(View.VISIBLE);
            if (mCurType == TRANSACTION_TYPE_RECHARGE) {
                holder.mTvType.setText(R.string.transactions_text_type_recharge);
                holder.mTvTime.setText(transaction.getTxnDateTime());
                holder.mTvBalance.setText(Html.fromHtml(getString(R.string.transactions_text_balance, transaction.getTotalBalanceStr())));
                // Recharges show a plus sign, while refunds and QR-code payments show a minus
                // sign; for example, an amount of 5.00 becomes +5.00 or -5.00.
                holder.mTvAmount.setText(String.format("+%s", transaction.getTxnAmount()));
            } else if (mCurType == TRANSACTION_TYPE_REFUND) {
                holder.mTvType.setText(R.string.transactions_text_type_refund);
                holder.mTvTime.setText(transaction.getTxnDateTime());
                holder.mTvBalance.setText(Html.fromHtml(getString(R.string.transactions_text_balance, transaction.getTotalBalanceStr())));
                // Refund rows hide the balance cell, but with INVISIBLE it still takes up its
                // space.
                holder.mTvBalance.setVisibility(View.INVISIBLE);
                holder.mTvAmount.setText(String.format("-%s", transaction.getTxnAmount()));
            } else if (mCurType == TRANSACTION_TYPE_QRCODE) {
                holder.mTvType.setText(R.string.transactions_text_type_qrcode);
                holder.mTvTime.setText(transaction.getTxnDateTime());
                holder.mTvBalance.setText(Html.fromHtml(getString(R.string.transactions_text_balance, transaction.getTotalBalanceStr())));
                holder.mTvAmount.setText(String.format("-%s", transaction.getTxnAmount()));
                // A non-empty undo time marks a reversed payment. The type label is rebuilt with a
                // suffix after the QR-code label.
                if (!TextUtils.isEmpty(transaction.getUndoDateTime())) {
                    holder.mTvType.setText(String.format("%s (已撤销)", getString(R.string.transactions_text_type_qrcode)));
                }
            }
            return convertView;
        }

        /**
         * The row's four text views are bound into these fields when the row is first inflated.
         */
        class ViewHolder {
            @BindView(R.id.tv_type)
            TextView mTvType;
            @BindView(R.id.tv_time)
            TextView mTvTime;
            @BindView(R.id.tv_balance)
            TextView mTvBalance;
            @BindView(R.id.tv_amount)
            TextView mTvAmount;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
