/*
 * Turns a mixed list of Feed items and native-ad objects into list rows, each backed by a view
 * holder suited to that item. getViewType assigns a numeric code from the item's class, its Feed
 * type and its displayStyle, and OnCreateViewHolder maps that code to a holder class. Each
 * holder's setData casts the item and binds it, applying the shared textStyle with fixed fallbacks
 * and pulling pictures through the shared loadImage. Feed holders also pass every reportUrls entry
 * to prefetch on each bind. The holders are inner classes, so all of them read the imageLoader and
 * textStyle given to the constructor.
 */
package com.yd.em.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.common.pojo.YdNativePojo;
import com.yd.em.EmImageLoader;
import com.yd.em.EmTextStyle;
import com.yd.em.model.Feed;
import com.yd.em.net.BytesCallback;
import com.yd.em.net.HttpClient;
import com.yd.em.net.StringCallback;
import com.yd.em.util.ScreenUtils;
import com.yd.em.widget.EmCircleImageView;
import com.yd.em.widget.easy.adapter.MyEasyBaseViewHolder;
import com.yd.em.widget.easy.adapter.MyEasyRecyclerArrayAdapter;
import com.yd.empty.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class NewsFeedAdapter extends MyEasyRecyclerArrayAdapter<Object> {

    /**
     * Read by every holder on every bind; when null, all text falls back to 16dip #101010 titles
     * and 11dip #828A94 source or description text.
     */
    private EmTextStyle textStyle;
    /**
     * When null, loadImage fetches the bytes itself through HttpClient and decodes them instead of
     * delegating.
     */
    private EmImageLoader imageLoader;

    /**
     * Either argument may be null; each has a fallback path in the binding code, so neither is
     * checked here.
     */
    public NewsFeedAdapter(Context context, EmImageLoader imageLoader, EmTextStyle style) {
        super(context);
        this.imageLoader = imageLoader;
        this.textStyle = style;
    }

    /**
     * Maps the codes from getViewType to holders: 95 is the ad holder, 97 is left-right, 96 is
     * up-down and 102 is video. Any other code, including the 101 given to "sdkads" feeds, gets an
     * EmptyViewHolder.
     */
    @Override
    public MyEasyBaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 95) {
            return new AdViewHolder(parent);
        } else if (viewType == 97){
            return new LeftRightViewHolder(parent);
        } else if (viewType == 96){
            return new UpDownViewHolder(parent);
        } else if (viewType == 102) {
            return new VideoViewHolder(parent);
        } else {
            return new EmptyViewHolder(parent);
        }
    }

    /**
     * Anything that is not a Feed gets 95, and AdViewHolder later casts it to YdNativePojo, so
     * only Feed or YdNativePojo items belong in the list. For a Feed, the type string is checked
     * before displayStyle. For example, a "video" feed with displayStyle 2 gets 102, and a plain
     * feed with displayStyle 0 gets 97.
     */
    @Override
    public int getViewType(int position) {
        if (mObjects.get(position) instanceof Feed) {
            Feed feed = (Feed) mObjects.get(position);
            if ("sdkads".equals(feed.type)) {
                return 101;
            } else if ("video".equals(feed.type)) {
                return 102;
            } else {
                if (feed.displayStyle == 0) {
                    return 97;
                } else {
                    return 96;
                }
            }
        } else {
            return 95;
        }
    }

    /**
     * Inflates em_item_empty and binds nothing, so items that reach this holder show only that
     * layout.
     */
    public class EmptyViewHolder extends MyEasyBaseViewHolder {

        public EmptyViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_empty);
        }

    }

    /**
     * Prefers the supplied EmImageLoader. Without one, it downloads the bytes through HttpClient
     * and decodes them here, and it shows the default image when the request fails. The view keeps
     * the url as its tag, so a download that ends after the view was bound to another item is
     * dropped.
     */
    private void loadImage(final String imgUrl, final ImageView imageView) {
        if (imageLoader != null) {
            imageLoader.load(imageView, imgUrl);
        } else {
            // The tag is set before the request starts so both callbacks can check it. The check
            // uses reference inequality, so it matches only while the view still holds this very
            // String object; binding another item replaces it, and loadImage callers that clear
            // the view reset it to null.
            imageView.setTag(imgUrl);
            HttpClient.getInstance().getBytes(imgUrl, new BytesCallback() {
                @Override
                public void onSuccess(final byte[] bitmapData) {
                    if (imageView.getTag() != imgUrl) {
                        return;
                    }
                    // If the bytes are not a decodable image, BitmapFactory returns null and the
                    // view is cleared rather than given the default image; that image is used only
                    // on onError.
                    Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bitmapData));
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Exception e) {
                    if (imageView.getTag() != imgUrl) {
                        return;
                    }
                    imageView.setImageResource(R.mipmap.em_img_default);
                }
            });
        }
    }

    /**
     * Binds "video" feeds: title, time, source, up to two tags, a duration label, a thumbnail and
     * a source avatar.
     */
    public class VideoViewHolder extends MyEasyBaseViewHolder {

        public TextView titleView, timeView, durationView, sourceView, tag1View, tag2View;
        public ImageView picView;
        public EmCircleImageView avatarView;

        public VideoViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_video_recommend);
            titleView = $(R.id.tv_title);
            timeView = $(R.id.tv_time);
            durationView = $(R.id.tv_duration);
            sourceView = $(R.id.tv_source);
            tag1View = $(R.id.tv_tag1);
            tag2View = $(R.id.tv_tag2);
            picView = $(R.id.tv_pic);
            avatarView = $(R.id.iv_avatar);
        }

        /**
         * Casts without checking; getViewType sends only Feeds with type "video" here.
         */
        @Override
        public void setData(Object object) {
            bindVideo((Feed) object);
        }

        /**
         * super.setData runs first so the base holder records the item before the views change.
         */
        public void bindVideo(Feed feed){
            super.setData(feed);

            // A size above zero or a non-empty color replaces the default for that one attribute
            // only. A color string must be accepted by Color.parseColor, or the bind throws
            // IllegalArgumentException.
            if (textStyle != null) {
                if (textStyle.titleSize > 0) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.titleSize);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
                if (!TextUtils.isEmpty(textStyle.titleColor)) {
                    titleView.setTextColor(Color.parseColor(textStyle.titleColor));
                } else {
                    titleView.setTextColor(Color.parseColor("#101010"));
                }
                if (textStyle.sourceSize > 0) {
                    sourceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.sourceSize);
                } else {
                    sourceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }
                if (!TextUtils.isEmpty(textStyle.sourceColor)) {
                    sourceView.setTextColor(Color.parseColor(textStyle.sourceColor));
                } else {
                    sourceView.setTextColor(Color.parseColor("#828A94"));
                }
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleView.setTextColor(Color.parseColor("#101010"));
                sourceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                sourceView.setTextColor(Color.parseColor("#828A94"));
            }

            titleView.setText(feed.title);
            // The time view is hidden rather than left blank, so an empty time takes no space in
            // the row.
            if (!TextUtils.isEmpty(feed.feedTime)) {
                timeView.setText(feed.feedTime);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
            sourceView.setText(feed.source);
            // Only the first two comma-separated tags are shown. "news,tech,ai" gives tag1 "news"
            // and tag2 "tech". A single tag such as "news" shows the whole string in tag1 and
            // hides tag2.
            if (!TextUtils.isEmpty(feed.tags)) {
                tag1View.setVisibility(View.VISIBLE);
                String[] tagArray = feed.tags.split(",");
                if (tagArray.length > 1) {
                    tag2View.setVisibility(View.VISIBLE);
                    tag1View.setText(tagArray[0]);
                    tag2View.setText(tagArray[1]);
                } else {
                    tag2View.setVisibility(View.GONE);
                    tag1View.setText(feed.tags);
                }
            } else {
                tag1View.setVisibility(View.GONE);
                tag2View.setVisibility(View.GONE);
            }
            // Formats seconds as mm:ss, padding each part to two digits. 9 gives "00:09", 45 gives
            // "00:45", 75 gives min 1 and sec 15, so "01:15", and 605 gives "10:05". Minutes are
            // never wrapped into hours, so 3725 gives "62:05".
            String timeStr;
            if (feed.duration < 60) {
                if (feed.duration < 10) {
                    timeStr = "00:0" + feed.duration;
                } else {
                    timeStr = "00:" + feed.duration;
                }
            } else {
                int min = feed.duration / 60;
                int sec = feed.duration % 60;
                if (min < 10) {
                    if (sec < 10){
                        timeStr = "0" + min + ":0" + sec;
                    } else {
                        timeStr = "0" + min + ":" + sec;
                    }
                } else {
                    if (sec < 10){
                        timeStr = min + ":0" + sec;
                    } else {
                        timeStr = min + ":" + sec;
                    }
                }
            }
            durationView.setText(timeStr);
            // With no big image the thumbnail is cleared, so a reused holder shows no earlier
            // picture.
            if (feed.bigImageUrls != null && feed.bigImageUrls.size() > 0) {
                loadImage(feed.bigImageUrls.get(0), picView);
            } else {
                picView.setTag(null);
                picView.setImageDrawable(null);
            }
            // The avatar is hidden, not cleared, when there is no URL, so the image it holds from
            // an earlier bind stays out of sight.
            if (!TextUtils.isEmpty(feed.sourceAvatar)) {
                loadImage(feed.sourceAvatar, avatarView);
                avatarView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.GONE);
            }
            // Each bind sends every report URL again, so scrolling away and back to the same feed
            // repeats the requests.
            if (feed.reportUrls != null) {
                for (String url : feed.reportUrls) {
                    prefetch(url);
                }
            }
        }
    }

    /**
     * Binds Feeds whose displayStyle is 0: one picture beside the title, with optional ad and top
     * markers.
     */
    public class LeftRightViewHolder extends MyEasyBaseViewHolder {

        public TextView titleView, sourceView, moreView, catalogView;
        public RelativeLayout moreLayout;
        public ImageView picView;
        public ImageView adLogoView, topView;
        public LinearLayout itemContainer;

        public LeftRightViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_left_right);
            titleView = $(R.id.tv_title);
            sourceView = $(R.id.tv_source);
            moreView = $(R.id.tv_more);
            catalogView = $(R.id.tv_catalog);
            moreLayout = $(R.id.rl_more);
            picView = $(R.id.iv_pic);
            adLogoView = $(R.id.iv_ad_logo);
            topView = $(R.id.iv_top);
            itemContainer = $(R.id.ll_item_container);
        }

        @Override
        public void setData(Object object) {
            // Casts without checking; getViewType sends only Feeds with displayStyle 0 and a type
            // other than "sdkads" or "video" here.
            bindItem((Feed) object);
        }

        public void bindItem(final Feed feed){
            super.setData(feed);

            if (textStyle != null) {
                if (textStyle.titleSize > 0) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.titleSize);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
                if (!TextUtils.isEmpty(textStyle.titleColor)) {
                    titleView.setTextColor(Color.parseColor(textStyle.titleColor));
                } else {
                    titleView.setTextColor(Color.parseColor("#101010"));
                }
                if (textStyle.sourceSize > 0) {
                    sourceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.sourceSize);
                } else {
                    sourceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }
                if (!TextUtils.isEmpty(textStyle.sourceColor)) {
                    sourceView.setTextColor(Color.parseColor(textStyle.sourceColor));
                } else {
                    sourceView.setTextColor(Color.parseColor("#828A94"));
                }
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleView.setTextColor(Color.parseColor("#101010"));
                sourceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                sourceView.setTextColor(Color.parseColor("#828A94"));
            }

            // For "sdkads" the whole item container is hidden and binding stops after the text
            // styling, so no text, images or reports are handled.
            if ("sdkads".equals(feed.type)) {
                itemContainer.setVisibility(View.GONE);
                return;
            } else {
                itemContainer.setVisibility(View.VISIBLE);
            }

            // The ad logo shows only for type "ads"; every other type hides it, so a reused holder
            // drops a logo from an earlier ad.
            if ("ads".equals(feed.type)) {
                adLogoView.setVisibility(View.VISIBLE);
            } else {
                adLogoView.setVisibility(View.GONE);
            }
            titleView.setText(feed.title);
            // Source and time are joined by two spaces; source "Daily" with time "2h" shows "Daily
            // 2h". Without a time, only the source is shown.
            if (TextUtils.isEmpty(feed.feedTime)) {
                sourceView.setText(feed.source);
            } else {
                sourceView.setText(feed.source + "  " + feed.feedTime);
            }
            // isTop must be exactly 1 to show the marker. topType 1 uses the bundled top icon.
            // topType 2 loads topImage only when it is non-empty. Other topType values make the
            // marker visible without setting its image.
            if (feed.isTop == 1) {
                topView.setVisibility(View.VISIBLE);
                if (feed.topType == 1){
                    topView.setImageResource(R.mipmap.em_icon_top);
                } else if (feed.topType == 2){
                    if (!TextUtils.isEmpty(feed.topImage)) {
                        loadImage(feed.topImage, topView);
                    }
                }
            } else {
                topView.setVisibility(View.GONE);
            }
            if (feed.reportUrls != null) {
                for (String url : feed.reportUrls) {
                    prefetch(url);
                }
            }
            // Only the first entry of images is used; with none, the tag and picture are cleared
            // so a download started earlier for this view is dropped and no old picture remains.
            if (feed.images != null && feed.images.size() > 0) {
                String imgUrl = feed.images.get(0);
                loadImage(imgUrl, picView);
            } else {
                picView.setTag(null);
                picView.setImageDrawable(null);
            }
        }
    }

    /**
     * Binds Feeds whose displayStyle is non-zero: pictures below the title, laid out by
     * displayStyle 1, 2 or 3.
     */
    public class UpDownViewHolder extends MyEasyBaseViewHolder {

        public TextView titleView, sourceView, moreView, catalogView;
        public RelativeLayout moreLayout;
        public ImageView picView1, picView2, picView3;
        public ImageView topView;
        public LinearLayout itemContainer;

        public UpDownViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_up_down);
            titleView = $(R.id.tv_title);
            sourceView = $(R.id.tv_source);
            moreView = $(R.id.tv_more);
            catalogView = $(R.id.tv_catalog);
            moreLayout = $(R.id.rl_more);
            picView1 = $(R.id.iv_pic1);
            picView2 = $(R.id.iv_pic2);
            picView3 = $(R.id.iv_pic3);
            topView = $(R.id.iv_top);
            itemContainer = $(R.id.ll_item_container);
        }

        @Override
        public void setData(Object object) {
            // Casts without checking; getViewType sends Feeds with a non-zero displayStyle and a
            // type other than "sdkads" or "video" here.
            bindItem((Feed) object);
        }

        public void bindItem(Feed feed){
            super.setData(feed);

            if (textStyle != null) {
                if (textStyle.titleSize > 0) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.titleSize);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
                if (!TextUtils.isEmpty(textStyle.titleColor)) {
                    titleView.setTextColor(Color.parseColor(textStyle.titleColor));
                } else {
                    titleView.setTextColor(Color.parseColor("#101010"));
                }
                if (textStyle.sourceSize > 0) {
                    sourceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.sourceSize);
                } else {
                    sourceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }
                if (!TextUtils.isEmpty(textStyle.sourceColor)) {
                    sourceView.setTextColor(Color.parseColor(textStyle.sourceColor));
                } else {
                    sourceView.setTextColor(Color.parseColor("#828A94"));
                }
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleView.setTextColor(Color.parseColor("#101010"));
                sourceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                sourceView.setTextColor(Color.parseColor("#828A94"));
            }

            // Unlike the left-right holder, title and source text are set before the "sdkads"
            // check, so they are filled even when the container is then hidden.
            titleView.setText(feed.title);
            if (TextUtils.isEmpty(feed.feedTime)) {
                sourceView.setText(feed.source);
            } else {
                sourceView.setText(feed.source + "  " + feed.feedTime);
            }
            if ("sdkads".equals(feed.type)) {
                itemContainer.setVisibility(View.GONE);
                return;
            } else {
                itemContainer.setVisibility(View.VISIBLE);
            }

            // Same top-marker rules as the left-right holder: isTop 1 shows it, topType 1 uses the
            // bundled icon, and topType 2 loads a non-empty topImage.
            if (feed.isTop == 1) {
                topView.setVisibility(View.VISIBLE);
                if (feed.topType == 1){
                    topView.setImageResource(R.mipmap.em_icon_top);
                } else if (feed.topType == 2){
                    if (!TextUtils.isEmpty(feed.topImage)) {
                        loadImage(feed.topImage, topView);
                    }
                }
            } else {
                topView.setVisibility(View.GONE);
            }
            if (feed.reportUrls != null) {
                for (String url : feed.reportUrls) {
                    prefetch(url);
                }
            }
            // Each style shows its pictures only when enough URLs exist: more than 2 images, at
            // least 1 big image, or more than 1 image. The pictures are hidden first, so otherwise
            // a reused holder shows none of its earlier ones.
            picView1.setVisibility(View.GONE);
            picView2.setVisibility(View.GONE);
            picView3.setVisibility(View.GONE);
            // Any displayStyle other than 1, 2 or 3 leaves all three pictures hidden.
            if (feed.displayStyle == 1) {
                if (feed.images != null && feed.images.size() > 2) {
                    String imgUrl1 = feed.images.get(0);
                    String imgUrl2 = feed.images.get(1);
                    String imgUrl3 = feed.images.get(2);
                    picView1.setVisibility(View.VISIBLE);
                    picView2.setVisibility(View.VISIBLE);
                    picView3.setVisibility(View.VISIBLE);
                    // Three equal tiles share the screen width minus a 24dp margin, at a 219:164
                    // shape. If the screen is 1080px and dp2px(24) returns 72, then w = (1080 -
                    // 72) / 3 = 336 and h = 336 * 164 / 219 = 251. Multiplying before dividing
                    // keeps integer rounding to one step.
                    int margin = ScreenUtils.dp2px(24);
                    int w = (ScreenUtils.getScreenWidth() - margin) / 3;
                    int h = w * 164 / 219;
                    picView1.getLayoutParams().width = w;
                    picView1.getLayoutParams().height = h;
                    picView2.getLayoutParams().width = w;
                    picView2.getLayoutParams().height = h;
                    picView3.getLayoutParams().width = w;
                    picView3.getLayoutParams().height = h;
                    loadImage(imgUrl1, picView1);
                    loadImage(imgUrl2, picView2);
                    loadImage(imgUrl3, picView3);
                }
            } else if (feed.displayStyle == 2) {
                if (feed.bigImageUrls != null && feed.bigImageUrls.size() > 0) {
                    String imgUrl = feed.bigImageUrls.get(0);
                    picView1.setVisibility(View.VISIBLE);
                    picView2.setVisibility(View.GONE);
                    picView3.setVisibility(View.GONE);
                    // One wide picture takes the screen width minus a 20dp margin, at a 668:335
                    // shape. If dp2px(20) returns 60 on a 1080px screen, then w = 1020 and h =
                    // 1020 * 335 / 668 = 511.
                    int margin = ScreenUtils.dp2px(20);
                    int w = (ScreenUtils.getScreenWidth() - margin);
                    int h = w * 335 / 668;
                    picView1.getLayoutParams().width = w;
                    picView1.getLayoutParams().height = h;
                    loadImage(imgUrl, picView1);
                }
            } else if (feed.displayStyle == 3) {
                if (feed.images != null && feed.images.size() > 1) {
                    String imgUrl1 = feed.images.get(0);
                    String imgUrl2 = feed.images.get(1);
                    picView1.setVisibility(View.VISIBLE);
                    picView2.setVisibility(View.VISIBLE);
                    picView3.setVisibility(View.GONE);
                    // Two tiles share the width minus a 22dp margin, at a 332:248 shape. If
                    // dp2px(22) returns 66 on a 1080px screen, then w = (1080 - 66) / 2 = 507 and
                    // h = 507 * 248 / 332 = 378.
                    int margin = ScreenUtils.dp2px(22);
                    int w = (ScreenUtils.getScreenWidth() - margin) / 2;
                    int h = w * 248 / 332;
                    picView1.getLayoutParams().width = w;
                    picView1.getLayoutParams().height = h;
                    picView2.getLayoutParams().width = w;
                    picView2.getLayoutParams().height = h;
                    loadImage(imgUrl1, picView1);
                    loadImage(imgUrl2, picView2);
                }
            }
        }
    }

    // Requests the url and ignores the response.
    public void prefetch(String url) {
        // Both callbacks are empty, so neither success nor failure is reported to the caller, and
        // nothing is retried.
        HttpClient.getInstance().getString(url, new StringCallback() {
            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Binds any non-Feed list item, expected to be a YdNativePojo, and lays its picture out full
     * width.
     */
    public class AdViewHolder extends MyEasyBaseViewHolder {

        public TextView titleView, descView;
        public ImageView picView;
        public ImageView adLogoView;
        public LinearLayout containerView;

        public AdViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_ad);
            titleView = $(R.id.tv_title);
            descView = $(R.id.tv_desc);
            picView = $(R.id.iv_pic);
            adLogoView = $(R.id.iv_ad);
            containerView = $(R.id.ll_container);
        }

        @Override
        public void setData(Object object) {
            // Casts without checking; a list item that is neither a Feed nor a YdNativePojo throws
            // ClassCastException here.
            bindNativeAd((YdNativePojo) object);
        }

        public void bindNativeAd(YdNativePojo pojo){
            super.setData(pojo);

            // The pojo receives the container first, then a list whose only click view is that
            // container, and only then is render called; the binding keeps this order.
            pojo.bindViewGroup(containerView);
            List<View> clickViews = new ArrayList<>();
            clickViews.add(containerView);
            pojo.bindClickViews(clickViews);
            pojo.render();

            // The description takes the source size and color from textStyle, with the same 11dip
            // and #828A94 fallbacks used for source text in feed rows.
            if (textStyle != null) {
                if (textStyle.titleSize > 0) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.titleSize);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
                if (!TextUtils.isEmpty(textStyle.titleColor)) {
                    titleView.setTextColor(Color.parseColor(textStyle.titleColor));
                } else {
                    titleView.setTextColor(Color.parseColor("#101010"));
                }

                if (textStyle.sourceSize > 0) {
                    descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.sourceSize);
                } else {
                    descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }
                if (!TextUtils.isEmpty(textStyle.sourceColor)) {
                    descView.setTextColor(Color.parseColor(textStyle.sourceColor));
                } else {
                    descView.setTextColor(Color.parseColor("#828A94"));
                }
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleView.setTextColor(Color.parseColor("#101010"));

                descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                descView.setTextColor(Color.parseColor("#828A94"));
            }

            titleView.setText(pojo.title);
            descView.setText(pojo.desc);
            // The picture fills the screen width minus 20dp at a 690:388 shape. If dp2px(20)
            // returns 60 on a 1080px screen, then w = 1020 and h = 1020 * 388 / 690 = 573.
            int w = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20);
            int h = w * 388 / 690;
            picView.getLayoutParams().width = w;
            picView.getLayoutParams().height = h;
            loadImage(pojo.imgUrl, picView);
        }
    }
}
