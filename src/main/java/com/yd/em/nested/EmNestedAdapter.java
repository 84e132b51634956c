/*
 * Binds a mixed list of Feed rows and other objects to RecyclerView rows, choosing one holder
 * layout per item. getViewType maps each item to a type code from its class and its type and
 * displayStyle fields, and OnCreateViewHolder turns that code into a holder. Codes without a
 * holder of their own, such as 101 for an sdkads Feed, get the empty layout. The data holders'
 * setData casts the item and binds text, visibility and picture sizes, then fetches pictures
 * through the shared loadImage. The Feed holders also fire the feed's report URLs through preload.
 * Both helpers go through the HttpClient singleton and return nothing to the caller.
 */
package com.yd.em.nested;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.common.pojo.YdNativePojo;
import com.yd.em.util.ScreenUtils;
import com.yd.em.model.Feed;
import com.yd.em.net.BytesCallback;
import com.yd.em.net.HttpClient;
import com.yd.em.net.StringCallback;
import com.yd.em.widget.EmCircleImageView;
import com.yd.em.widget.easy.adapter.MyEasyBaseViewHolder;
import com.yd.em.widget.easy.adapter.MyEasyRecyclerArrayAdapter;
import com.yd.empty.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Items are held as Object because a row may be a Feed or any other object; every non-Feed item
 * goes to AdViewHolder, whose setData casts it to YdNativePojo.
 */
public class EmNestedAdapter extends MyEasyRecyclerArrayAdapter<Object> {

    public EmNestedAdapter(Context context) {
        super(context);
    }

    @Override
    public MyEasyBaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes are compared against the values getViewType returns; 101 has no branch here, so an
        // sdkads Feed is inflated with the empty layout, as is any unknown code.
        if (viewType == 95) {
            return new AdViewHolder(parent);
        } else if (viewType == 97) {
            return new LeftRightViewHolder(parent);
        } else if (viewType == 96) {
            return new UpDownViewHolder(parent);
        } else if (viewType == 102) {
            return new VideoViewHolder(parent);
        } else {
            return new EmptyViewHolder(parent);
        }
    }

    /**
     * 95: 已加载的广告SDK数据；101: 广告SDK占位；102: 视频；97: 左右；96: 上下
     */
    @Override
    public int getViewType(int position) {
        // Any item that is not a Feed becomes type 95, so such items must be YdNativePojo objects
        // or the cast in AdViewHolder fails.
        if (mObjects.get(position) instanceof Feed) {
            Feed feed = (Feed) mObjects.get(position);
            // A null feed.type matches neither, as in the holders.
            if ("sdkads".equals(feed.type)) {
                return 101;
            } else if ("video".equals(feed.type)) {
                return 102;
            } else if (feed.displayStyle == 0) {
                return 97;
            } else {
                return 96;
            }
        } else {
            return 95;
        }
    }

    /**
     * 请求指定地址，忽略结果
     */
    public void preload(String url) {
        // The result and any error are both dropped; only the request itself matters, and the
        // caller cannot learn whether it went through.
        HttpClient.getInstance().getString(url, new StringCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }

    /**
     * 加载图片
     */
    private void loadImage(final String url, final ImageView imageView) {
        // The view is tagged with the url it waits for; a callback arriving after the holder has
        // been recycled for another row finds another url there and leaves the view alone.
        imageView.setTag(url);
        // The whole response is decoded with BitmapFactory; if the bytes are not a decodable
        // image, decodeStream gives null and setImageBitmap clears the view.
        HttpClient.getInstance().getBytes(url, new BytesCallback() {
            @Override
            public void onSuccess(byte[] result) {
                // The tag check compares references, so it matches only the very String object
                // stored above, not an equal string set by a later bind.
                if (imageView.getTag() != url) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(result));
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception exception) {
                if (imageView.getTag() != url) {
                    return;
                }
                // A failed download shows the default image rather than leaving whatever the view
                // showed before.
                imageView.setImageResource(R.mipmap.em_img_default);
            }
        });
    }

    /**
     * Lays out a loaded ad: the ad object is handed the container for its own rendering and click
     * handling, and the holder fills in the title, description and main picture.
     */
    public class AdViewHolder extends MyEasyBaseViewHolder {

        public TextView titleView;
        public TextView descView;
        public ImageView picView;
        public ImageView adView;
        public LinearLayout adContainer;

        public AdViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_ad);
            titleView = $(R.id.tv_title);
            descView = $(R.id.tv_desc);
            picView = $(R.id.iv_pic);
            adView = $(R.id.iv_ad);
            adContainer = $(R.id.ll_container);
        }

        @Override
        public void setData(Object obj) {
            // Throws ClassCastException if the item is not a YdNativePojo.
            bindPojo((YdNativePojo) obj);
        }

        public void bindPojo(YdNativePojo pojo) {
            super.setData(pojo);
            pojo.bindViewGroup(adContainer);
            // The container is the only view handed to bindClickViews; the title, description and
            // picture inside it are not registered on their own.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adContainer);
            pojo.bindClickViews(clickableViews);

            //开始渲染
            pojo.render();

            titleView.setText(pojo.title);
            descView.setText(pojo.desc);
            //根据宽度适配宽高
            int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20.0f);
            picView.getLayoutParams().width = width;
            picView.getLayoutParams().height = width * 388 / 690;

            // imgUrl is passed as it is; loadImage tags the picture with it before requesting it.
            loadImage(pojo.imgUrl, picView);
        }
    }

    /**
     * 视频feed
     */
    public class VideoViewHolder extends MyEasyBaseViewHolder {

        public ImageView picView;
        public TextView titleView;
        public TextView timeView;
        public TextView durationView;
        public TextView sourceView;
        public TextView tagOneView;
        public TextView tagTwoView;
        public EmCircleImageView avatarView;

        public VideoViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_video);
            titleView = $(R.id.tv_title);
            timeView = $(R.id.tv_time);
            durationView = $(R.id.tv_duration);
            sourceView = $(R.id.tv_source);
            tagOneView = $(R.id.tv_tag1);
            tagTwoView = $(R.id.tv_tag2);
            picView = $(R.id.tv_pic);
            avatarView = $(R.id.iv_avatar);
        }

        @Override
        public void setData(Object obj) {
            // Throws ClassCastException unless the item is a Feed; from this adapter, only type
            // 102 rows, whose Feed type is video, reach this holder.
            bindVideo((Feed) obj);
        }

        public void bindVideo(Feed feed) {
            super.setData(feed);
            titleView.setText(feed.title);
            // An empty or null feedTime removes the time view from the layout (GONE) instead of
            // showing blank text.
            if (!TextUtils.isEmpty(feed.feedTime)) {
                timeView.setText(feed.feedTime);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
            sourceView.setText(feed.source);
            // Tags are comma-separated and at most two are shown: "news,sport,tech" shows news and
            // sport, while "news" with no comma fills only the first view, with the whole string.
            if (!TextUtils.isEmpty(feed.tags)) {
                tagOneView.setVisibility(View.VISIBLE);
                String[] tags = feed.tags.split(",");
                if (tags.length > 1) {
                    tagTwoView.setVisibility(View.VISIBLE);
                    tagOneView.setText(tags[0]);
                    tagTwoView.setText(tags[1]);
                } else {
                    tagTwoView.setVisibility(View.GONE);
                    tagOneView.setText(feed.tags);
                }
            } else {
                tagOneView.setVisibility(View.GONE);
                tagTwoView.setVisibility(View.GONE);
            }

            String durationTime;

            // Duration is in seconds and shown as mm:ss with two-digit padding; below a minute the
            // minutes are fixed at 00, so 7 gives 00:07 and 45 gives 00:45.
            if (feed.duration < 60) {
                if (feed.duration < 10) {
                    durationTime = "00:0" + feed.duration;
                } else {
                    durationTime = "00:" + feed.duration;
                }

            } else {
                // From 60 up, minutes and the remainder are padded separately: 75 gives 1 and 15,
                // so 01:15, and 605 gives 10 and 5, so 10:05. Minutes past two digits stay
                // unpadded, so 6000 gives 100:00.
                int miniTime = feed.duration / 60;
                int secondTime = feed.duration % 60;
                if (miniTime < 10) {
                    if (secondTime < 10) {
                        durationTime = "0" + miniTime + ":0" + secondTime;
                    } else {
                        durationTime = "0" + miniTime + ":" + secondTime;
                    }
                } else {
                    if (secondTime < 10) {
                        durationTime = miniTime + ":0" + secondTime;
                    } else {
                        durationTime = miniTime + ":" + secondTime;
                    }
                }
            }
            durationView.setText(durationTime);

            //load image url
            if (feed.bigImageUrls != null && feed.bigImageUrls.size() > 0) {
                loadImage(feed.bigImageUrls.get(0), picView);
            } else {
                // Without a big image the picture is cleared; a reused view shows no earlier one.
                picView.setTag(null);
                picView.setImageDrawable(null);
            }
            // An empty sourceAvatar only hides the avatar, so the hidden view keeps any bitmap an
            // earlier row loaded into it.
            if (!TextUtils.isEmpty(feed.sourceAvatar)) {
                loadImage(feed.sourceAvatar, avatarView);
                avatarView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.GONE);
            }

            // Each report URL is requested on every bind, so a row bound again after scrolling
            // back requests them again; a null list skips reporting.
            if (feed.reportUrls != null) {
                for (String url : feed.reportUrls) {
                    preload(url);
                }
            }
        }
    }

    /**
     * 左右布局
     */
    public class LeftRightViewHolder extends MyEasyBaseViewHolder {

        public TextView titleView;
        public TextView sourceView;
        public TextView moreView;
        public TextView catalogView;
        public RelativeLayout moreLayout;
        public ImageView picView;
        public ImageView adLogoView;
        public ImageView topView;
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
        public void setData(Object obj) {
            // Throws ClassCastException unless the item is a Feed; this adapter sends here Feed
            // items whose type is neither sdkads nor video and whose displayStyle is 0.
            bindItem((Feed) obj);
        }

        public void bindItem(Feed feed) {
            super.setData(feed);
            // An sdkads feed hides the whole row content and returns before any text, report or
            // picture is bound.
            if ("sdkads".equals(feed.type)) {
                itemContainer.setVisibility(View.GONE);
                return;
            } else {
                itemContainer.setVisibility(View.VISIBLE);
            }
            // Only the exact type ads shows the ad badge; any other type, including null, hides
            // it.
            if ("ads".equals(feed.type)) {
                //显示广告标识
                adLogoView.setVisibility(View.VISIBLE);
            } else {
                //不显示广告标识
                adLogoView.setVisibility(View.GONE);
            }
            titleView.setText(feed.title);
            // Source and time are joined by two spaces, so source src with time 1h shows "src
            // 1h"; without a time only the source is shown.
            if (TextUtils.isEmpty(feed.feedTime)) {
                sourceView.setText(feed.source);
            } else {
                sourceView.setText(feed.source + "  " + feed.feedTime);
            }
            // isTop must be exactly 1 to show the pin icon. topType 1 uses the bundled icon and 2
            // loads topImage; for any other topType, or 2 with an empty topImage, the view is
            // shown with whatever image it already holds.
            if (feed.isTop == 1) {
                topView.setVisibility(View.VISIBLE);
                if (feed.topType == 1) {
                    //使用默认图标
                    topView.setImageResource(R.mipmap.em_icon_top);
                } else if (feed.topType == 2) {
                    //使用url图标
                    if (!TextUtils.isEmpty(feed.topImage)) {
                        loadImage(feed.topImage, topView);
                    }
                }
            } else {
                topView.setVisibility(View.GONE);
            }

            // As in the video holder, this runs on every bind, so reports repeat whenever the row
            // is bound again.
            if (feed.reportUrls != null) {
                for (String url : feed.reportUrls) {
                    preload(url);
                }
            }

            // Only the first image is used here, and the picture is not resized in code, unlike
            // the up-down and ad layouts.
            if (feed.images != null && feed.images.size() > 0) {
                String url = feed.images.get(0);
                loadImage(url, picView);
            } else {
                // Without an image the picture is cleared; a reused view shows no earlier one.
                picView.setTag(null);
                picView.setImageDrawable(null);
            }
        }
    }

    /**
     * 大中小图（上下）
     */
    public class UpDownViewHolder extends MyEasyBaseViewHolder {

        public TextView titleView;
        public TextView sourceView;
        public TextView moreView;
        public TextView catalogView;
        public ImageView picOneView;
        public ImageView picTwoView;
        public ImageView picThreeView;
        public ImageView topView;
        public RelativeLayout moreLayout;
        public LinearLayout itemContainer;

        public UpDownViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_up_down);
            titleView = $(R.id.tv_title);
            sourceView = $(R.id.tv_source);
            moreView = $(R.id.tv_more);
            catalogView = $(R.id.tv_catalog);
            picOneView = $(R.id.iv_pic1);
            picTwoView = $(R.id.iv_pic2);
            picThreeView = $(R.id.iv_pic3);
            topView = $(R.id.iv_top);
            moreLayout = $(R.id.rl_more);
            itemContainer = $(R.id.ll_item_container);
        }

        @Override
        public void setData(Object obj) {
            // Throws ClassCastException unless the item is a Feed; this adapter sends here Feed
            // items that are neither sdkads nor video and whose displayStyle is not 0.
            bindUpDown((Feed) obj);
        }

        public void bindUpDown(Feed feed) {
            super.setData(feed);
            // Title and source are written before the sdkads check, unlike LeftRightViewHolder, so
            // they are set even when the container is then hidden.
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
            // The pin icon follows the same isTop and topType rules as LeftRightViewHolder,
            // including keeping its old image for other topType values.
            if (feed.isTop == 1) {
                topView.setVisibility(View.VISIBLE);
                if (feed.topType == 1) {
                    topView.setImageResource(R.mipmap.em_icon_top);
                } else if (feed.topType == 2) {
                    if (!TextUtils.isEmpty(feed.topImage)) {
                        loadImage(feed.topImage, topView);
                    }
                }
            } else {
                topView.setVisibility(View.GONE);
            }
            // Report URLs are requested on every bind, before any picture is loaded.
            if (feed.reportUrls != null) {
                for (String url : feed.reportUrls) {
                    preload(url);
                }
            }

            // Each style binds only when enough images exist. The pictures are hidden first, so
            // otherwise, or with another style, a reused view shows none of its earlier ones.
            picOneView.setVisibility(View.GONE);
            picTwoView.setVisibility(View.GONE);
            picThreeView.setVisibility(View.GONE);
            // displayStyle 1 needs at least three images, 2 at least one big image and 3 at least
            // two images; any other style, or too few images, leaves all three pictures hidden.
            if (feed.displayStyle == 1) {

                if (feed.images != null && feed.images.size() > 2) {
                    String url1 = feed.images.get(0);
                    String url2 = feed.images.get(1);
                    String url3 = feed.images.get(2);
                    picOneView.setVisibility(View.VISIBLE);
                    picTwoView.setVisibility(View.VISIBLE);
                    picThreeView.setVisibility(View.VISIBLE);
                    //根据宽度适配宽高
                    int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(24.0f)) / 3;
                    int height = width * 164 / 219;
                    picOneView.getLayoutParams().width = width;
                    picOneView.getLayoutParams().height = height;
                    picTwoView.getLayoutParams().width = width;
                    picTwoView.getLayoutParams().height = height;
                    picThreeView.getLayoutParams().width = width;
                    picThreeView.getLayoutParams().height = height;
                    loadImage(url1, picOneView);
                    loadImage(url2, picTwoView);
                    loadImage(url3, picThreeView);
                }

            } else if (feed.displayStyle == 2) {

                //获取大图
                if (feed.bigImageUrls != null && feed.bigImageUrls.size() > 0) {
                    String url = feed.bigImageUrls.get(0);
                    picOneView.setVisibility(View.VISIBLE);
                    picTwoView.setVisibility(View.GONE);
                    picThreeView.setVisibility(View.GONE);

                    //根据宽度适配宽高(UI设计图尺寸：668x335)
                    int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20.0f);
                    int height = width * 335 / 668;
                    picOneView.getLayoutParams().width = width;
                    picOneView.getLayoutParams().height = height;
                    loadImage(url, picOneView);
                }

            } else if (feed.displayStyle == 3) {

                // Uses images, not bigImageUrls, and only its first two entries.
                if (feed.images != null && feed.images.size() > 1) {
                    String url1 = feed.images.get(0);
                    String url2 = feed.images.get(1);
                    picOneView.setVisibility(View.VISIBLE);
                    picTwoView.setVisibility(View.VISIBLE);
                    picThreeView.setVisibility(View.GONE);
                    //根据宽度适配宽高
                    int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(22.0f)) / 2;
                    int height = width * 248 / 332;
                    picOneView.getLayoutParams().width = width;
                    picOneView.getLayoutParams().height = height;
                    picTwoView.getLayoutParams().width = width;
                    picTwoView.getLayoutParams().height = height;
                    loadImage(url1, picOneView);
                    loadImage(url2, picTwoView);
                }
            }
        }

    }


    /**
     * Fallback holder for every view type that has no layout of its own, 101 included; it binds
     * nothing.
     */
    public class EmptyViewHolder extends MyEasyBaseViewHolder {

        public EmptyViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_empty);
        }
    }

}
