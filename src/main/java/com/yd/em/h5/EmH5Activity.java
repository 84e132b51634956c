/*
 * Shows a web page in portrait with a styled toolbar and, when a channel id is given, runs a
 * reward countdown that only advances while the reader scrolls. startWithIds packs the ids into
 * the intent. onCreate reads them back, loads the page and calls loadAd, whose task feeds
 * setupAdViews. The first scroll calls startAdCountdown. There a handler checks once a second and
 * pauses the countdown after scrollTime seconds without scrolling, and the next scroll resumes it.
 * When the countdown finishes, the complete URL is requested and its message is shown as a toast.
 * onDestroy reports the reading time in seconds.
 */
package com.yd.em.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.yd.em.EmH5BarStyle;
import com.yd.em.api.FeedApi;
import com.yd.em.api.TaskCallback;
import com.yd.em.model.Task;
import com.yd.em.net.BytesCallback;
import com.yd.em.net.HttpClient;
import com.yd.em.widget.EmCountDownView;
import com.yd.empty.R;

import java.io.ByteArrayInputStream;

public class EmH5Activity extends Activity {
    private EmWebView webView;
    private ImageView backButton;
    private ImageView closeButton;
    Toolbar toolbar;
    /**
     * Starting URL. The back button compares the current page against it, and when they match it
     * leaves the activity even if the web view still has history.
     */
    private String url;

    private String vUid;
    /**
     * Set in onCreate. onDestroy reports reading time only when this is above zero.
     */
    private long startTime;
    private String locationId, catId, channelId, newsId;
    private EmH5BarStyle barStyle;

    private EmCountDownView countDownView;
    private ImageView rewardIcon;
    private boolean adFinished;//广告是否结束
    private Task adInfo;
    private Handler handler;
    //最后一次滚动的时间
    private long lastScrollTime;
    /**
     * Set on the first scroll so that startAdCountdown runs once. The handler's 501 message sets
     * countdownPaused, and the next scroll clears it and restarts the countdown view.
     */
    private boolean countdownStarted;

    private boolean countdownPaused;

    /**
     * 跳转到H5页面
     *
     * @param context
     * @param url
     * @param locationId
     * @param catId
     * @param newsId
     */
    public static void start(Context context, String url, String locationId, String catId, String newsId, EmH5BarStyle barStyle) {
        // Passes an empty vUid and channel id, so onCreate hides the countdown and reward icon and
        // never loads a task.
        startWithIds(context, url, "", locationId, catId, "", newsId, barStyle);
    }

    /**
     * The extra keys here must match the ones onCreate reads back. The bar style is read with
     * getSerializableExtra. A null or empty channel id means no countdown.
     */
    public static void startWithIds(Context context, String url, String vUid, String locationId, String catId, String channelId, String newsId, EmH5BarStyle style) {
        Intent intent = new Intent(context, EmH5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("v_id", vUid);
        intent.putExtra("location_id", locationId);
        intent.putExtra("cat_id", catId);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("news_id", newsId);
        intent.putExtra("h5_bar_style", style);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Elapsed time becomes whole seconds by integer division, so 65432 ms reports 65.
        long nowtime = System.currentTimeMillis();
        //如果退出应该上报已阅读一条数据
        long totaltime = nowtime - startTime;
        if (startTime > 0) {
            FeedApi.getInstance().reportEvent(locationId, catId, 4, newsId, (int) (totaltime / 1000));
        }
        if (handler != null) {
            // Removing pending messages ends the 502 poll, which would otherwise keep rescheduling
            // itself every second after the activity is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (countDownView != null) {
            countDownView.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.em_activity_h5);
        // startTime is the base for the reading time reported in onDestroy.
        startTime = System.currentTimeMillis();
        lastScrollTime = System.currentTimeMillis();
        vUid = getIntent().getStringExtra("v_id");
        locationId = getIntent().getStringExtra("location_id");
        catId = getIntent().getStringExtra("cat_id");
        channelId = getIntent().getStringExtra("channel_id");
        newsId = getIntent().getStringExtra("news_id");
        barStyle = (EmH5BarStyle) getIntent().getSerializableExtra("h5_bar_style");

        webView = findViewById(R.id.webView);
        backButton = findViewById(R.id.iv_back);
        closeButton = findViewById(R.id.iv_close);
        toolbar = findViewById(R.id.toolbar);
        countDownView = findViewById(R.id.countDownView);
        rewardIcon = findViewById(R.id.iv_reward);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With history, a page whose URL equals the starting one closes the activity
                // instead of going back. Without history the activity also closes.
                if (webView.canGoBack()) {
                    String webUrl = webView.getUrl();
                    if (webUrl.equals(url)) {
                        onBackPressed();
                    } else {
                        webView.goBack();
                    }
                } else {
                    onBackPressed();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This is read after the listeners are attached, which use url only when clicked. An empty
        // URL leaves the web view blank.
        url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // Colors go through Color.parseColor, so a value such as #FF3366 works. barHeight is given
        // to the layout params in pixels, and zero or below keeps the layout's height.
        if (barStyle != null) {
            if (!TextUtils.isEmpty(barStyle.backgroundColor)) {
                toolbar.setBackgroundColor(Color.parseColor(barStyle.backgroundColor));
            }
            if (!TextUtils.isEmpty(barStyle.iconColor)) {
                backButton.setColorFilter(Color.parseColor(barStyle.iconColor));
                closeButton.setColorFilter(Color.parseColor(barStyle.iconColor));
            }
            if (barStyle.barHeight > 0) {
                toolbar.getLayoutParams().height = barStyle.barHeight;
            }
        }
        setupDownloadListener();
        //播放广告
        if (!TextUtils.isEmpty(channelId)) {
            loadAd();
        } else {
            // Without a channel id the reward views are hidden and no scroll callback is
            // installed, so no countdown ever runs.
            countDownView.setVisibility(View.GONE);
            rewardIcon.setVisibility(View.GONE);
        }
    }

    private void loadAd() {
        // On success the reward views are shown, the task is stored in adInfo and the scroll
        // callback is wired through setupAdViews. On failure the views are hidden and no scroll
        // callback is set, so the countdown never starts.
        FeedApi.getInstance().loadFeedTask(vUid, channelId, newsId, new TaskCallback() {
            @Override
            public void onSuccess(Task task) {
                if (countDownView != null) {
                    countDownView.setVisibility(View.VISIBLE);
                }
                if (rewardIcon != null) {
                    rewardIcon.setVisibility(View.VISIBLE);
                }
                adInfo = task;
                setupAdViews();
            }

            @Override
            public void onFailure() {
                if (countDownView != null) {
                    countDownView.setVisibility(View.GONE);
                }
                if (rewardIcon != null) {
                    rewardIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Any download the page starts is passed to openInBrowser, so an outside app handles it
     * instead of the web view.
     */
    class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            openInBrowser(url);
        }
    }

    //下载链接通过浏览器打开
    private void setupDownloadListener() {
        webView.setDownloadListener(new DownloadStartListener());
    }

    private void openInBrowser(String url) {
        // CATEGORY_BROWSABLE limits the match to activities that accept links from a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void setupAdViews() {
        // Each scroll stamps lastScrollTime, which the 502 poll measures against. The first scroll
        // starts the countdown, and a scroll after a pause resumes it. Once adFinished is set,
        // scrolls only update the timestamp.
        webView.setScrollChangeCallback(new EmWebView.ScrollChangeCallback() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                lastScrollTime = System.currentTimeMillis();
                if (adFinished) {
                    return;
                }
                if (!countdownStarted) {
                    countdownStarted = true;
                    startAdCountdown();
                }
                if (countdownPaused) {
                    countdownPaused = false;
                    countDownView.startCountdown();
                }
            }
        });

        if (adInfo != null) {
            // loadImage falls back to the bundled gold icon if the download fails.
            loadImage(adInfo.icon, rewardIcon);
            // costTime is in seconds, so 15 gives a 15000 ms countdown. Zero or less falls back to
            // 10 seconds.
            if (adInfo.costTime > 0) {
                countDownView.setDuration(adInfo.costTime * 1000);
            } else {
                countDownView.setDuration(10 * 1000);
            }
        } else {
            //不管用否都要播放广告倒计时
            countDownView.setDuration(10 * 1000);
            // A null task gets the same 10 second default and the bundled icon.
            rewardIcon.setImageResource(R.mipmap.em_icon_gold);
        }
    }

    @SuppressLint("HandlerLeak")
    private void startAdCountdown() {
        // The countdown starts before its listener is attached. The handler is built only when the
        // field is null.
        countDownView.startCountdown();
        countDownView.setOnCountDownListener(new EmCountDownView.OnCountDownListener() {
            @Override
            public void finish() {
                // adFinished makes later scrolls return early, so the countdown cannot resume
                // after it has finished.
                adFinished = true;
                if (countDownView != null) {
                    countDownView.setVisibility(View.GONE);
                }
                if (rewardIcon != null) {
                    rewardIcon.setVisibility(View.GONE);
                }
                //奖励结束，上报奖励数据
                if (adInfo != null && !TextUtils.isEmpty(adInfo.completeUrl)) {
                    // The complete URL is requested only when the task has one, and the text it
                    // returns is shown as a long toast.
                    FeedApi.getInstance().loadMessage(adInfo.completeUrl, new MessageCallback() {
                        @Override
                        public void showMessage(final String message) {
                            Toast.makeText(EmH5Activity.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void start() {

            }
        });

        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Two messages form a loop. 502 checks once a second how long it has been
                    // since the last scroll. 501 stops the countdown, marks it paused and resumes
                    // the checks. With scrollTime 5, an idle time of 5200 ms reaches 5000 and
                    // sends 501, while 4800 ms just reschedules the check. With no task or a
                    // scrollTime of zero, the countdown is never paused.
                    switch (msg.what) {
                        case 501:
                            //停止广告倒计时
                            countDownView.stopCountdown();
                            countdownPaused = true;
                            sendEmptyMessageDelayed(502, 1000);
                            break;
                        case 502:
                            //定时器
                            if (adInfo != null && adInfo.scrollTime > 0) {
                                //超过 scrollTime 秒未滚动，则暂停倒计时
                                long stopTime = (System.currentTimeMillis() - lastScrollTime);
                                if (stopTime >= (adInfo.scrollTime * 1000)) {
                                    sendEmptyMessage(501);
                                } else {
                                    sendEmptyMessageDelayed(502, 1000);
                                }
                            } else {
                                sendEmptyMessageDelayed(502, 1000);
                            }
                            break;
                    }
                }
            };
        }
        // The first check runs at once. It follows a scroll, so the idle time starts near zero.
        handler.sendEmptyMessage(502);
    }

    //加载图片
    private void loadImage(String url, final ImageView imageView) {
        HttpClient.getInstance().getBytes(url, new BytesCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                // The downloaded bytes are decoded into a bitmap for the view.
                Bitmap bit = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                imageView.setImageBitmap(bit);
            }

            @Override
            public void onError(Exception e) {
                imageView.setImageResource(R.mipmap.em_icon_gold);
            }
        });
    }

    /**
     * Receives the text returned for the complete URL, and the activity shows it as a toast.
     */
    public interface MessageCallback {
        void showMessage(String message);
    }
}
