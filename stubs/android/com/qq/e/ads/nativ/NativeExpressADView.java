// Stand-in for the GDT (Tencent Ads) SDK's NativeExpressADView: render fills the view with a
// placeholder and calls onRenderSuccess then onADExposure on the main thread; a tap calls onADClicked.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {

    private static final int PLACEHOLDER_COLOR = 0xFF43A047;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeExpressAD.NativeExpressADListener listener;
    private final AdData boundData = new AdData() {
        // 1 is a plain image-and-text ad, never a video.
        @Override
        public int getAdPatternType() {
            return 1;
        }
    };
    private NativeExpressMediaListener mediaListener;
    private boolean destroyed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public AdData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (getChildCount() == 0) {
                    addView(placeholder(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                listener.onRenderSuccess(NativeExpressADView.this);
                // onADExposure follows onRenderSuccess in the same task whether or not the view is
                // on screen, while the real SDK reports exposure when the ad is shown.
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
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
                if (!destroyed) {
                    listener.onADClicked(NativeExpressADView.this);
                }
            }
        });
        return view;
    }
}
