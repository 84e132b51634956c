/*
 * Draws one native ad as a banner page. createView inflates the page layout and keeps its child
 * views in fields. onBind fills those views with the ad's title, description and image, then hands
 * the page container to the ad object for click tracking and rendering. onBind depends on
 * createView having run, since it writes to the views held from the most recent createView call.
 */
package com.yd.empty.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ms.banner.BannerNew;
import com.ms.banner.holder.BannerViewHolder;
import com.yd.common.pojo.YdNativePojo;
import com.yd.empty.R;

import java.util.ArrayList;
import java.util.List;

public class YdSlideBannerViewHolder implements BannerViewHolder<YdNativePojo> {

    /**
     * The whole banner, which is given to each ad as its view group, not the single page.
     */
    private BannerNew bannerNew;
    /**
     * Page height in pixels computed by YdSlideBanner; in pages that show text it also sets the
     * image width.
     */
    private int height;
    private boolean onlyImage;
    private YdSlideBannerListener listener;
    private YdImageLoader ydImageLoader;

    public YdSlideBannerViewHolder(BannerNew bannerNew, int height, boolean onlyImage, YdImageLoader ydImageLoader, YdSlideBannerListener listener) {
        this.bannerNew = bannerNew;
        this.height = height;
        this.onlyImage = onlyImage;
        this.listener = listener;
        this.ydImageLoader = ydImageLoader;
    }

    private ImageView image2;
    private TextView tvTitle;
    private TextView tvDesc;
    private RelativeLayout rlImage;
    private LinearLayout llText;
    private LinearLayout llContainer;

    @Override
    public View createView(Context context) {
        // 返回itemView
        View view = LayoutInflater.from(context).inflate(R.layout.item_slide_banner, null);
        image2 = view.findViewById(R.id.image2);
        tvTitle = view.findViewById(R.id.tv_title);
        tvDesc = view.findViewById(R.id.tv_desc);
        rlImage = view.findViewById(R.id.rl_image);
        llText = view.findViewById(R.id.ll_text);
        llContainer = view.findViewById(R.id.ll_container);
        return view;
    }

    @Override
    public void onBind(Context context, final int position, final YdNativePojo data) {
        // 绑定数据
        tvTitle.setText(data.title);
        tvDesc.setText(data.desc);

        // When onlyImage is set, the text row is hidden whatever the content. Otherwise the row
        // needs both a title and a description, and if either is missing it is hidden.
        if (onlyImage) {
            llText.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(data.title) || TextUtils.isEmpty(data.desc)) {
                llText.setVisibility(View.GONE);
            } else {
                llText.setVisibility(View.VISIBLE);
                // Fixes the image area to a 1280:720 shape at the page height; for example, height
                // 360 gives width 360*1280/720 = 640. Pages without text keep the layout's own
                // image size.
                ViewGroup.LayoutParams rlImageLayoutParams = rlImage.getLayoutParams();
                rlImageLayoutParams.height = this.height;
                rlImageLayoutParams.width = rlImageLayoutParams.height * 1280 / 720;
            }
        }
        ydImageLoader.load(image2, data.imgUrl);

        // render runs after both the view group and the click views are bound, so it sees them.
        data.bindViewGroup(bannerNew);
        List<View> views = new ArrayList<>();
        views.add(llContainer);
        data.bindClickViews(views);
        data.render();

        // Only ads whose appPage contains this marker get an extra click listener, which reports
        // the page position and appPage to the caller's listener; other ads get no listener here.
        if (!TextUtils.isEmpty(data.appPage) && data.appPage.contains("lanigirOaideMsi")) {

            llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onViewClicked(position, data.appPage);
                }
            });
        }
    }
}
