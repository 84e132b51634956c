/*
 * Shows native ads as a plain image carousel. requestSlideBanner sizes a banner view at screen
 * width, inserts it into the container and requests ads from YdNative. On success the ads are
 * copied into ydNativeList and their image URLs are given to the banner. The banner's
 * SlideImageLoader draws each image through the caller's YdImageLoader and attaches the matching
 * ad for tracking and clicks, so ydNativeList is state shared by the ad callback and the loader.
 * There is no placeholder: an empty result or a failure leaves the empty banner in the container.
 */
package com.yd.empty.banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.empty.R;
import com.yd.ydsdk.YdNative;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class YdSlideImage {
    private YdSlideBannerListener listener;
    private Context context;
    private ViewGroup container;
    private String key;
    private int adCount;
    private YdNative ydNative;
    private int width;
    private int height;
    private boolean onlyImage;
    private Banner banner;
    /**
     * Filled by onAdDisplay and read by SlideImageLoader by position; its order matches the image
     * list given to the banner.
     */
    private List<YdNativePojo> ydNativeList;

    public YdSlideImage(final Context context, ViewGroup container, String key, int adCount, int width, int height, boolean onlyImage, YdSlideBannerListener listener) {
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
     * Each call replaces the banner view and the YdNative; destroy reaches only the latest
     * YdNative.
     */
    public void requestSlideBanner(final YdImageLoader ydImageLoader) {
        View bannerView = View.inflate(context, R.layout.view_slide_image, null);
        banner = bannerView.findViewById(R.id.banner);
        int mobileWidth = getMobileWidth();
        // Full screen width at the caller's ratio; for example, 1080*250/500 = 540. width must be
        // nonzero or the integer division throws.
        final int h = mobileWidth * height / width;
        ViewGroup.LayoutParams bannerViewLayoutParams = banner.getLayoutParams();
        bannerViewLayoutParams.height = h;
        bannerViewLayoutParams.width = mobileWidth;

        container.removeAllViews();
        container.addView(bannerView);

        //设置图片数据
        ydNativeList = new ArrayList<>();
        ydNative = new YdNative.Builder(context).setKey(key).setAdCount(adCount).setNativeListener(new AdViewNativeListener() {
            @Override
            public void onAdClick(int posi, String pkg) {

            }


            @Override
            public void onAdDisplay(final List<YdNativePojo> ydNatives) {
                // Null or empty results change nothing, and the banner stays as it was.
                if (ydNatives != null && ydNatives.size() > 0) {
                    // Clearing before adding keeps the list equal to the latest result if this
                    // callback runs more than once.
                    ydNativeList.clear();
                    ydNativeList.addAll(ydNatives);
                    // URLs are added in ad order, so image i and ydNativeList.get(i) describe the
                    // same ad.
                    List<Object> images = new ArrayList<>();
                    for (YdNativePojo ydNativePojo : ydNativeList) {
                        images.add(ydNativePojo.imgUrl);
                    }
                    // Each result gets a new loader, so its index count restarts at 0 for the new
                    // image set.
                    banner.setImageLoader(new SlideImageLoader(ydImageLoader));
                    banner.setImages(images);
                    banner.start();
                }
            }

            // Failures are ignored, and the empty banner stays in the container.
            @Override
            public void onAdFailed(YdError adError) {
            }
        }).build();
        ydNative.requestNative();
    }

    /**
     * A non-static inner class, so it can reach ydNativeList, banner and listener of the enclosing
     * YdSlideImage.
     */
    public class SlideImageLoader extends ImageLoader {
        YdImageLoader ydImageLoader;

        public SlideImageLoader(YdImageLoader ydImageLoader) {
            this.ydImageLoader = ydImageLoader;
        }

        /**
         * Counts displayImage calls over this loader's life, not the banner position. It is the
         * only link the code has from a drawn image to its ad.
         */
        int index = 0;

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // With a null loader the image is not drawn, but the ad binding below still runs.
            if (ydImageLoader != null) {
                ydImageLoader.load(imageView, (String) path);
            }


            // the first displayed image is skipped; later ones map to ad index - 1
            if (index > 0 && index - 1 < ydNativeList.size()) {
                // Example with ads [A, B]: call 0 is skipped, call 1 binds A, call 2 binds B, and
                // call 3 fails the size check because 3-1 is not less than 2.
                final int realPos = index - 1;
                final YdNativePojo pojo = ydNativeList.get(realPos);
                pojo.bindViewGroup(banner);
                List<View> views = new ArrayList<>();
                views.add(imageView);
                pojo.bindClickViews(views);
                pojo.render();
                // Same marker check as the page holder. realPos is captured so the click reports
                // the ad's index in ydNativeList.
                if (!TextUtils.isEmpty(pojo.appPage) && pojo.appPage.contains("lanigirOaideMsi")) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onViewClicked(realPos, pojo.appPage);
                        }
                    });
                }
            }

            // Incremented on every call, whether or not an ad was bound.
            index++;
        }
    }

    /**
     * Returns 0 when no WindowManager is available, which gives a zero-sized banner.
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
     * Does nothing if no request was ever made.
     */
    public void destroy() {
        if (ydNative != null) {
            ydNative.destroy();
        }
    }

    /**
     * Same setters as YdSlideBanner's Builder, but it builds a YdSlideImage; values left unset
     * keep Java defaults.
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
         * No validation happens here; a zero width only shows up as an error in
         * requestSlideBanner.
         */
        public YdSlideImage build() {
            return new YdSlideImage(context, container, key, adCount, width, height, onlyImage, listener);
        }
    }

}
