/*
 * Binds a list that mixes Feed items and YdNativePojo items to list rows. getViewType sorts each
 * item into a numeric view type, OnCreateViewHolder turns that number into one of the holder
 * classes, and each holder's setData casts the item and fills its views. Every holder fetches
 * pictures through loadImage, which uses the injected EmImageLoader when present and otherwise
 * downloads bytes with the shared HttpClient. Feed holders also send a GET to each of the feed's
 * report URLs through prefetch every time they bind, and ignore the response.
 */
package com.yd.em.feed;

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
import com.yd.em.EmImageLoader;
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
 * Items are held as Object, so one list can mix Feed entries with YdNativePojo entries;
 * getViewType tells them apart when rows are bound.
 */
public class FeedAdapter extends MyEasyRecyclerArrayAdapter<Object> {
    /**
     * May be null; loadImage then falls back to downloading through HttpClient and decoding the
     * bytes itself.
     */
    private EmImageLoader imageLoader;

    public FeedAdapter(Context context, EmImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public MyEasyBaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the numbers from getViewType to holders: 95 to AdViewHolder, 97 to
        // LeftRightViewHolder, 96 to UpDownViewHolder and 102 to VideoViewHolder. Any other
        // number, including the 101 returned for "sdkads" feeds, gets an EmptyViewHolder.
        if (viewType == 95) {
            return new AdViewHolder(parent);
        } else if (viewType == 97) {
            return new LeftRightViewHolder(parent);
        } else if (viewType == 96) {
            return new UpDownViewHolder(parent);
        } else if (viewType == 102) {
            return new VideoViewHolder(parent);
        }

        return new EmptyViewHolder(parent);
    }

    @Override
    public int getViewType(int position) {
        // Anything that is not a Feed gets type 95, whose AdViewHolder casts the item to
        // YdNativePojo, so non-Feed items have to be YdNativePojo instances or binding throws
        // ClassCastException.
        if (mObjects.get(position) instanceof Feed) {
            Feed feed = (Feed) mObjects.get(position);
            // The checks run in order: "sdkads" and "video" win over displayStyle. A null
            // feed.type matches neither.
            if ("sdkads".equals(feed.type)) {
                return 101;
            }

            if ("video".equals(feed.type)) {
                return 102;
            }

            // Only displayStyle 0 picks the left-right layout; every other value, for example 1,
            // 2, 3 or 5, goes to the up-down layout, which shows images only for styles 1 to 3.
            if (feed.displayStyle == 0) {
                return 97;
            }
            return 96;
        }
        return 95;
    }

    /**
     * Sends a GET and drops both the body and any error; the holders call it once per report URL
     * each time they bind, so binding the same feed again sends the requests again.
     */
    public void prefetch(String url) {
        HttpClient.getInstance().getString(url, new StringCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Uses the injected loader when one is given; otherwise it downloads through HttpClient, whose
     * callbacks are delivered through MainThreadCallback. The view keeps the url as its tag, so a
     * download that ends after the view was bound to another item is dropped.
     */
    private void loadImage(final String url, final ImageView imageView) {
        if (this.imageLoader != null) {
            this.imageLoader.load(imageView, url);
        } else {
            // The tag is set before the request starts, so a later loadImage call on the same view
            // replaces it and makes this callback's check fail.
            imageView.setTag(url);
            HttpClient.getInstance().getBytes(url, new BytesCallback() {
                @Override
                public void onSuccess(byte[] result) {
                    // The comparison is by reference: the check passes only while the tag is this
                    // exact String object, so a rebind with an equal but separate url string also
                    // drops this result.
                    if (imageView.getTag() != url) {
                        return;
                    }
                    // BitmapFactory returns null for bytes it cannot decode, and
                    // setImageBitmap(null) then leaves the view with no image rather than the
                    // default one.
                    Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(result));
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Exception e) {
                    if (imageView.getTag() != url) {
                        return;
                    }
                    // Any download error, including a non-200 status reported by HttpClient, shows
                    // the bundled default image.
                    imageView.setImageResource(R.mipmap.em_img_default);
                }
            });
        }
    }

    /**
     * Row for a YdNativePojo item; the pojo is given the container and its click views before the
     * title, description and picture are filled in.
     */
    public class AdViewHolder extends MyEasyBaseViewHolder {
        public TextView title = $(R.id.tv_title);
        public TextView desc = $(R.id.tv_desc);
        public ImageView image = $(R.id.iv_pic);
        public ImageView adImage = $(R.id.iv_ad);
        public LinearLayout container = $(R.id.ll_container);

        @Override
        public void setData(Object data) {
            bindAd((YdNativePojo) data);
        }

        public AdViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_ad);
        }

        public void bindAd(YdNativePojo pojo) {
            // The base setData runs first, then the container is bound and the click views are
            // registered, and render is called only after both, before the holder sets its own
            // texts.
            super.setData(pojo);
            pojo.bindViewGroup(this.container);

            List<View> clickViews = new ArrayList<>();
            clickViews.add(container);
            pojo.bindClickViews(clickViews);
            pojo.render();

            this.title.setText(pojo.title);
            this.desc.setText(pojo.desc);

            // The picture spans the screen less 20dp and keeps a 690:388 shape; on a 1080px screen
            // where 20dp is 60px, width is 1020 and height is 1020 * 388 / 690 = 573 after integer
            // division.
            int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20.0F);
            this.image.getLayoutParams().width = width;
            this.image.getLayoutParams().height = width * 388 / 690;
            loadImage(pojo.imgUrl, this.image);
        }
    }

    /**
     * Row for feeds of type "video": title, optional time, source, up to two tags, a
     * minutes:seconds duration label, the first big image as cover and an optional avatar.
     */
    public class VideoViewHolder extends MyEasyBaseViewHolder {
        public TextView title = $(R.id.tv_title);
        public TextView time = $(R.id.tv_time);
        public TextView duration = $(R.id.tv_duration);
        public TextView source = $(R.id.tv_source);
        public TextView tag1 = $(R.id.tv_tag1);
        public TextView tag2 = $(R.id.tv_tag2);

        public ImageView cover = $(R.id.tv_pic);
        public EmCircleImageView avatar = $(R.id.iv_avatar);

        @Override
        public void setData(Object data) {
            bindVideo((Feed) data);
        }

        public VideoViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_video);
        }

        public void bindVideo(Feed feed) {
            super.setData(feed);

            title.setText(feed.title);

            // An empty or null feedTime hides the label, so a recycled row does not keep text from
            // its earlier item.
            if (!TextUtils.isEmpty(feed.feedTime)) {
                this.time.setText(feed.feedTime);
                this.time.setVisibility(View.VISIBLE);
            } else {
                this.time.setVisibility(View.GONE);
            }

            this.source.setText(feed.source);

            // Tags are a comma-separated string and at most two are shown; "news,sports,tech"
            // shows "news" and "sports" and drops the rest, while a string with no comma goes into
            // tag1 whole.
            if (!TextUtils.isEmpty(feed.tags)) {
                this.tag1.setVisibility(View.VISIBLE);
                String[] tagStrings = feed.tags.split(",");
                if (tagStrings.length > 1) {
                    this.tag2.setVisibility(View.VISIBLE);
                    this.tag1.setText(tagStrings[0]);
                    this.tag2.setText(tagStrings[1]);
                } else {
                    this.tag2.setVisibility(View.GONE);
                    this.tag1.setText(feed.tags);
                }
            } else {
                this.tag1.setVisibility(View.GONE);
                this.tag2.setVisibility(View.GONE);
            }

            String durationString;
            // Seconds are padded to two digits and minutes to at least two: 7 gives "00:07", 45
            // gives "00:45", 125 splits into 2 and 5 and gives "02:05", and 725 gives "12:05".
            // Minutes are not capped at 59, so 3725 gives "62:05".
            if (feed.duration < 60) {
                if (feed.duration < 10) {
                    durationString = "00:0" + feed.duration;
                } else {
                    durationString = "00:" + feed.duration;
                }
            } else {
                int minute = feed.duration / 60;
                int second = feed.duration % 60;

                if (minute < 10) {
                    if (second < 10) {
                        durationString = "0" + minute + ":0" + second;
                    } else {
                        durationString = "0" + minute + ":" + second;
                    }
                } else {
                    if (second < 10) {
                        durationString = "" + minute + ":0" + second;
                    } else {
                        durationString = "" + minute + ":" + second;
                    }
                }
            }

            this.duration.setText(durationString);

            // With no big image the cover is cleared, so a recycled view shows no earlier image.
            if (feed.bigImageUrls != null && feed.bigImageUrls.size() > 0) {
                // Only the first big image is used as the cover.
                loadImage(feed.bigImageUrls.get(0), cover);
            } else {
                cover.setTag(null);
                cover.setImageDrawable(null);
            }

            // The avatar is made visible as soon as its load starts; with no avatar url the view
            // is hidden and no load is made.
            if (!TextUtils.isEmpty(feed.sourceAvatar)) {
                loadImage(feed.sourceAvatar, avatar);
                avatar.setVisibility(View.VISIBLE);
            } else {
                this.avatar.setVisibility(View.GONE);
            }

            // A null list sends nothing; otherwise each URL is requested once per bind.
            if (feed.reportUrls != null) {
                for (String url : feed.reportUrls) {
                    prefetch(url);
                }
            }
        }
    }

    /**
     * Row with one picture beside the text, chosen by getViewType for feeds whose displayStyle is
     * 0.
     */
    public class LeftRightViewHolder extends MyEasyBaseViewHolder {
        public TextView title = $(R.id.tv_title);
        public TextView source = $(R.id.tv_source);
        public TextView more = $(R.id.tv_more);
        public TextView catalog = $(R.id.tv_catalog);
        public RelativeLayout moreLayout = $(R.id.rl_more);

        public ImageView image = $(R.id.iv_pic);
        public ImageView adLogo = $(R.id.iv_ad_logo);
        public ImageView topIcon = $(R.id.iv_top);
        public LinearLayout container = $(R.id.ll_item_container);

        @Override
        public void setData(Object data) {
            bindItem((Feed) data);
        }

        public LeftRightViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_left_right);
        }

        public void bindItem(Feed feed) {
            super.setData(feed);

            // An "sdkads" feed collapses the whole container and skips the rest of binding, so
            // none of its views are updated.
            if ("sdkads".equals(feed.type)) {
                this.container.setVisibility(View.GONE);
                return;
            }

            // Visibility is restored for every other type because this holder may have hidden the
            // container for an earlier item.
            this.container.setVisibility(View.VISIBLE);

            // The ad logo marks feeds of type "ads" and is hidden for every other type.
            if ("ads".equals(feed.type)) {
                adLogo.setVisibility(View.VISIBLE);
            } else {
                adLogo.setVisibility(View.GONE);
            }

            title.setText(feed.title);

            // With a feed time the line reads source, two spaces, then time, for example "Daily
            // 2h".
            if (TextUtils.isEmpty(feed.feedTime)) {
                this.source.setText(feed.source);
            } else {
                this.source.setText(feed.source + "  " +feed. feedTime);
            }

            // Pinned items (isTop 1) show the top icon: topType 1 uses the bundled icon, and
            // topType 2 loads topImage when it is non-empty.
            if (feed.isTop == 1) {
                topIcon.setVisibility(View.VISIBLE);
                if (feed.topType == 1) {
                    topIcon.setImageResource(R.mipmap.em_icon_top);
                } else if (feed.topType == 2) {
                    if (!TextUtils.isEmpty(feed.topImage)) {
                        loadImage(feed.topImage, topIcon);
                    }
                }
            } else {
                topIcon.setVisibility(View.GONE);
            }

            if (feed.reportUrls != null) {
                for (String url : feed.reportUrls) {
                    prefetch(url);
                }
            }

            // Only the first image is used in this layout; without one the image is cleared.
            if (feed.images != null && feed.images.size() > 0) {
                String imageUrl = feed.images.get(0);
                loadImage(imageUrl, this.image);
            } else {
                this.image.setTag(null);
                this.image.setImageDrawable(null);
            }
        }
    }

    /**
     * Row with picture tiles under the text, used for every displayStyle other than 0; the style
     * picks one, two or three tiles and their size.
     */
    public class UpDownViewHolder extends MyEasyBaseViewHolder {
        public TextView title = $(R.id.tv_title);
        public TextView source = $(R.id.tv_source);
        public TextView more = $(R.id.tv_more);
        public TextView catalog = $(R.id.tv_catalog);
        public RelativeLayout moreLayout = $(R.id.rl_more);

        public ImageView image1 = $(R.id.iv_pic1);
        public ImageView image2 = $(R.id.iv_pic2);
        public ImageView image3 = $(R.id.iv_pic3);
        public ImageView topIcon = $(R.id.iv_top);
        public LinearLayout container = $(R.id.ll_item_container);

        @Override
        public void setData(Object data) {
            bindItem((Feed) data);
        }

        public UpDownViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_up_down);
        }

        public void bindItem(Feed feed) {
            super.setData(feed);

            title.setText(feed.title);

            // Title and source are set before the "sdkads" check, so they are updated even when
            // the container is then hidden.
            if (TextUtils.isEmpty(feed.feedTime)) {
                this.source.setText(feed.source);
            } else {
                this.source.setText(feed.source + "  " +feed. feedTime);
            }

            if ("sdkads".equals(feed.type)) {
                this.container.setVisibility(View.GONE);
                return;
            }

            this.container.setVisibility(View.VISIBLE);

            if (feed.isTop == 1) {
                topIcon.setVisibility(View.VISIBLE);
                if (feed.topType == 1) {
                    topIcon.setImageResource(R.mipmap.em_icon_top);
                } else if (feed.topType == 2) {
                    if (!TextUtils.isEmpty(feed.topImage)) {
                        loadImage(feed.topImage, topIcon);
                    }
                }
            } else {
                topIcon.setVisibility(View.GONE);
            }

            if (feed.reportUrls != null) {
                for (String url : feed.reportUrls) {
                    prefetch(url);
                }
            }

            // Style 1 needs at least 3 images, style 2 at least 1 big image, and style 3 at least
            // 2 images. The tiles are hidden first, so when the list is too short, or the style is
            // another one, a recycled view shows none of its earlier tiles.
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            // Three equal tiles from the first three entries of images.
            if (feed.displayStyle == 1) {
                if (feed.images != null && feed.images.size() > 2) {
                    String imageUrl1 = feed.images.get(0);
                    String imageUrl2 = feed.images.get(1);
                    String imageUrl3 = feed.images.get(2);

                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.VISIBLE);

                    // Three tiles share the screen width less 24dp, each with a 219:164 shape; on
                    // a 1080px screen where 24dp is 72px, each is 1008 / 3 = 336 wide and 336 *
                    // 164 / 219 = 251 high.
                    int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(24.0F)) / 3;
                    int height = width * 164 / 219;

                    image1.getLayoutParams().width = width;
                    image1.getLayoutParams().height = height;

                    image2.getLayoutParams().width = width;
                    image2.getLayoutParams().height = height;

                    image3.getLayoutParams().width = width;
                    image3.getLayoutParams().height = height;

                    loadImage(imageUrl1, image1);
                    loadImage(imageUrl2, image2);
                    loadImage(imageUrl3, image3);
                }
            } else if (feed.displayStyle == 2) {
                // One wide tile from the first big image; image2 and image3 stay hidden from the
                // reset above.
                if (feed.bigImageUrls != null && feed.bigImageUrls.size() > 0) {
                    String imageUrl = feed.bigImageUrls.get(0);

                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.GONE);

                    // Width is the screen less 20dp with a 668:335 shape; 1080 - 60 = 1020 gives a
                    // height of 1020 * 335 / 668 = 511.
                    int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20.0F);
                    int height = width * 335 / 668;

                    image1.getLayoutParams().width = width;
                    image1.getLayoutParams().height = height;

                    loadImage(imageUrl, this.image1);
                }
            } else if (feed.displayStyle == 3) {
                // Two tiles from the first two entries of images.
                if (feed.images != null && feed.images.size() > 1) {
                    String imageUrl1 = feed.images.get(0);
                    String imageUrl2 = feed.images.get(1);

                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.GONE);

                    // Two tiles share the screen less 22dp at a 332:248 shape; 1080 - 66 = 1014
                    // gives 507 each and a height of 507 * 248 / 332 = 378.
                    int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(22.0F)) / 2;
                    int height = width * 248 / 332;

                    image1.getLayoutParams().width = width;
                    image1.getLayoutParams().height = height;

                    image2.getLayoutParams().width = width;
                    image2.getLayoutParams().height = height;

                    loadImage(imageUrl1, image1);
                    loadImage(imageUrl2, image2);
                }
            }
        }
    }

    /**
     * Blank row for view types without a holder of their own, such as 101; it overrides no
     * setData.
     */
    public class EmptyViewHolder extends MyEasyBaseViewHolder {
        public EmptyViewHolder(ViewGroup parent) {
            super(parent, R.layout.em_item_empty);
        }
    }
}
