// Stand-in for the TT (Pangle) ad SDK's TTAdNative: every load answers its listener on the main
// thread with a placeholder ad (feed ads: as many as asked, 3 at most, as Pangle allows), or with
// onError when the slot has no code id. No network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private static final int NO_CODE_ID = 40004;
    private static final String NO_CODE_ID_MSG = "code id is empty";
    private static final int PLACEHOLDER_COLOR = 0xFF1E88E5;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Any slot with a code id gets an ad here, whereas the Pangle SDK can answer with an error
     * when it has no ad to fill the slot.
     */
    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(NO_CODE_ID, NO_CODE_ID_MSG);
                } else {
                    listener.onBannerAdLoad(new TTBannerAd(placeholder()));
                }
            }
        });
    }

    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(NO_CODE_ID, NO_CODE_ID_MSG);
                } else {
                    listener.onInteractionAdLoad(new TTInteractionAd());
                }
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(NO_CODE_ID, NO_CODE_ID_MSG);
                    return;
                }
                int count = Math.min(3, Math.max(1, slot.adCount));
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new TTFeedAd(slot.codeId, i));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(NO_CODE_ID, NO_CODE_ID_MSG);
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                // Nothing to download, so the video counts as cached right away.
                listener.onRewardVideoCached();
            }
        });
    }

    // The timeout is never hit: the stand-in answers at once, so onTimeout is not called.
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(NO_CODE_ID, NO_CODE_ID_MSG);
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(placeholder()));
                }
            }
        });
    }

    private static boolean noCodeId(AdSlot slot) {
        return slot == null || TextUtils.isEmpty(slot.codeId);
    }

    /**
     * Banner and splash ads all get this one view, whatever image size or orientation the slot
     * asked for, whereas Pangle picks ads to fit the slot's request.
     */
    private View placeholder() {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(PLACEHOLDER_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
