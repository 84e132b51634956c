// Stand-in for the TT (Pangle) ad SDK's TTSplashAd: the splash view is a placeholder; a tap calls
// onAdClicked, onAdShow follows once the listener is set, and onAdTimeOver comes 3 s later unless
// setNotAllowSdkCountdown was called. There is no skip button, so onAdSkip is not called.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    // Placeholder ads open a landing page rather than a download.
    private static final int INTERACTION_TYPE = 3;
    private static final long COUNTDOWN_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private AdInteractionListener listener;
    private boolean countdown = true;
    private boolean shown;

    TTSplashAd(View view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, INTERACTION_TYPE);
                }
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setNotAllowSdkCountdown() {
        countdown = false;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (listener == null || shown) {
            return;
        }
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                TTSplashAd.this.listener.onAdShow(view, INTERACTION_TYPE);
                if (countdown) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TTSplashAd.this.listener.onAdTimeOver();
                        }
                    }, COUNTDOWN_MS);
                }
            }
        });
    }
}
