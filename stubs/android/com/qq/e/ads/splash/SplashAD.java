// Stand-in for the GDT (Tencent Ads) SDK's SplashAD: fetchAndShowIn adds a placeholder to the container,
// calls onADPresent and onADExposure, ticks onADTick once a second for 5 s (down to 0), then calls
// onADDismissed; a click on the skip container dismisses early. Main thread only, no network.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private static final int NO_POS_ID = 4001;
    private static final int PLACEHOLDER_COLOR = 0xFF43A047;
    private static final long SHOW_MS = 5000;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;
    private boolean dismissed;

    // fetchDelay (the fetch timeout) has no effect: the stand-in answers at once.
    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        // The activity and appId are ignored in this stub, while the SDK uses them to request an
        // ad for the app.
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(NO_POS_ID, "posId is empty"));
                    return;
                }
                TextView ad = new TextView(container.getContext());
                ad.setText("AD");
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(PLACEHOLDER_COLOR);
                ad.setGravity(Gravity.CENTER);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (skipContainer != null) {
                    skipContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
                listener.onADPresent();
                listener.onADExposure();
                tick(SHOW_MS);
            }
        });
    }

    private void tick(final long millisLeft) {
        if (dismissed) {
            return;
        }
        listener.onADTick(millisLeft);
        if (millisLeft <= 0) {
            dismiss();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(millisLeft - TICK_MS);
            }
        }, TICK_MS);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
