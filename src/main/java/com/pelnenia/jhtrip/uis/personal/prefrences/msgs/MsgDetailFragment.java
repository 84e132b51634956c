/*
 * Shows one message in detail. onCreateView binds the views, reads the Msg passed in the arguments
 * under "msg" and draws it at once. It then asks the server for the same message by its id and
 * redraws with the reply. The mMsg field is shared by the first draw and the reply callback. The
 * view fields are nulled in onDestroyView, so a reply that arrives late draws nothing.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.msgs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.Msg;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;

public class MsgDetailFragment extends BasePersonalSubFragment {
    /**
     * Each view field is set by ButterKnife.bind in onCreateView and set back to null by
     * unbinder.unbind in onDestroyView.
     */
    @BindView(R.id.tv_sub_title)
    TextView mTvSubTitle;
    @BindView(R.id.tv_msg_title)
    TextView mTvMsgTitle;
    @BindView(R.id.tv_msg_time)
    TextView mTvMsgTime;
    @BindView(R.id.tv_msg_content)
    TextView mTvMsgContent;

    /**
     * Kept from bind so that onDestroyView can clear the four view fields.
     */
    Unbinder unbinder;

    /**
     * Starts as the copy read from the arguments and is replaced by the server's copy when a
     * non-null reply arrives.
     */
    private Msg mMsg;

    public MsgDetailFragment() {
    }

    @Override
    public int getTitle() {
        return R.string.msgs_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_msg_detail, container, false);
        // Must run before initViews, because the view fields it sets are used there.
        unbinder = ButterKnife.bind(this, rootView);

        // initDatas must run first so that updateMsgUI has mMsg to draw, and msgDetail runs last
        // so the request can use that message's id.
        initDatas();
        initViews();

        msgDetail();

        return rootView;
    }

    private void initDatas(){
        Bundle extras = getArguments();
        // The key "msg" matches the one MsgsFragment.onMsgItemClick writes into the Bundle.
        mMsg = (Msg) extras.getSerializable("msg");
    }

    private void initViews(){
        mTvSubTitle.setText(R.string.msgs_title);

        updateMsgUI();
    }

    //消息详情
    private void msgDetail(){
        // With no message there is no id to ask for, so the screen keeps only its sub-title.
        if(mMsg == null){
            return;
        }

        ApiRequest apiRequest = new ApiRequest();
        // The message is looked up by the argument copy's getThisId, not by its position in the
        // list.
        apiRequest.addParam("id", mMsg.getThisId());
        ApiClient.getInstance().getMessageById(apiRequest, getActivityContext(), new ResponseListener<Msg>() {
            @Override
            public void onSuccess(String message, Msg msg) {
                // A null body means no message came back; the reply's text is shown and the
                // argument copy stays on screen.
                if (null == msg) {
                    showMessage(message);
                } else {
                    mMsg = msg;
                    updateMsgUI();
                }
            }

            @Override
            public void onFail(String errMsg) {
                // The screen keeps whatever updateMsgUI last drew, and the error text is shown
                // over it.
                showMessage(errMsg);
            }
        });
    }

    /**
     * Used by both the first render and the server reply, which finds the views unbound once the
     * page was left; the time shows the date only, with no time of day.
     */
    private void updateMsgUI(){
        if(mMsg == null || mTvMsgTitle == null){
            return;
        }
        mTvMsgTitle.setText(mMsg.getTitle());
        // The date string from getCreateTime fills the format argument of the msg_detail_time
        // string resource.
        mTvMsgTime.setText(getString(R.string.msg_detail_time, mMsg.getCreateTime("yyyy-MM-dd")));
        mTvMsgContent.setText(mMsg.getContent());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the view fields here is what lets updateMsgUI detect a reply that arrives after
        // the page was left.
        unbinder.unbind();
    }
}
