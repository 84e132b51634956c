// Stand-in for the GDT (Tencent Ads) SDK's NativeUnifiedADData: text and image urls derived from the
// posId; bound click views call onADClicked (after putting "clickUrl" in ext), and onADExposed follows
// binding. Callbacks run on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedADData {

    /**
     * Extra data shared by all ads; "clickUrl" holds the url of the last clicked ad.
     */
    public static final Map<String, String> ext = new HashMap<>();

    private static final String IMG_URL = "http://static.adsdk.example/ad.png";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final int index;
    private NativeADEventListener listener;
    private boolean bound;
    private boolean exposed;
    private boolean destroyed;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    // 1 is a plain image-and-text ad.
    public int getAdPatternType() {
        return 1;
    }

    public String getTitle() {
        return "AD " + posId + (index > 0 ? " #" + (index + 1) : "");
    }

    public String getDesc() {
        return "Placeholder ad for " + posId;
    }

    public String getIconUrl() {
        return "http://static.adsdk.example/icon.png";
    }

    public String getImgUrl() {
        return IMG_URL;
    }

    public List<String> getImgList() {
        return Collections.singletonList(IMG_URL);
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    /**
     * In this stub, context, container and logoParams go unused: nothing is added to the container
     * and no ad logo is placed. The SDK lays out its ad logo in the container using logoParams.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (destroyed || listener == null) {
                                return;
                            }
                            ext.put("clickUrl", "http://static.adsdk.example/click?posId=" + posId);
                            listener.onADClicked();
                        }
                    });
                }
            }
        }
        bound = true;
        postExposure();
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
        postExposure();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void postExposure() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!bound || exposed || destroyed || listener == null) {
                    return;
                }
                exposed = true;
                listener.onADExposed();
            }
        });
    }
}
