package com.yd.common.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yd.common.http.HttpRequester;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.http.HttpCallbackStringListener;

import java.util.List;

/**
 * Reports an in-house or s2s ad's events by requesting the notice URLs the ad carries, and
 * runs the daily check for the apps its ads downloaded.
 */
public class AdTracker {
    /**
     * Delay between install checks: 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static AdTracker instance;
    private Handler handler;

    /**
     * Every notice request shares this listener, so a report's answer or failure is dropped and no
     * report is ever retried.
     */
    private static final HttpCallbackStringListener IGNORE = new HttpCallbackStringListener() {
        @Override
        public void onSuccess(String data) {
        }

        @Override
        public void onError(Exception e) {
        }
    };

    public static AdTracker getInstance() {
        if (instance == null) {
            synchronized (AdTracker.class) {
                instance = new AdTracker();
            }
        }
        return instance;
    }

    public void reportBeforeImpress(AdInfoPoJo adInfo) {
        requestUrls(adInfo.before_impress_notice_urls, adInfo);
    }

    public void reportImpress(AdInfoPoJo adInfo) {
        requestUrls(adInfo.impress_notice_urls, adInfo);
    }

    public void reportClick(AdInfoPoJo adInfo) {
        requestUrls(adInfo.click_notice_urls, adInfo);
    }

    /**
     * A null list sends nothing. Each URL gets its own GET once its macros are filled.
     */
    void requestUrls(List<String> urls, AdInfoPoJo adInfo) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            HttpRequester.getInstance().doGet(fillUrlMacros(url, adInfo), IGNORE);
        }
    }

    /** Puts the click's touch and position values into the URL's macros. */
    public String fillUrlMacros(String url, AdInfoPoJo adInfo) {
        // The positions are cut to whole numbers, so 12.7 goes out as "12". Every occurrence of a
        // macro is replaced, and a URL without a macro is sent unchanged.
        return url.replace("__DOWN_X__", String.valueOf(adInfo.down_x))
                .replace("__DOWN_Y__", String.valueOf(adInfo.down_y))
                .replace("__UP_X__", String.valueOf(adInfo.up_x))
                .replace("__UP_Y__", String.valueOf(adInfo.up_y))
                .replace("__A_POS_X__", String.valueOf((int) adInfo.a_pos_x))
                .replace("__A_POS_Y__", String.valueOf((int) adInfo.a_pos_y))
                .replace("__R_POS_X__", String.valueOf((int) adInfo.r_pos_x))
                .replace("__R_POS_Y__", String.valueOf((int) adInfo.r_pos_y));
    }

    /** deepType: 1 the app was opened, 2 opening it failed, 3 the H5 page was opened instead. */
    public void requestUrlsWithDeepType(List<String> urls, int deepType) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            HttpRequester.getInstance().doGet(url.replace("__DEEP_TYPE__", String.valueOf(deepType)), IGNORE);
        }
    }

    /** Checks now, then once a day, which downloaded apps have been installed since. */
    public void scheduleDailyCheck(final Context context) {
        // Only the first call starts the loop. Later calls are ignored, whatever Context they
        // pass.
        if (handler != null) {
            return;
        }
        // The runnable reposts itself for the life of the process, so it holds the application
        // Context and not an Activity.
        final Context appContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdDownloadManager.getInstance().reportInstalls(appContext);
                // Reposting after each run keeps the check going. The first run happens at once on
                // the main thread.
                handler.postDelayed(this, DAY_MILLIS);
            }
        });
    }
}
