/*
 * Shows the followed lines for the current user number as a paged list with pull-to-refresh and
 * load-more. On first view creation it binds views, builds the adapter and refresh handler, and
 * fetches page 1. A pull restarts at page 1 and each load-more asks for the next page, both
 * through follows(). The response callbacks share mPageNum to choose between replacing and
 * appending rows and to pick which progress indicator to stop. They arm the load-more listener
 * only while the server reports further pages.
 */
package com.pelnenia.jhtrip.uis.personal.follows;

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
import com.pelnenia.jhtrip.models.api.bean.Follow;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.GetCareLinesListResult;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.base.TntCacheFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.tuofang.refresh.LoadMoreListView;

/**
 * 关注的线路
 */

public class FollowsFragment extends BasePersonalSubFragment {

    @BindView(R.id.lv_follows)
    LoadMoreListView mLvFollows;

    @BindView(R.id.ptr_frame)
    PtrClassicFrameLayout mPtrFrame;

    private FollowssAdapter mAdapterFollows;

    /**
     * Page last requested, counted from 1; 1 means a fresh load that replaces the rows, anything
     * higher an appended page. newFollows sets it to 1, loadMore raises it, and a failed load-more
     * lowers it again.
     */
    private int mPageNum = 1;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, R.layout.fragment_follows, new TntCacheFragment.IFirstViewCreated() {
            @Override
            public void onFirstViewCreated(View view) {
                // Views must be bound before initViews touches mLvFollows and mPtrFrame, and the
                // adapter must exist before the first response arrives, so the fetch comes last.
                unbinder = ButterKnife.bind(getFragmentContext(), view);
                initViews();

                newFollows();
            }
        });
    }

    private void initViews() {
        mAdapterFollows = new FollowssAdapter(getActivityContext());
        mLvFollows.setAdapter(mAdapterFollows);

        // Sideways swipes are not taken as a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Tests the list itself rather than the passed content, so a pull starts a refresh
                // only when the list cannot scroll further up; dragging down inside a scrolled
                // list just scrolls it.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, mLvFollows, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                newFollows();
            }
        });
    }

    private void newFollows() {
        // Resetting to 1 before the request makes the success path replace the list rather than
        // append to it.
        mPageNum = 1;
        follows();
    }

    private void follows() {
        ApiRequest request = new ApiRequest();
        request.addParam("UID", DataModel.getInstance().getUserNo());
        // The page number and size go as strings next to the user number.
        request.addParam("pageNum", String.valueOf(mPageNum));
        request.addParam("pageSize", String.valueOf(Const.DEFAULT_PAGE_SIZE));

        ApiClient.getInstance().getCareLinesList(request, getActivityContext(), new ResponseListener<GetCareLinesListResult>() {
            @Override
            public void onSuccess(String respDesc, GetCareLinesListResult result) {
                // A success with no result body is taken as a failure: the server's description
                // shows, and the list stays as it is.
                if (result == null) {
                    onFail(respDesc);
                    return;
                }

                // Page 1 replaces the adapter's list and ends the pull spinner; later pages append
                // and end the load-more indicator.
                if (mPageNum == 1) {
                    mAdapterFollows.setFollows(result.getFollows());
                    mPtrFrame.refreshComplete();
                } else {
                    mAdapterFollows.addFollows(result.getFollows());
                    mLvFollows.onLoadMoreComplete();
                }

                mAdapterFollows.notifyDataSetChanged();
                // With totalPage 3, the listener stays set after page 1 (3 > 1) and page 2 (3 >
                // 2); after page 3, 3 > 3 fails and the listener is removed, so reaching the end
                // asks for nothing more. A totalPage of 0 or 1 clears it after the first page.
                if (result.getTotalPage() > mPageNum) {
                    mLvFollows.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            loadMore();
                        }
                    });
                } else {
                    mLvFollows.setOnLoadMoreListener(null);
                }
            }

            @Override
            public void onFail(String message) {
                // The same page test picks which indicator to stop, so a failed request never
                // leaves a spinner running; a failed load-more steps the page back to be asked again.
                if (mPageNum == 1) {
                    mPtrFrame.refreshComplete();
                } else {
                    mPageNum --;
                    mLvFollows.onLoadMoreComplete();
                }

                showMessage(message);
            }
        });
    }

    /**
     * Advances the page before the request; a failed load steps it back, so the next attempt asks
     * for the failed page again.
     */
    private void loadMore() {
        mPageNum ++;
        follows();
    }

    @OnItemClick(R.id.lv_follows)
    public void onFollowItemClick(int position) {

    }

    @Override
    public int getTitle() {
        return R.string.follows_title;
    }

    /**
     * List adapter over the followed lines; it holds no rows until setFollows or addFollows is
     * called, and until then getCount reports 0.
     */
    public class FollowssAdapter extends BaseAdapter {

        private List<Follow> mFollows;

        private Context mContext;
        private LayoutInflater mInflater;

        public FollowssAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Takes the given list as its own storage, so later addFollows calls append into that same
         * list object.
         */
        public void setFollows(List<Follow> mFollows) {
            this.mFollows = mFollows;
        }

        public void addFollows(List<Follow> follows) {
            // Starts an empty list when nothing has been set, so a first append works without an
            // earlier setFollows.
            if (mFollows == null) {
                mFollows = new ArrayList<>();
            }

            mFollows.addAll(follows);
        }

        public int getCount() {
            if (mFollows == null) {
                return 0;
            }

            return mFollows.size();
        }

        public Follow getItem(int i) {
            // Expects a position from 0 to getCount() - 1, as the list view supplies.
            return mFollows.get(i);
        }

        public long getItemId(int i) {
            // The row id is just the position, so ids do not follow a line when the list is
            // reloaded.
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A fresh row inflates the layout and keeps its holder as the view's tag; a recycled
            // row reuses that tag, so each row view looks up its text views only once.
            if (view == null) {
                view = mInflater.inflate(R.layout.list_item_follow, viewGroup, false);
                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Follow follow = mFollows.get(i);
            holder.mTvLineName.setText(follow.getLineName());
            // Joins start and end with a spaced dash: start "A" and end "B" give "A - B".
            holder.mTvStartEnd.setText(String.format("%s - %s", follow.getStartName(), follow.getEndName()));
            return view;
        }

        /**
         * Holds the row's two text views so that getView does not look them up each time it fills
         * a row.
         */
        class ViewHolder {
            @BindView(R.id.tv_line_name)
            TextView mTvLineName;

            @BindView(R.id.tv_start_end)
            TextView mTvStartEnd;

            ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }
    }
}
