// Stand-in for the GDT (Tencent Ads) SDK's UnifiedBannerView: loadAD fills the view with a placeholder
// and calls onADReceive then onADExposure on the main thread (onNoAD for an empty posId). No network.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private static final int NO_POS_ID = 4001;
    private static final int PLACEHOLDER_COLOR = 0xFF43A047;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    // The stand-in never refreshes on its own, whatever the interval.
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(NO_POS_ID, "posId is empty"));
                    return;
                }
                removeAllViews();
                addView(placeholder(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // onADExposure comes in the same task as onADReceive even if this view is not
                // attached or visible, while the real SDK reports exposure once the banner is
                // shown.
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    private View placeholder() {
        TextView view = new TextView(getContext());
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(PLACEHOLDER_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        return view;
    }
}
