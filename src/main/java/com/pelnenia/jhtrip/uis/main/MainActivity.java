/*
 * Hosts the four-tab home screen: a non-swipeable pager holds an index fragment, two web fragments
 * and a personal fragment, and a radio group chooses among them. Each tab change goes through
 * onTab. It switches the page after a short delay and starts or stops the index fragment's notices
 * timer. For the bus tab it also rebuilds the web page URL from the user number and the current
 * location. EventBus messages arrive on the main thread: a registration success sets a flag that
 * onResume turns into a one-time dialog, and a script event returns to the first tab. GPS starts
 * in onCreate and stops on the double-back exit.
 */
package com.pelnenia.jhtrip.uis.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.dialog.DialogUtils;
import com.pelnenia.jhtrip.events.EventJSBackToIndex;
import com.pelnenia.jhtrip.events.EventMainTabPerson;
import com.pelnenia.jhtrip.events.EventMainTabWallet;
import com.pelnenia.jhtrip.events.EventRegistSuccess;
import com.pelnenia.jhtrip.globals.AppParam;
import com.pelnenia.jhtrip.globals.JhUrl;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.models.locations.LocationModel;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.index.IndexFragment;
import com.pelnenia.jhtrip.uis.personal.PersonalFragment;
import com.pelnenia.jhtrip.uis.personal.infos.ApplyQcodeActivity;
import com.pelnenia.jhtrip.uis.qrcode.QrcodeActivity;
import com.pelnenia.jhtrip.uis.web.WebFragment;
import com.pelnenia.jhtrip.views.TabsAdapter;
import com.pelnenia.jhtrip.views.TntNoSwipeableViewPager;
import com.pelnenia.jhtrip.views.TntRadioButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends TntNavigatorActivity {

    @BindView(R.id.rg_tabs)
    RadioGroup mRgTabs;
    @BindView(R.id.radio_index)
    TntRadioButton mRadioIndex;
    @BindView(R.id.radio_bus)
    TntRadioButton mRadioBus;
    @BindView(R.id.radio_recharge)
    TntRadioButton mRadioRecharge;
    @BindView(R.id.radio_personal)
    TntRadioButton mRadioPersonal;
    @BindView(R.id.view_pager)
    TntNoSwipeableViewPager mViewPager;

    private TabsAdapter mAdapterTabs;

    /**
     * Title string ids for the four pages, in the same order as the fragments added in initPages.
     */
    private final int[] mTabs = {R.string.main_tab_index, R.string.main_tab_bus, R.string.main_tab_recharge, R.string.main_tab_personal};

    /**
     * Set by the registration event and cleared by onResume. The dialog therefore appears once, on
     * the next resume, even if the event arrived while the activity was in the background.
     */
    private boolean mIsRegist = false;

    /**
     * Time of the last back press that showed the exit hint; the starting value of 0 makes the
     * first press always show the hint.
     */
    private long mExitTime = 0;

    private DataModel mDataModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // GPS starts before the views are built, so the bus tab can read a location later.
        LocationModel.getInstance().startGps();

        initDatas();
        initViews();

        // Registration comes after initViews, so event handlers never meet unbound views or a null
        // adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mIsRegist) {
            mIsRegist = false;

            // The dialog's button opens the QR code account application screen.
            DialogUtils.showDialog(MainActivity.this, true, true,
                    getString(R.string.main_alert_qcode),
                    getString(R.string.icon_qrcode),
                    getString(R.string.main_dialog_btn_apply_qcode), true, new DialogUtils.BtnListener() {
                        @Override
                        public void onBtn() {
                            MainActivity.this.startActivity(new Intent(MainActivity.this, ApplyQcodeActivity.class));
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventRegistSuccess event) {
        mIsRegist = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventJSBackToIndex event) {
        // Checking the first radio button fires the group listener, which runs onTab just like a
        // user tap.
        toTab(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to page 1, the bus WebFragment; the other pages never receive
        // them.
        mAdapterTabs.getItem(1).onActivityResult(requestCode, resultCode, data);
    }

    private void initDatas() {
        mDataModel = DataModel.getInstance();
    }

    private void initViews() {
        setNavigatorHidden(true);

        initPages();

        mRgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTab(checkedId);
            }
        });
    }

    private void initPages() {
        List<Fragment> fragments = new ArrayList<>(4);
        fragments.add(new IndexFragment());
        fragments.add(new WebFragment());
        fragments.add(new WebFragment());
        fragments.add(new PersonalFragment());

        mAdapterTabs = new TabsAdapter(this, getSupportFragmentManager(), fragments, mTabs);
        mViewPager.setAdapter(mAdapterTabs);
        // With a limit of 4, all four pages stay alive when off screen, so the web pages keep what
        // they have loaded.
        mViewPager.setOffscreenPageLimit(4);
    }

    public void onTab(int checkedId) {
        switch (checkedId) {
            case R.id.radio_index:
                // The page switch is posted with a 10 ms delay, so it runs after this check-change
                // callback returns instead of inside it.
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(0);
                    }
                }, 10);
                ((IndexFragment) mAdapterTabs.getItem(0)).startNoticesTimer();
                break;
            case R.id.radio_bus:
                BDLocation location = LocationModel.getInstance().getLocation();

                String longitude;
                String latitude;
                {
                    if (location == null) {
                        longitude = AppParam.JINHU_DEFAULT_LON;
                        latitude = AppParam.JINHU_DEFAULT_LAT;
                    } else {
                        // A reading of 0 or Double.MIN_VALUE counts as no fix and falls back to
                        // the default, per axis. For example, a longitude of 118.5 becomes
                        // "118.5", while 0 becomes the default longitude.
                        longitude = location.getLongitude() == 0 || location.getLongitude() == Double.MIN_VALUE ? AppParam.JINHU_DEFAULT_LON : String.valueOf(location.getLongitude());
                        latitude = location.getLatitude() == 0 || location.getLatitude() == Double.MIN_VALUE ? AppParam.JINHU_DEFAULT_LAT : String.valueOf(location.getLatitude());
                    }
                }
                // The bus page is reloaded with the current location every time this tab is
                // selected.
                String url = JhUrl.getBusUrl(mDataModel.getUserNo(), longitude, latitude);
                ((WebFragment) mAdapterTabs.getItem(1)).reloadUrl(url);

                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(1);
                    }
                }, 10);

                ((IndexFragment) mAdapterTabs.getItem(0)).stopNoticesTimer();
                break;
            case R.id.radio_recharge:
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(3);
                    }
                }, 10);

                ((IndexFragment) mAdapterTabs.getItem(0)).stopNoticesTimer();
                // This tab and the personal tab both post an event and then clear their own
                // button's checked state.
                EventBus.getDefault().post(new EventMainTabWallet());
                mRadioRecharge.setChecked(false);
                break;
            case R.id.radio_personal:
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(3);
                    }
                }, 10);

                ((IndexFragment) mAdapterTabs.getItem(0)).stopNoticesTimer();
                EventBus.getDefault().post(new EventMainTabPerson());
                mRadioPersonal.setChecked(false);
                break;
        }
    }

    @OnClick(R.id.layout_qrcode)
    public void toQrcode() {
        // Order matters: a logged-out user goes to login first, and a logged-in user without a QR
        // code account is sent to apply. Otherwise the QR code screen opens.
        if (!mDataModel.alreadyLogin()) {
            toLogin();
            return;
        }

        if (!mDataModel.hasQcodeAccount()) {
            showMessage("请先开通二维码账户");
            startActivity(new Intent(MainActivity.this, ApplyQcodeActivity.class));
            return;
        }

        startActivity(new Intent(MainActivity.this, QrcodeActivity.class));
    }

    private void toLogin() {
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }

    public void toTab(int position) {
        // Positions outside 0..3 are ignored. A valid position checks the matching button, and the
        // group listener then calls onTab.
        if (position < 0 || position > 3) {
            return;
        }

        if (position == 0) {
            mRadioIndex.setChecked(true);
        } else if (position == 1) {
            mRadioBus.setChecked(true);
        } else if (position == 2) {
            mRadioRecharge.setChecked(true);
        } else {
            mRadioPersonal.setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A first press at time t records t. A second press at
        // t+1500 stops GPS, finishes and kills the process. A press at t+2500 instead shows the
        // hint again and restarts the window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            showMessage("再按一次退出" + getString(R.string.app_name));
            mExitTime = System.currentTimeMillis();
        } else {
            LocationModel.getInstance().stopGps();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void clearCheck() {

    }
}
