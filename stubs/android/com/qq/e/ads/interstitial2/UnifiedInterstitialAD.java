// Stand-in for the GDT (Tencent Ads) SDK's UnifiedInterstitialAD: loadAD answers onADReceive (onNoAD
// for an empty posId); show opens a dialog holding a placeholder. Callbacks run on the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private static final int NO_POS_ID = 4001;
    private static final int PLACEHOLDER_COLOR = 0xFF43A047;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(NO_POS_ID, "posId is empty"));
                    return;
                }
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    /**
     * Does nothing before an ad was received or when the activity is gone.
     */
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded || activity == null || activity.isFinishing()) {
                    return;
                }
                // As with the TT interaction ad, this is a fixed 280 dp square (840 px at density
                // 3.0) holding the text AD, while the real SDK shows the creative it received.
                int size = (int) (280 * activity.getResources().getDisplayMetrics().density);
                TextView ad = new TextView(activity);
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
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(ad, new ViewGroup.LayoutParams(size, size));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onADClosed();
                    }
                });
                dialog.show();
                listener.onADOpened();
                listener.onADExposure();
            }
        });
    }
}
