/*
 * Shows the home tab: a toolbar, a seven-cell shortcut grid, a notices list, a news list, a
 * server-fed image banner, and two containers filled by the com.yd slide banner and
 * NestedDelegate. Views are bound and filled in the first-view callback, which also starts the
 * first fetch of notices and news. Between onStart and onStop, a wheel timer ticks every 10
 * seconds on its own thread and posts a message, which the handler turns into a notices refresh.
 * Grid clicks route by position to other screens, some only after login and a QR code account
 * check. Notice or news clicks fetch a detail URL and open it in WebActivity.
 */
package com.pelnenia.jhtrip.uis.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.baidu.location.BDLocation;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.globals.AppParam;
import com.pelnenia.jhtrip.globals.JhUrl;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.Notice;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.HomePic;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.models.locations.LocationModel;
import com.pelnenia.jhtrip.uis.base.TntCacheFragment;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.personal.infos.ApplyQcodeActivity;
import com.pelnenia.jhtrip.uis.personal.wallet.TransactionsActivity;
import com.pelnenia.jhtrip.uis.recharge.YKRechargeActivity;
import com.pelnenia.jhtrip.uis.web.WebActivity;
import com.pelnenia.jhtrip.views.TntIconText;
import com.pelnenia.jhtrip.views.TntMeasureGridView;
import com.pelnenia.jhtrip.views.TntMeasureListView;
import com.squareup.picasso.Picasso;
import com.yd.em.EmImageLoader;
import com.yd.em.NestedDelegate;
import com.yd.empty.banner.YdImageLoader;
import com.yd.empty.banner.YdSlideBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timeout;
import org.jboss.netty.util.Timer;
import org.jboss.netty.util.TimerTask;

public class IndexFragment extends TntCacheFragment {

    /**
     * Views below are injected by the binding made in onFirstViewCreated; they stay null until
     * then, so nothing may touch them earlier.
     */
    @BindView(R.id.btn_return)
    TntIconText mBtnReturn;
    @BindView(R.id.tv_return)
    TextView mTvReturn;
    @BindView(R.id.layout_left_btns)
    LinearLayout mLayoutLeftBtns;
    @BindView(R.id.navigator_title)
    TextView mNavigatorTitle;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.layout_right_btns)
    LinearLayout mLayoutRightBtns;
    @BindView(R.id.tb_navigator)
    Toolbar mTbNavigator;
    @BindView(R.id.gv_indexs)
    TntMeasureGridView mGvIndexs;
    @BindView(R.id.lv_notices)
    TntMeasureListView mLvNotices;
    @BindView(R.id.convenient_banner)
    ConvenientBanner mBanner;
    @BindView(R.id.container_ads)
    FrameLayout mContainerAds;
    @BindView(R.id.lv_news)
    TntMeasureListView mLvNews;
    @BindView(R.id.container_news)
    FrameLayout mContainerNews;

    /**
     * Both lists use NoticesAdapter; each fetch replaces the data of its own adapter only.
     */
    private NoticesAdapter mAdapterNotices;
    private NoticesAdapter mAdapterNews;
    Unbinder unbinder;
    /**
     * Filled from the banner response in server order and handed to the banner as its page data.
     */
    private ArrayList<String> mBannerImages = new ArrayList<String>();
    private YdSlideBanner mYdSlideBanner;

    private NestedDelegate mNestedDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        // Binding, adapter setup and the first loads all sit in the first-view callback rather
        // than in onCreateView itself.
        return setContentView(inflater, container, R.layout.fragment_index, new IFirstViewCreated() {

            @Override
            public void onFirstViewCreated(View view) {
                // Binding must come first, because initViews and the fetch callbacks use the
                // injected views.
                unbinder = ButterKnife.bind(getFragmentContext(), view);
                initViews();

                // Runs after initViews, so the adapters that the fetch callbacks write into
                // already exist.
                getNewNoticeList();
                getNews();
            }
        });
    }

    /**
     * Adapters are set up before the ad, banner and news setup, and before any fetch callback can
     * write to them.
     */
    private void initViews() {
        mNavigatorTitle.setText(R.string.index_title);
        mLayoutLeftBtns.setVisibility(View.GONE);

        // The grid's content never changes, so no field keeps its adapter.
        IndexGridAdapter adapter = new IndexGridAdapter(getActivityContext());
        mGvIndexs.setAdapter(adapter);

        // Kept in fields because the fetch callbacks and click handlers reach these adapters
        // later.
        mAdapterNotices = new NoticesAdapter(getActivityContext());
        mLvNotices.setAdapter(mAdapterNotices);

        mAdapterNews = new NoticesAdapter(getActivityContext());
        mLvNews.setAdapter(mAdapterNews);

        initYdAds();
        initBanner();
        initYdNews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Notice polling runs only between onStart and onStop.
        startNoticesTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopNoticesTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner auto-turns only while the fragment is resumed; onPause stops it.
        mBanner.startTurning();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBanner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the slide banner built in initYdAds, so it relies on the view having been
        // created.
        mYdSlideBanner.destroy();
    }

    private void initBanner() {
        ApiRequest request = new ApiRequest();

        ApiClient.getInstance().getHomePic(request, getActivity(),
                new ResponseListener<List<HomePic>>() {
                    @Override
                    public void onSuccess(String message, List<HomePic> homePics) {
                        // Each picture path is appended in response order; nothing clears the
                        // list, so every call adds to what is already there.
                        for (HomePic homePic : homePics) {
                            mBannerImages.add(homePic.getPicPath());
                        }

                        // The creator inflates item_localimage for each page and wraps it in a
                        // NetworkImageHolderView that shows the path as its image. The indicator
                        // takes the unselected dot, then the selected one. startTurning(3000)
                        // turns pages every 3000 ms.
                        mBanner.setPages(new CBViewHolderCreator() {
                            @Override
                            public Holder createHolder(View itemView) {
                                return new NetworkImageHolderView(itemView);
                            }

                            @Override
                            public int getLayoutId() {
                                return R.layout.item_localimage;
                            }
                        }, mBannerImages)
                                .setPageIndicator(new int[]{
                                        R.drawable.ic_page_indicator,
                                        R.drawable.ic_page_indicator_focused
                                })
                                .startTurning(3000);
                    }

                    @Override
                    public void onFail(String msg) {
                        // A failed banner load is shown to the user, and the banner gets no pages.
                        showMessage(msg);
                    }
                });
    }

    private void initYdAds() {
        // Builds the slide banner with the given key and a 320 by 80 size, placed inside
        // mContainerAds.
        mYdSlideBanner = new YdSlideBanner.Builder(getActivityContext())
                .setKey("lyx_android_native_sy")
                .setContainer(mContainerAds)
                .setWidth(320)
                .setHeight(80)
                .setOnlyImage(false)
                .build();
        // Its images go through Picasso; an empty URL is skipped, so that image view is left as it
        // was.
        mYdSlideBanner.requestSlideBanner(new YdImageLoader() {
            @Override
            public void load(ImageView imageView, String url) {
                if (!TextUtils.isEmpty(url)) {
                    Picasso.get().load(url).into(imageView);
                }
            }
        });
    }

    private void initYdNews() {
        // Sets up the nested content inside mContainerNews for this fragment, using the same
        // Picasso loader that skips empty URLs.
        mNestedDelegate = new NestedDelegate();
        mNestedDelegate.init(this,
                mContainerNews,
                "",
                "lyx_andr_sp",
                new EmImageLoader() {
                    @Override
                    public void load(ImageView imageView, String url) {
                        if (!TextUtils.isEmpty(url)) {
                            Picasso.get().load(url).into(imageView);
                        }
                    }
                });
    }

    /**
     * Message code shared by the timer task and the handler, and used by stopNoticesTimer to drop
     * pending ticks.
     */
    private static final int NOTICE_REFRESH_MSG = 22;
    /**
     * Delay between ticks in seconds, as read with TimeUnit.SECONDS below.
     */
    private static final int NOTICE_REFRESH_TIME_TICK = 10; // 10S

    /**
     * Null whenever polling is stopped; startNoticesTimer checks this to avoid building a second
     * timer.
     */
    private Timer mTimer = null;
    /**
     * Runs on the timer's own thread, so it does no UI work itself and only posts a message to
     * mHandler.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run(Timeout timeout) throws Exception {
            Message.obtain(mHandler, NOTICE_REFRESH_MSG).sendToTarget();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * refreshes run there rather than on the timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NOTICE_REFRESH_MSG) {
                // Each tick fetches notices and then schedules the next one-shot timeout, which
                // gives a 10 second repeat; a new tick is scheduled only after the previous one is
                // handled.
                getNewNoticeList();
                // mTimer is null once onStop has run; the stop also drops a message already queued,
                // so none reaches this line after that.
                mTimer.newTimeout(mTimerTask, NOTICE_REFRESH_TIME_TICK, TimeUnit.SECONDS);
            }
        }
    };

    /**
     * With mTimer null, it builds a timer and queues the first tick 10 seconds out. A call while
     * the timer is running does nothing, so onStart can call it every time.
     */
    public void startNoticesTimer() {
        if (mTimer == null) {
            mTimer = new HashedWheelTimer();
            mTimer.newTimeout(mTimerTask, NOTICE_REFRESH_TIME_TICK, TimeUnit.SECONDS);
        }
    }

    /**
     * This stops the wheel thread, drops a tick it already queued and clears the field, so the next
     * onStart builds a fresh timer.
     */
    public void stopNoticesTimer() {
        if (mTimer != null) {
            mTimer.stop();
            mHandler.removeMessages(NOTICE_REFRESH_MSG);
            mTimer = null;
        }

    }

    /**
     * Drives the shortcut grid from three parallel arrays indexed by position; onIndexItemClick
     * uses the same positions, so the array order must match its switch cases.
     */
    public class IndexGridAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        /**
         * Icon glyphs as string resources, one per cell, in grid order.
         */
        @StringRes
        private int[] iconReses = {
                R.string.icon_bus, R.string.icon_customize, R.string.icon_line,
                R.string.icon_service_center, R.string.icon_transaction,
                R.string.icon_notice, R.string.icon_recharge
        };

        @StringRes
        private int[] textReses = {
                R.string.index_grid_real_time, R.string.index_grid_customize, R.string.index_grid_line,
                R.string.index_grid_service_center, R.string.index_grid_transaction,
                R.string.index_grid_notify, R.string.index_grid_recharge
        };

        /**
         * Icon colours as ARGB ints; only the first textReses.length entries are read, so this
         * array must be at least that long.
         */
        @ColorInt
        private int[] colorInts = {
                0xff1b9950, 0xff009944, 0xff007c28, 0xff03581e, 0xff00a0e9, 0xff148bc2,
                0xff306fbc, 0xff00479d, 0xff04591f
        };

        public IndexGridAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * The count is the text array's length, seven here, and the icon and colour arrays must
         * cover every such position.
         */
        @Override
        public int getCount() {
            if (textReses == null) {
                return 0;
            } else {
                return textReses.length;
            }
        }

        @Override
        public Object getItem(int position) {
            // No item object is kept; each cell is built from its position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled cell keeps its holder in the view tag, so inflation and view lookup
            // happen once per cell view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item_index, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Example: position 4 reads icon_transaction, index_grid_transaction and 0xff00a0e9.
            int icon = iconReses[position];
            int text = textReses[position];
            int color = colorInts[position];

            // The icon resource is resolved to its string and set as the icon text, then tinted
            // with the cell's colour.
            holder.mItIcon.setIconText(getString(icon));
            holder.mItIcon.setTextColor(color);
            holder.mTvText.setText(text);

            return convertView;
        }

        /**
         * Holds a cell's icon and label, injected by the view binding in its constructor.
         */
        class ViewHolder {
            @BindView(R.id.it_icon)
            TntIconText mItIcon;
            @BindView(R.id.tv_text)
            TextView mTvText;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }

    /**
     * Positions follow the grid arrays. Position 0 calls toTab(1) on the host, 3 and 5 open web
     * pages without checks, 2 and 4 need login, and 1 and 6 need login plus a QR code account,
     * sending the user to the apply screen otherwise.
     */
    @OnItemClick(R.id.gv_indexs)
    public void onIndexItemClick(int position) {
        switch (position) {
            // The cast requires the host activity to be MainActivity; any other host throws
            // ClassCastException here.
            case 0: // 公交位置
                ((MainActivity) getActivity()).toTab(1);
                break;
            case 1: // 定制公交
                // Login is checked before the account, so a logged-out user goes to login and
                // never sees the account message.
                if (!DataModel.getInstance().alreadyLogin()) {
                    toLogin();
                    return;
                }

                if (!DataModel.getInstance().hasQcodeAccount()) {
                    showMessage("请先开通二维码账户");
                    startActivity(new Intent(getActivity(), ApplyQcodeActivity.class));
                    return;
                }

                // The coordinates start at the app defaults and are replaced only by a non-zero
                // location.
                BDLocation location = LocationModel.getInstance()
                        .getLocation();

                String longitude = AppParam.JINHU_DEFAULT_LON; // 经度
                String latitude = AppParam.JINHU_DEFAULT_LAT; // 纬度
                String phone = "";
                String userName = "";
                if (location != null) {
                    // Example: a longitude of 0.0 or Double.MIN_VALUE keeps JINHU_DEFAULT_LON,
                    // while 12.5 becomes the string "12.5"; latitude follows the same rule.
                    longitude = location.getLongitude() == 0f ||
                            location.getLongitude() == Double.MIN_VALUE ?
                            AppParam.JINHU_DEFAULT_LON : String.valueOf(location.getLongitude());
                    latitude = location.getLatitude() == 0f ||
                            location.getLatitude() == Double.MIN_VALUE ?
                            AppParam.JINHU_DEFAULT_LAT : String.valueOf(location.getLatitude());
                }

                // A missing or empty phone or name becomes an empty string, so the URL builder
                // always gets non-null values.
                UserMessage userMessage = DataModel.getInstance().getUserMessage();
                if (userMessage != null) {
                    phone = TextUtils.isEmpty(userMessage.getTel()) ? "" : userMessage.getTel();
                    userName = TextUtils.isEmpty(userMessage.getUserName()) ? "" :
                            userMessage.getUserName();
                }

                // The customised-bus page URL combines the coordinates, user number, phone and
                // name, and opens in WebActivity under the url extra.
                String url = JhUrl.getCustomizeBusUrl(longitude, latitude,
                        DataModel.getInstance().getUserNo(), phone, userName);

                Intent intent = new Intent(getActivityContext(), WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case 2: // 路线规划
                if (!DataModel.getInstance().alreadyLogin()) {
                    toLogin();
                    return;
                }
                Intent intent_routePlan = new Intent(getActivityContext(), WebActivity.class);
                intent_routePlan.putExtra("url", JhUrl.getRoutePlanningUrl());
                startActivity(intent_routePlan);
                break;
            case 3: // 服务中心
                // Opened without a login check, like the notice page in case 5.
                Intent intent_service_center = new Intent(getActivityContext(), WebActivity.class);
                intent_service_center.putExtra("url", JhUrl.getServiceCenterUrl());
                startActivity(intent_service_center);
                break;
            case 4: // 交易流水
                if (!DataModel.getInstance().alreadyLogin()) {
                    toLogin();
                    return;
                }
                startActivity(new Intent(getActivityContext(), TransactionsActivity.class));
                break;
            case 5: // 系统通知
                Intent intent_notice = new Intent(getActivityContext(), WebActivity.class);
                intent_notice.putExtra("url", JhUrl.getNoticeUrl());
                startActivity(intent_notice);
                break;
            case 6: // 我要充值
                // Same order of checks as case 1: login first, then the QR code account.
                if (!DataModel.getInstance().alreadyLogin()) {
                    toLogin();
                    return;
                }

                if (!DataModel.getInstance().hasQcodeAccount()) {
                    showMessage("请先开通二维码账户");
                    startActivity(new Intent(getActivity(), ApplyQcodeActivity.class));
                    return;
                }

                startActivity(new Intent(getActivityContext(), YKRechargeActivity.class));
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.tv_query)
    public void toQuery() {
    }

    @OnClick(R.id.btn_notification)
    public void toNotification() {
    }

    /**
     * Backs both the notices and news lists. setNotices only swaps the reference, so callers must
     * call notifyDataSetChanged for the rows to redraw.
     */
    public class NoticesAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        private List<Notice> mNotices;

        public NoticesAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
        }

        public void setNotices(List<Notice> notices) {
            this.mNotices = notices;
        }

        @Override
        public int getCount() {
            // With no list yet the count is 0, so no row exists, and no click can reach getItem
            // before data arrives.
            return mNotices == null ? 0 : mNotices.size();
        }

        @Override
        public Notice getItem(int position) {
            return mNotices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_msg, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Notice notice = mNotices.get(position);
            holder.mTvTitle.setText(notice.getTitle());
            // The creation time is formatted with the year-month-day pattern passed to
            // getCreateTime.
            holder.mTvTime.setText(notice.getCreateTime("yyyy-MM-dd"));

            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.tv_title)
            TextView mTvTitle;
            @BindView(R.id.tv_time)
            TextView mTvTime;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }

    @OnItemClick(R.id.lv_notices)
    public void onNoticeClick(int position) {
        // The row's id is sent to the server, which returns the detail URL to open.
        getNoticeDetail(mAdapterNotices.getItem(position).getThisId());

    }

    @OnItemClick(R.id.lv_news)
    public void onNewsClick(int position) {
        getNoticeDetail(mAdapterNews.getItem(position).getThisId());
    }

    /**
     * Called by the handler on every tick as well as at startup. An empty or null result keeps the
     * rows already shown, and a failure is ignored until the next tick.
     */
    private void getNewNoticeList() {
        ApiClient.getInstance().getNewNoticeList(getActivityContext(),
                new ResponseListener<List<Notice>>() {
                    @Override
                    public void onSuccess(String message, List<Notice> notices) {
                        if (notices != null && notices.size() > 0) {
                            mAdapterNotices.setNotices(notices);
                            mAdapterNotices.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
    }

    /**
     * Loaded once at view creation; like the notices fetch, it keeps old rows on an empty result
     * and ignores failures.
     */
    private void getNews() {
        ApiClient.getInstance().getNews(getActivityContext(),
                new ResponseListener<List<Notice>>() {
                    @Override
                    public void onSuccess(String message, List<Notice> notices) {
                        if (notices != null && notices.size() > 0) {
                            mAdapterNews.setNotices(notices);
                            mAdapterNews.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
    }

    /**
     * Sends the user token with the row id. On success the returned string is opened as a URL in
     * WebActivity; on failure the message is shown.
     */
    private void getNoticeDetail(String id) {
        ApiRequest request = new ApiRequest();
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("id", id);
        ApiClient.getInstance().getNoticeDetail(request, getActivityContext(),
                new ResponseListener<String>() {
                    @Override
                    public void onSuccess(String message, String url) {
                        toNoticeDetail(url);
                    }

                    @Override
                    public void onFail(String msg) {
                        showMessage(msg);
                    }
                });
    }

    private void toLogin() {
        startActivity(new Intent(getActivityContext(), LoginActivity.class));
    }

    private void toNoticeDetail(String url) {
        Intent intent = new Intent(getActivityContext(), WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * One banner page: shows the picture path given to updateUI in a Fresco SimpleDraweeView.
     */
    public class NetworkImageHolderView extends Holder<String> {
        private SimpleDraweeView imageView;
        private Context context;

        /**
         * Private, yet the fragment's page creator can still call it because both are nested in
         * the same top-level class.
         */
        private NetworkImageHolderView(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            // Looks up the image view inside the page layout; updateUI relies on this field being
            // set first.
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.image_view);
        }

        @Override
        public void updateUI(String url) {
            imageView.setImageURI(url);
        }
    }
}
