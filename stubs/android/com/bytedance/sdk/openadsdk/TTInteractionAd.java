// Stand-in for the TT (Pangle) ad SDK's TTInteractionAd: showInteractionAd opens a dialog holding a
// placeholder; a tap calls onAdClicked and closing the dialog calls onAdDismiss.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class TTInteractionAd {

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }

    // Placeholder ads open a landing page rather than a download.
    private static final int INTERACTION_TYPE = 3;
    private static final int PLACEHOLDER_COLOR = 0xFF1E88E5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTInteractionAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void showInteractionAd(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The dialog is a fixed 280 dp square (840 px at density 3.0) that shows only the
                // text AD, while the real SDK shows the creative it loaded.
                int size = (int) (280 * activity.getResources().getDisplayMetrics().density);
                TextView ad = new TextView(activity);
                ad.setText("AD");
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(PLACEHOLDER_COLOR);
                ad.setGravity(Gravity.CENTER);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(ad, new ViewGroup.LayoutParams(size, size));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (listener != null) {
                            listener.onAdDismiss();
                        }
                    }
                });
                dialog.show();
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }
}
