/*
 * Shows a payment QR code for the user's account and keeps it current. On resume it loads the
 * account balance, and that call then requests a QR code image URI whether it succeeds or fails. A
 * HashedWheelTimer, started in onStart, fires a one-shot timeout every
 * Const.SECOND_QRCODE_REFRESH_AUTO_TIME_TICK seconds. Its task posts a message to a UI-thread
 * Handler, which fetches a new code and re-arms the timeout. onStop, a first low-balance failure
 * and the manual refresh button stop the timer; refresh restarts it at once and locks the button
 * for a countdown, and a successful return from recharge reloads the balance.
 */
package com.pelnenia.jhtrip.uis.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.dialog.DialogUtils;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.QcodeAccountInfo;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;
import com.pelnenia.jhtrip.uis.recharge.YKRechargeActivity;
import com.yd.empty.banner.YdSlideBanner;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timeout;
import org.jboss.netty.util.Timer;
import org.jboss.netty.util.TimerTask;

public class QrcodeActivity extends TntNavigatorActivity {
    /**
     * Matched in onActivityResult to recognise a return from the recharge screen.
     */
    private static final int REQUEST_CODE_RECHARGE = 88;
    /**
     * Non-null only between startQrcodeTimer and stopQrcodeTimer; both test it, so start creates
     * at most one timer and a second stop does nothing.
     */
    private Timer mTimer = null;
    @BindView(R.id.iv_qrcode)
    SimpleDraweeView  mIvQrcode;
    @BindView(R.id.btn_refresh)
    TextView          mBtnRefresh;
    @BindView(R.id.tv_refresh_time)
    TextView          mTvRefreshTime;
    @BindView(R.id.container_ads)
    FrameLayout       mContainerAds;
    @BindView(R.id.tv_username)
    TextView          mTvUsername;
    @BindView(R.id.tv_balance)
    TextView          mTvBalance;
    @BindView(R.id.tv_to_recharge)
    TextView          mTvToRecharge;

    /**
     * Saved in onResume before the window brightness is changed, and written back in onPause.
     */
    private float mBrightness;

    private YdSlideBanner mYdSlideBanner;

    /**
     * Seconds left before the refresh button is enabled again; the runnable in refreshCountDown
     * lowers it once a second.
     */
    private int mRefreshCountDown;

    /**
     * Cleared by the first low-balance failure, so that dialog appears at most once per activity
     * instance; later such failures only show a message.
     */
    private boolean mFirstAlert = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.qrcode_title);
        mTvUsername.setText(Html.fromHtml(getString(R.string.qrcode_text_username, DataModel.getInstance().getAccount())));
        mTvToRecharge.setText(Html.fromHtml(getString(R.string.qrcode_text_to_recharge)));
    }

    private void initYdAds(){
        mYdSlideBanner = new YdSlideBanner.Builder(this)
        .setKey("YOUR_AD_KEY") // 广告key
        .setContainer(mContainerAds) // 广告容器
        .setWidth(320) // 广告View宽度
        .setHeight(80) // 广告View高度
        .setOnlyImage(false) // 是否只显示图片
        .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first tick comes one full interval after this, so the code shown on entry comes from
        // the getBalance call in onResume instead.
        startQrcodeTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getBalance ends in getQrcode on both success and failure, so each resume fetches a fresh
        // code.
        getBalance();
        WindowManager.LayoutParams params=this.getWindow().getAttributes();
        mBrightness =params.screenBrightness; //record current brightness
        params.screenBrightness =1.0f;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowManager.LayoutParams params=this.getWindow().getAttributes();
        params.screenBrightness = mBrightness;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopQrcodeTimer();
    }

    /**
     * Created while the activity is constructed on the UI thread, so handleMessage runs there and
     * may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QRCODE_REFRESH_MSG:
                    getQrcode();
                    // Each run schedules only one 60-second timeout, so this re-arm keeps the
                    // refresh cycle going. mTimer is null after onStop or a low-balance stop, which
                    // also drop a message already queued, so none reaches this line then.
                    mTimer.newTimeout(mTimerTask, Const.SECOND_QRCODE_REFRESH_AUTO_TIME_TICK, TimeUnit.SECONDS);
                    break;
            }
        }
    };

    private TimerTask mTimerTask = new TimerTask(){
        @Override
        public void run(Timeout timeout) throws Exception {
            // Runs on the timer's worker thread, so it only posts a message and leaves the network
            // call and view updates to the Handler.
            Message.obtain(mHandler, QRCODE_REFRESH_MSG).sendToTarget();
        }
    };

    private void startQrcodeTimer() {
        if (mTimer == null) {
            mTimer = new HashedWheelTimer();
            // A single one-shot timeout; later ticks exist only because handleMessage schedules
            // the next one.
            mTimer.newTimeout(mTimerTask, Const.SECOND_QRCODE_REFRESH_AUTO_TIME_TICK, TimeUnit.SECONDS);
        }
    }

    private void stopQrcodeTimer() {
        if (mTimer != null) {
            // Stopping ends the timer's worker thread. A new HashedWheelTimer is built on the next
            // start, not reused. A tick it already queued is dropped with it.
            mTimer.stop();
            mHandler.removeMessages(QRCODE_REFRESH_MSG);
            mTimer = null;
        }
    }

    private void getQrcode() {
        ApiRequest request = new ApiRequest();
        // All three values come from the DataModel singleton, and getQcodeAccount() is
        // dereferenced directly, so the account must be loaded before this runs.
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("UID", DataModel.getInstance().getUserNo());
        request.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());

        ApiClient.getInstance().postAccountDebit(request, this, new ResponseListener<String>() {
            @Override
            public void onSuccess(String message, String qcode) {
                // A success with an empty code shows the server message and leaves the previous
                // image and refresh time on screen.
                if (TextUtils.isEmpty(qcode)) {
                    showMessage(message);
                } else {
                    // The returned string is used as an image URI for Fresco; the refresh time
                    // changes only when a new code is shown.
                    mIvQrcode.setImageURI(Uri.parse(qcode));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    mTvRefreshTime.setText(TimeUtils.getNowString(format));
                }
            }

            @Override
            public void onFail(String content) {
                // Only a failure text that begins with this fixed prefix, on its first occurrence,
                // opens the recharge dialog; every other failure just shows its text.
                if (content.startsWith("余额不足") && mFirstAlert) {
                    mFirstAlert = false;
                    DialogUtils.showDialog(QrcodeActivity.this, true, true, getString(R.string.qrcode_dialog_lack_of_balance_msg),
                            getString(R.string.icon_bus_recharge), getString(R.string.qrcode_dialog_lack_of_balance_btn), true,
                            new DialogUtils.BtnListener() {
                                @Override
                                public void onBtn() {
                                    toRecharge();
                                }
                            });
                    // Stops further debit requests; automatic refresh resumes on the next onStart
                    // or a manual refresh.
                    stopQrcodeTimer();
                } else {
                    showMessage(content);
                }
            }
        });
    }

    private void getBalance() {
        ApiRequest request = new ApiRequest();
        request.addParam("token", DataModel.getInstance().getToken());
        request.addParam("AccountNO", DataModel.getInstance().getQcodeAccount().getAccountNO());
        ApiClient.getInstance().getAccountInfo(request, this, true, new ResponseListener<QcodeAccountInfo>() {
            @Override
            public void onSuccess(String message, QcodeAccountInfo info) {
                // The shown balance is the sum of both fields to two decimals, e.g. 12.5 + 0.3
                // gives "12.80".
                float balance = info.getBalance() + info.getFeeBalance();
                mTvBalance.setText(Html.fromHtml(getString(R.string.qrcode_text_balance, String.format("%.2f", balance))));
                getQrcode();
            }

            @Override
            public void onFail(String content) {
                // The code is still requested when the balance lookup fails, so the screen is not
                // left without one.
                getQrcode();
                showMessage(content);
            }
        });
    }

    @OnClick(R.id.btn_refresh)
    public void refresh() {
        // Restarting the timer resets the interval, so the next automatic refresh comes one full
        // tick after this manual one.
        stopQrcodeTimer();
        startQrcodeTimer();
        getQrcode();
        refreshCountDown();
    }

    @OnClick(R.id.tv_to_recharge)
    public void toRecharge() {
        Intent intent = new Intent(this, YKRechargeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_RECHARGE);
    }

    private void refreshCountDown() {
        // The button stays disabled until the count reaches zero; e.g. from 3 it shows "3S", then
        // "2S" and "1S" a second apart, and is enabled with its normal label after three seconds.
        mBtnRefresh.setEnabled(false);
        mRefreshCountDown = Const.SECOND_QRCODE_REFRESH_MANUAL_COUNT_DOWN;
        mBtnRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                --mRefreshCountDown;
                if (mRefreshCountDown == 0) {
                    mBtnRefresh.setEnabled(true);
                    mBtnRefresh.setText(R.string.qrcode_text_refresh);
                } else {
                    mBtnRefresh.setText(String.format("%dS", mRefreshCountDown));
                    mBtnRefresh.postDelayed(this, 1000);
                }
            }
        }, 1000);
        // Set after scheduling because the runnable first runs a second later, so the starting
        // count must be shown now.
        mBtnRefresh.setText(String.format("%dS", mRefreshCountDown));
    }
    /**
     * base64转为bitmap
     *
     * @param base64Data 生成bitmap的base64string
     */
    public static Bitmap base64StringToBitmap(String base64Data) {
        // Null or empty input returns null without decoding; a decoding exception is printed and
        // also returns null.
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        try {
            byte[] bytes = EncodeUtils.base64Decode(base64Data);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static final int QRCODE_REFRESH_MSG = 22;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful recharge reloads the balance, which in turn fetches a new code.
        if (requestCode == REQUEST_CODE_RECHARGE && resultCode == RESULT_OK) {
            getBalance();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
