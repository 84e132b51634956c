/*
 * Builds a swiping native-ad banner. requestSlideBanner inflates a banner layout sized to the
 * screen width, puts it into the caller's container and asks YdNative for ads. When ads arrive
 * they become the banner's pages, each drawn by YdSlideBannerViewHolder, and the banner
 * auto-plays. An empty result or a failure replaces the banner with a placeholder view of the same
 * size. The Builder only gathers the constructor arguments, and destroy releases the YdNative
 * created by the latest request.
 */
package com.yd.empty.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ms.banner.BannerNew;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.empty.R;
import com.yd.ydsdk.YdNative;

import java.util.List;

public class YdSlideBanner {
    private YdSlideBannerListener listener;
    private Context context;
    private ViewGroup container;
    private String key;
    private int adCount;
    private YdNative ydNative;
    private int width;
    private int height;
    private boolean onlyImage;
    /**
     * Set by each requestSlideBanner call. The ad callback reads this field rather than a local,
     * so it pages whichever banner was inflated last.
     */
    private BannerNew banner;

    public YdSlideBanner(final Context context, ViewGroup container, String key, int adCount, int width, int height, boolean onlyImage, YdSlideBannerListener listener) {
        this.context = context;
        this.container = container;
        this.key = key;
        this.adCount = adCount;
        this.width = width;
        this.height = height;
        this.onlyImage = onlyImage;
        this.listener = listener;
    }

    /**
     * Each call inflates fresh views and a new YdNative that replaces the one held in ydNative, so
     * destroy reaches only the latest request. The given image loader is passed on to the page
     * holder that draws every ad.
     */
    public void requestSlideBanner(final YdImageLoader ydImageLoader) {
        View bannerView = View.inflate(context, R.layout.view_slide_banner, null);
        final View defaultView = View.inflate(context, R.layout.item_slide_default, null);

        banner = bannerView.findViewById(R.id.banner);
        int mobileWidth = getMobileWidth();
        // Keeps the caller's width:height ratio at full screen width. For example, a 600x300 ratio
        // on a 1080-pixel screen gives 1080*300/600 = 540. Multiplying before dividing avoids
        // losing the fraction, and width must be nonzero or the integer division throws.
        final int h = mobileWidth * height / width;
        ViewGroup.LayoutParams bannerViewLayoutParams = banner.getLayoutParams();
        bannerViewLayoutParams.height = h;
        bannerViewLayoutParams.width = mobileWidth;

        // The placeholder gets the banner's size, so the container keeps the same height when it
        // falls back.
        defaultView.setLayoutParams(new ViewGroup.LayoutParams(mobileWidth, h));

        // The banner is inserted before any ads arrive, so it shows empty until onAdDisplay fills
        // it.
        container.removeAllViews();
        container.addView(bannerView);
        ydNative = new YdNative.Builder(context).setKey(key).setAdCount(adCount).setNativeListener(new AdViewNativeListener() {
            @Override
            public void onAdClick(int posi, String pkg) {

            }

            @Override
            public void onAdDisplay(final List<YdNativePojo> ydNatives) {
                // Null and empty lists both fall through to the placeholder.
                if (ydNatives != null && ydNatives.size() > 0) {
                    // One holder serves all pages. It receives the computed height so pages with
                    // text can size their image area to match the banner.
                    banner.setAutoPlay(true)
                            .setPages(ydNatives, new YdSlideBannerViewHolder(banner, h, onlyImage, ydImageLoader, listener))
                            .start();
                } else {
                    // Removing first leaves only the placeholder in the container, never the
                    // banner and the placeholder together.
                    container.removeAllViews();
                    container.addView(defaultView);
                }

            }

            @Override
            public void onAdFailed(YdError adError) {
                container.removeAllViews();
                container.addView(defaultView);
            }
        }).build();
        // Results are handled by the listener above, not returned here.
        ydNative.requestNative();
    }

    /**
     * Returns the default display's width in pixels. When no WindowManager is available it returns
     * 0, because a new DisplayMetrics starts at zero, and a 0 width makes the banner and
     * placeholder zero pixels wide and tall.
     */
    private int getMobileWidth() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    /**
     * Does nothing if requestSlideBanner was never called, since ydNative is then still null.
     */
    public void destroy() {
        if (ydNative != null) {
            ydNative.destroy();
        }
    }

    /**
     * Values left unset keep Java defaults (null, 0, false). A zero width set here fails later in
     * requestSlideBanner, not in build.
     */
    public static class Builder {
        private Context context;
        private ViewGroup container;
        private String key;
        private int adCount;
        private int width;
        private int height;
        private boolean onlyImage;
        private YdSlideBannerListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setOnlyImage(boolean onlyImage) {
            this.onlyImage = onlyImage;
            return this;
        }

        public Builder setSlideBannerListener(YdSlideBannerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Creates the instance without checking any value; nothing is requested until
         * requestSlideBanner is called.
         */
        public YdSlideBanner build() {
            return new YdSlideBanner(context, container, key, adCount, width, height, onlyImage, listener);
        }
    }

}
