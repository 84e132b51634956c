/*
 * Wraps one TTFeedAd in a YdNativePojo: ttToYd copies the title, description, source, icon, first
 * image and a button label into the pojo, then returns it with callbacks that route back into this
 * instance. The pojo's bind methods store views in shared fields that registerInteraction hands to
 * the feed ad, so they must run before render or clickAD. Exposure reaches the adapter at most
 * once per pojo, whether it comes from reportDisplay or from the SDK's onAdShow, through the
 * isReportExposure flag.
 */
package com.yd.tt.config;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.yd.common.pojo.YdNativePojo;
import com.yd.tt.TtNativeAdapter;

import java.util.List;

public class TtPojoTransfer {

    // 内部变量
    TTFeedAd ttFeedAd;

    /**
     * Filled by the pojo's bind methods and null until they run.
     */
    private ViewGroup viewGroup;
    private List<View> clickViewList;

    TtNativeAdapter adapter;

    YdNativePojo ydNativePojo;

    /**
     * Overwrites the instance fields, so each transfer serves one ad at a time; index and uuid are
     * captured so later clicks and shows name this ad.
     */
    public YdNativePojo ttToYd(final int index, final TTFeedAd ttFeedAd, final TtNativeAdapter adapter) {
        this.ttFeedAd = ttFeedAd;
        this.adapter = adapter;

        ydNativePojo = new YdNativePojo() {
            @Override
            public void bindViewGroup(ViewGroup viewGroup) {
                TtPojoTransfer.this.viewGroup = viewGroup;
            }

            @Override
            public void bindClickViews(List<View> list) {
                TtPojoTransfer.this.clickViewList = list;
            }

            @Override
            public void render() {
                // Render and clickAD both register the same views, so either call attaches the
                // SDK's click and show listeners.
                registerInteraction(index, uuid);

            }

            @Override
            public void reportDisplay() {
                if (!isReportExposure) {
                    isReportExposure = true;
                    adapter.reportShow(uuid);
                }
            }

            @Override
            public void clickAD(View view) {
                registerInteraction(index, uuid);
            }
        };

        ydNativePojo.title = ttFeedAd.getTitle();
        ydNativePojo.desc = ttFeedAd.getDescription();
        ydNativePojo.source = ttFeedAd.getSource();
        if (ttFeedAd.getIcon() != null) {
            ydNativePojo.iconUrl = ttFeedAd.getIcon().getImageUrl();
        }
        // Only the first image is used; a null or empty list leaves imgUrl unset.
        if (ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() > 0) {
            ydNativePojo.imgUrl = ttFeedAd.getImageList().get(0).getImageUrl();
        }
        ydNativePojo.btnText = getADButtonText(ttFeedAd.getInteractionType());
        return ydNativePojo;
    }

    private void registerInteraction(final int index, final String uuid) {
        // The same list is passed as both click views and creative views, and both click callbacks
        // forward to handleClick.
        ttFeedAd.registerViewForInteraction(viewGroup,
                clickViewList,
                clickViewList,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        if (ad != null) {
                            if (adapter != null) {
                                adapter.handleClick(index, uuid);
                            }
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (ad != null) {
                            if (adapter != null) {
                                adapter.handleClick(index, uuid);

                            }
                        }
                    }


                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        if (ad != null) {
                            if (ydNativePojo != null) {
                                // This check shares the flag with reportDisplay, so an SDK show
                                // after a manual report sends nothing more.
                                if (ydNativePojo.isReportExposure == false) {
                                    ydNativePojo.isReportExposure = true;
                                    if (adapter != null) {
                                        adapter.reportShow(uuid);
                                    }
                                }
                            }
                        }
                    }


                });
    }

    private static String getADButtonText(int interactionType) {
        switch (interactionType) {
            case 2:
            case 3:
                return "查看详情";
            // Types 2 and 3 and any unmatched type share one label; only the download constant and
            // 5 get their own text.
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                return "点击下载";
            case 5:
                return "立即拨打";
            default:
                return "查看详情";
        }
    }
}
