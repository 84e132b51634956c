/*
 * Shows the complaints for the user number held in DataModel as a paged list with pull-to-refresh
 * and load-more. Tapping a row fetches that complaint and shows it in a detail dialog, and the
 * right-hand header button opens the submit screen. Views are bound, set up and the first page
 * requested inside the callback given to setContentView. The page counter mPageNum is shared
 * state: newComplains resets it to 1, loadMore raises it, and the one response handler in
 * complains reads it to decide whether to replace or append rows and which progress indicator to
 * stop. A successful submit reloads from page 1.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.complains;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.SizeUtils;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.Complain;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.GetComplainListResult;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.base.TntCacheFragment;
import com.orhanobut.dialogplus.DialogPlus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.tuofang.refresh.LoadMoreListView;

public class ComplainsFragment extends BasePersonalSubFragment {
    /**
     * Current page, counted from 1; it is sent as pageNum and compared with the total page count
     * in each reply.
     */
    private int mPageNum = 1;

    private ComplainsAdapter mAdapterComplains;
    Unbinder unbinder;
    @BindView(R.id.tv_sub_title) TextView mTvSubTitle;
    @BindView(R.id.tv_sub_right) TextView mTvSubRight;
    @BindView(R.id.lv_complains) LoadMoreListView mLvComplains;
    @BindView(R.id.ptr_frame) PtrClassicFrameLayout mPtrFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding, setup and the first load must stay in this order: initViews needs the bound
        // views, and newComplains needs the adapter that initViews creates.
        return setContentView(inflater, container, R.layout.fragment_complains, new TntCacheFragment.IFirstViewCreated() {
            @Override
            public void onFirstViewCreated(View view) {
                unbinder = ButterKnife.bind(getFragmentContext(), view);
                initViews();
                newComplains();
            }
        });
    }

    private void initViews() {
        mTvSubTitle.setText(R.string.complains_title);

        mAdapterComplains = new ComplainsAdapter(getActivityContext());
        mLvComplains.setAdapter(mAdapterComplains);

        // Horizontal drags do not start a pull-to-refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull counts as a refresh only when the list cannot scroll further up, so
                // pulling in the middle of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mLvComplains, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts from page 1 and replaces the rows.
                newComplains();
            }
        });
    }

    private void newComplains() {
        mPageNum = 1;
        complains();
    }

    private void complains() {
        // Each call sends the user number, the current page and the fixed page size from Const.
        // The listener reads mPageNum when the reply arrives, so the counter must not change
        // between the request and the reply.
        ApiRequest request = new ApiRequest();
        request.addParam("UID", DataModel.getInstance().getUserNo());
        request.addParam("pageNum", String.valueOf(mPageNum));
        request.addParam("pageSize", String.valueOf(Const.DEFAULT_PAGE_SIZE));

        ApiClient.getInstance().getComplainList(request, getActivityContext(), new ResponseListener<GetComplainListResult>() {
            @Override
            public void onSuccess(String msg, GetComplainListResult response) {
                // A null result with a success status is taken as a failure; the list and the
                // load-more listener stay as they were.
                if (response == null) {
                    onFail(msg);
                } else {
                    // Page 1 replaces the adapter's list and stops the pull indicator; later pages
                    // append to the list and stop the load-more footer.
                    if (mPageNum == 1) {
                        mAdapterComplains.setComplains(response.getComplains());
                        mPtrFrame.refreshComplete();
                    } else {
                        mAdapterComplains.addComplains(response.getComplains());
                        mLvComplains.onLoadMoreComplete();
                    }
                    mAdapterComplains.notifyDataSetChanged();

                    // load more
                    if (response.getTotalPage() > mPageNum) {
                        mLvComplains.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                loadMore();
                            }
                        });
                    } else {
                        mLvComplains.setOnLoadMoreListener(null);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                showMessage(msg);

                // On failure only the indicator matching the request is stopped. The page counter
                // raised by loadMore is stepped back, so the next load-more asks for the failed
                // page again.
                if (mPageNum == 1) {
                    mPtrFrame.refreshComplete();
                } else {
                    mPageNum--;
                    mLvComplains.onLoadMoreComplete();
                }
            }
        });
    }

    private void loadMore() {
        // The counter is raised before the request so that complains asks for the next page;
        // onFail steps it back if that request fails.
        mPageNum++;
        complains();
    }

    @OnItemClick(R.id.lv_complains)
    public void onComplainItemClick(int position) {
        // The click position indexes the adapter's list directly, and only the complaint's id is
        // used; the detail is fetched from the server on each tap.
        Complain complain = mAdapterComplains.getItem(position);
        complainDetail(complain.getThisId());
    }

    private void complainDetail(String id) {
        ApiRequest request = new ApiRequest();
        request.addParam("id", id);

        ApiClient.getInstance().getComplainById(request, getActivityContext(), new ResponseListener<Complain>() {
            @Override
            public void onSuccess(String msg, Complain response) {
                // A null result is ignored by showComplainDialog, so the tap then shows nothing.
                showComplainDialog(response);
            }

            @Override
            public void onFail(String msg) {
                showMessage(msg);
            }
        });
    }

    private void showComplainDialog(final Complain complain) {
        if (complain == null) {
            return;
        }
        // The dialog content gets 15dp side margins and a bordered background, and it is centred
        // on screen.
        final DialogPlus dialogPlus = DialogPlus.newDialog(getActivityContext())
                .setMargin(SizeUtils.dp2px(15), 0, SizeUtils.dp2px(15), 0)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_complain_detail))
                .setContentBackgroundResource(R.drawable.shape_complain_detail_border)
                .setGravity(Gravity.CENTER)
                .create();
        // The dialog is built anew on each call, and its close icon dismisses only this instance.
        dialogPlus.getHolderView().findViewById(R.id.icon_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.dismiss();
            }
        });
        ((TextView)dialogPlus.getHolderView().findViewById(R.id.tv_content)).setText(complain.getContent());
        ((TextView)dialogPlus.getHolderView().findViewById(R.id.tv_happen_time)).setText(complain.getHappenTime("yyyy-MM-dd"));
        // Without handling info, both the handling row and the reply-time row are hidden. With it,
        // both rows are shown and filled.
        if (TextUtils.isEmpty(complain.getDealInfo())) {
            dialogPlus.getHolderView().findViewById(R.id.layout_deal).setVisibility(View.GONE);
            dialogPlus.getHolderView().findViewById(R.id.layout_replay_time).setVisibility(View.GONE);
        } else {
            dialogPlus.getHolderView().findViewById(R.id.layout_deal).setVisibility(View.VISIBLE);
            dialogPlus.getHolderView().findViewById(R.id.layout_replay_time).setVisibility(View.VISIBLE);
            ((TextView)dialogPlus.getHolderView().findViewById(R.id.tv_deal)).setText(complain.getDealInfo());
            ((TextView)dialogPlus.getHolderView().findViewById(R.id.tv_reply_time)).setText(complain.getReplyTime("yyyy-MM-dd"));
        }
        dialogPlus.show();
    }

    @Override
    public boolean hasRight() {
        // Tells the base fragment to show a right-hand header action; its text comes from
        // getRightText and its click from getRightClick.
        return true;
    }

    @Override
    public View.OnClickListener getRightClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toComplaintSubmit();
            }
        };
    }

    private void toComplaintSubmit() {
        Intent submitIntent = new Intent(getActivityContext(), ComplainSubmitActivity.class);
        // The outcome returns through onActivityResult under this request code.
        startActivityForResult(submitIntent, Const.REQ_CODE_COMPLAIN_SUBMIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the submit screen reloads the list from page 1, so the new
        // complaint appears; any other result leaves the list as it is.
        if (requestCode == Const.REQ_CODE_COMPLAIN_SUBMIT && resultCode == Activity.RESULT_OK) {
            newComplains();
        }
    }

    @Override
    @StringRes
    public int getRightText() {
        return R.string.complains_btn_to_submit;
    }

    @Override
    public int getTitle() {
        return R.string.complains_title;
    }

    /**
     * Adapter for the complaint rows. Its list is null until the first page arrives, and getCount
     * treats that as empty.
     */
    public class ComplainsAdapter extends BaseAdapter {
        private List<Complain> mComplains;
        private Context mContext;
        private LayoutInflater mInflater;

        public ComplainsAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setComplains(List<Complain> mComplains) {
            // Keeps the given list object itself, so later addComplains calls append into that
            // same list.
            this.mComplains = mComplains;
        }

        public void addComplains(List<Complain> complains) {
            // Creates the list if no page has been set yet, then appends the rows in the order the
            // server sent them.
            if (mComplains == null) {
                mComplains = new ArrayList<Complain>();
            }
            mComplains.addAll(complains);
        }

        @Override
        public int getCount() {
            return mComplains == null ? 0 : mComplains.size();
        }

        @Override
        public Complain getItem(int position) {
            return mComplains.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled. A new row is inflated and its holder stored in the view's
            // tag; a reused row gets its holder back from the tag, so each row view looks up its
            // views only once.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_msg, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Complain complain = mComplains.get(position);
            // Each row shows the complaint content as its title and the creation date formatted as
            // yyyy-MM-dd.
            holder.mTvTitle.setText(complain.getContent());
            holder.mTvTime.setText(complain.getCreateTime("yyyy-MM-dd"));
            return convertView;
        }

        class ViewHolder{
            @BindView(R.id.tv_title) TextView mTvTitle;
            @BindView(R.id.tv_time) TextView mTvTime;

            ViewHolder(View view) {
                // Fills mTvTitle and mTvTime from the row view through this holder's ViewBinding
                // class.
                ButterKnife.bind(this, view);
            }
        }
    }
}
