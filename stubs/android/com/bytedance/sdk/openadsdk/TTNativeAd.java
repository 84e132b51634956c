// Stand-in for the TT (Pangle) ad SDK's TTNativeAd: text and image urls derived from the code id;
// registered views report taps to the listener, and onAdShow follows registration.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    // Placeholder ads open a landing page rather than a download.
    private static final int INTERACTION_TYPE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private final int index;

    TTNativeAd(String codeId, int index) {
        this.codeId = codeId;
        this.index = index;
    }

    /**
     * Index 0 gives no suffix and index 1 gives " #2". The real SDK returns the loaded ad's own
     * title, description, source, icon and images instead of these fixed or derived values.
     */
    public String getTitle() {
        return "AD " + codeId + (index > 0 ? " #" + (index + 1) : "");
    }

    public String getDescription() {
        return "Placeholder ad for " + codeId;
    }

    public String getSource() {
        return "AD";
    }

    public TTImage getIcon() {
        return new TTImage("http://static.adsdk.example/icon.png");
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage("http://static.adsdk.example/ad.png"));
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    /**
     * A view in both lists counts as a click view, since a view holds a single click listener.
     */
    public void registerViewForInteraction(ViewGroup container, final List<View> clickViews,
                                           List<View> creativeViews, final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAdClicked(v, TTNativeAd.this);
                            }
                        }
                    });
                }
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                if (view != null && (clickViews == null || !clickViews.contains(view))) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAdCreativeClick(v, TTNativeAd.this);
                            }
                        }
                    });
                }
            }
        }
        // The container argument is ignored. onAdShow is posted once per call, with no check that
        // any view is on screen, while the real SDK reports a show when the registered container
        // becomes visible.
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(TTNativeAd.this);
                }
            });
        }
    }
}
