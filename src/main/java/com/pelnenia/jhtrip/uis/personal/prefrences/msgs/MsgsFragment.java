/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more. newMsgs resets
 * mPageNum to 1 and msgs requests that page. loadMore raises mPageNum and requests again. The
 * reply callback reads mPageNum to decide whether to replace the rows and stop the pull indicator,
 * or to append them and stop the load-more footer. It keeps the load-more listener only while
 * pages remain. Tapping a row opens MsgDetailFragment with that row's Msg inside the parent
 * PersonalFragment.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.msgs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.Msg;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.GetMessageListResult;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.personal.PersonalFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.tuofang.refresh.LoadMoreListView;

public class MsgsFragment extends BasePersonalSubFragment {
    @BindView(R.id.tv_sub_title)
    TextView mTvSubTitle;
    @BindView(R.id.lv_msgs)
    LoadMoreListView mLvMsgs;
    @BindView(R.id.ptr_frame)
    PtrClassicFrameLayout mPtrFrame;

    Unbinder unbinder;

    /**
     * Created in initViews and holds the rows for mLvMsgs.
     */
    private MsgsAdapter mAdapterMsgs;

    /**
     * The 1-based page last asked for. The callbacks read its current value, not the value it had
     * when the request was sent.
     */
    private int mPageNum = 1;

    public MsgsFragment() {
    }

    @Override
    public int getTitle() {
        return R.string.msgs_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_msgs, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        initViews();
        // The first page loads as soon as the view exists, without waiting for a pull.
        newMsgs();

        return rootView;
    }

    private void initViews(){
        mTvSubTitle.setText(R.string.msgs_title);

        mAdapterMsgs = new MsgsAdapter(getActivityContext());
        mLvMsgs.setAdapter(mAdapterMsgs);

        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // A refresh may start only when mLvMsgs itself can't scroll further up; the list
                // is checked instead of the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, mLvMsgs, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A pull always restarts from page 1, so its reply replaces the rows instead of
                // appending them.
                newMsgs();
            }
        });
    }

    private void newMsgs(){
        // Resetting before the request sends the callback into its page-1 branch.
        mPageNum = 1;
        msgs();
    }

    private void msgs(){
        ApiRequest apiRequest = new ApiRequest();
        // The user number, the page and the page size are all sent as strings.
        apiRequest.addParam("UID", DataModel.getInstance().getUserNo());
        apiRequest.addParam("pageNum", String.valueOf(mPageNum));
        apiRequest.addParam("pageSize", String.valueOf(Const.DEFAULT_PAGE_SIZE));

        ApiClient.getInstance().getMessageList(apiRequest, getActivityContext(), new ResponseListener<GetMessageListResult>() {
            @Override
            public void onSuccess(String message, GetMessageListResult getMessageListResult) {
                // The page was left before the reply: onDestroyView has unbound the views.
                if(mLvMsgs == null){
                    return;
                }
                if(getMessageListResult == null){
                    // A null result is handled as a failure with the reply's text, so the
                    // indicator stops and a load-more page is stepped back.
                    onFail(message);
                }else{
                    // For example, after one load-more mPageNum is 2, so that page's rows go after
                    // the first 20 or so instead of replacing them.
                    if(mPageNum == 1) {
                        mAdapterMsgs.setMsgs(getMessageListResult.getMsgs());
                        mPtrFrame.refreshComplete();
                    }else{
                        mAdapterMsgs.addMsgs(getMessageListResult.getMsgs());
                        mLvMsgs.onLoadMoreComplete();
                    }
                    // Needed in both branches, since the adapter's list was either replaced or
                    // grown in place.
                    mAdapterMsgs.notifyDataSetChanged();

                    //设置加载更多
                    if(getMessageListResult.getTotalPage() > mPageNum) {
                        mLvMsgs.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                loadMore();
                            }
                        });
                    } else {
                        mLvMsgs.setOnLoadMoreListener(null);
                    }
                }

            }

            @Override
            public void onFail(String errMsg) {
                if(mLvMsgs == null){
                    return;
                }
                // The indicator of the request stops; a failed load-more steps the page back to be
                // asked again.
                if(mPageNum == 1) {
                    mPtrFrame.refreshComplete();
                }else{
                    // For example, if loadMore moved the page from 2 to 3 and the request failed,
                    // it goes back to 2, so the next load-more asks for page 3 again.
                    mPageNum -= 1;
                    mLvMsgs.onLoadMoreComplete();
                }
                showMessage(errMsg);
            }
        });
    }

    private void loadMore(){
        // The page is raised before the request, so msgs sends the next page and the callback
        // takes the append branch.
        mPageNum += 1;
        msgs();
    }

    @OnItemClick(R.id.lv_msgs)
    public void onMsgItemClick(int position){
        BasePersonalSubFragment personalSubFragment = new MsgDetailFragment();
        Msg msg = mAdapterMsgs.getItem(position);
        Bundle bundle = new Bundle();
        // MsgDetailFragment.initDatas reads the message back under this same key.
        bundle.putSerializable("msg", msg);
        // The cast on the next line requires this fragment to sit inside a PersonalFragment, which
        // shows the detail page.
        personalSubFragment.setArguments(bundle);
        ((PersonalFragment) getParentFragment()).addFragment(personalSubFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This nulls mLvMsgs and the other fields, which is what both request callbacks check
        // before touching views.
        unbinder.unbind();
    }

    /**
     * Its list starts as null, and getCount reports 0 until setMsgs or addMsgs gives it rows.
     */
    public class MsgsAdapter extends BaseAdapter{
        private Context mContext;
        private LayoutInflater mInflater;

        private List<Msg> mMsgs;

        public MsgsAdapter(Context context){
            mContext = context;
            mInflater =  LayoutInflater.from(context);
        }

        public void setMsgs(List<Msg> msgs){
            // The given list itself is kept, so a later addMsgs appends into that same list.
            this.mMsgs = msgs;
        }

        public void addMsgs(List<Msg> msgs){
            // A list is made here only when no page-1 list was ever set.
            if(this.mMsgs == null){
                this.mMsgs = new ArrayList<>();
            }
            this.mMsgs.addAll(msgs);
        }

        @Override
        public int getCount() {
            return mMsgs == null ? 0 : mMsgs.size();
        }

        @Override
        public Msg getItem(int position) {
            return mMsgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is just its position, so it changes when rows shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //1.获取内存中缓存的View对象
            //  如果convertView为null,就自己通过View对象创建一个
            ViewHolder holder;
            // New rows are inflated and bound once, and their holder is stored in the tag.
            // Recycled rows take their holder back from the tag and skip the view lookups.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_msg, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            Msg msg = mMsgs.get(position);

            holder.mTvTitle.setText(msg.getTitle());
            // The list shows only the date, the same pattern the detail page uses.
            holder.mTvTime.setText(msg.getCreateTime("yyyy-MM-dd"));

            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.tv_title)
            TextView mTvTitle;
            @BindView(R.id.tv_time)
            TextView mTvTime;

            ViewHolder(View itemView) {
                // Binding in the constructor makes each holder own the row it was built with.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
