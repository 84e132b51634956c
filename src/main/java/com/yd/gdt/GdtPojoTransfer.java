/*
 * Turns one GDT native ad, unified or legacy, into a YdNativePojo whose overridden methods bind
 * views, render, and report clicks and exposures back to GdtNativeAdapter. The adapter makes a new
 * instance for each ad, so the container, click views, adapter and pojo fields hold the state of
 * that one ad. For unified data the caller must call bindViewGroup and bindClickViews before
 * render, because bindAd reads container and clickViews. Legacy ads need no render and report
 * exposure as soon as the view group is bound. The text fields and the button label are copied
 * when the pojo is built.
 */
package com.yd.gdt;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.yd.common.pojo.YdNativePojo;

import java.util.List;

public class GdtPojoTransfer {

    /**
     * Set by bindViewGroup; render dereferences it, so rendering before binding fails with a
     * NullPointerException.
     */
    private NativeAdContainer container;
    private List<View> clickViews;
    private GdtNativeAdapter adapter;
    /**
     * Kept as a field so that the exposure listener in bindAd can mark the same pojo as reported.
     */
    YdNativePojo pojo;

    YdNativePojo toPojo(final int position, final NativeUnifiedADData data,GdtNativeAdapter nativeAdapter){
        adapter=nativeAdapter;
        pojo = new YdNativePojo() {
            @Override
            public void bindViewGroup(ViewGroup group) {
                // Wrap the given view in a NativeAdContainer at the same place in its parent
                ViewGroup groupParent= (ViewGroup) group.getParent();
                // group must already sit in a ViewGroup parent; otherwise getParent returns null
                // and the steps below fail.
                ViewGroup.LayoutParams params=group.getLayoutParams();
                int index=groupParent.indexOfChild(group);
                // Android allows a view only one parent, so group is detached before it goes into
                // the container.
                groupParent.removeView(group);
                container = new NativeAdContainer(group.getContext());
                container.addView(group);
                // The container takes group's layout params, so it fills the same slot in the
                // parent.
                container.setLayoutParams(params);
                // The container takes group's index, so it stands where group stood.
                groupParent.addView(container, index);
            }

            @Override
            public void bindClickViews(List<View> views) {
                // Stores the list for bindAd; the views are handed to the SDK at render time, not
                // here.
                clickViews=views;
            }

            @Override
            public void render() {
                bindAd(data,position,uuid);
            }

            @Override
            public void clickAD(View view) {
                // Only reports the click to the adapter; the SDK itself is not told, unlike in the
                // legacy clickAD.
                if (nativeAdapter != null) {
                    nativeAdapter.reportClick(position, uuid);
                }
            }

            @Override
            public void reportDisplay() {

            }
        };
        pojo.title = data.getTitle();
        pojo.desc = data.getDesc();
        pojo.iconUrl = data.getIconUrl();
        pojo.imgUrl = data.getImgUrl();
        pojo.imgList = data.getImgList();
        pojo.btnText = buttonText(data);
        return pojo;
    }

    private void bindAd(NativeUnifiedADData data,int position,String uuid){
        // The SDK binds to the container rather than the caller's own view, which is why
        // bindViewGroup wraps the view first.
        data.bindAdToView(container.getContext(), container, null, clickViews);
        data.setNativeAdEventListener(new NativeADEventListener() {

            @Override
            public void onADExposed() {
                Log.d("GdtPojoTransfer", "onADExposed: ");
                // The isReportExposure flag makes repeated exposure callbacks report only once per
                // pojo.
                if (pojo != null && !pojo.isReportExposure) {
                    pojo.isReportExposure = true;
                    if (adapter != null) {
                        adapter.reportExposure(uuid);
                    }
                }
            }

            @Override
            public void onADClicked() {
                Log.d("GdtPojoTransfer", "onADClicked: " + " clickUrl: " + NativeUnifiedADData.ext.get("clickUrl"));
                if (adapter != null) {
                    // Clicks detected by the SDK go through the adapter's reportClick, the same
                    // path as clickAD.
                    adapter.reportClick(position, uuid);
                }
            }


            @Override
            public void onADError(AdError adError) {
                Log.d("GdtPojoTransfer", "onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                Log.d("GdtPojoTransfer", "onADStatusChanged: ");
            }
        });
    }

    private String buttonText(NativeUnifiedADData data) {
        if (data == null) {
            return "……";
        }
        // Non-app ads get one fixed label; app ads get a label chosen by the SDK's app status.
        if (!data.isAppAd()) {
            return "查看详情";
        } else {
            int status = data.getAppStatus();
            switch (status) {
                case 0:
                    return "下载";
                case 1:
                    return "启动";
                case 2:
                    return "更新";
                case 4:
                    // Status 4 shows the raw progress, so progress 37 gives "37%"; any status not
                    // listed falls to the default label.
                    return data.getProgress() + "%";
                case 8:
                    return "安装";
                case 16:
                    return "下载失败,点击重试";
                default:
                    return "浏览";
            }

        }
    }

    YdNativePojo toPojo(final int position, final NativeADDataRef ref,final GdtNativeAdapter nativeAdapter){
        YdNativePojo pojo = new YdNativePojo() {
            @Override
            public void bindViewGroup(ViewGroup group) {
                // ref.onExposured runs on every bind, but the isReportExposure flag lets only the
                // first bind report exposure.
                ref.onExposured(group);
                if (!isReportExposure){
                    isReportExposure=true;
                    nativeAdapter.reportExposure(uuid);
                }
            }

            @Override
            public void bindClickViews(List<View> views) {
                for (View view:views){
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each listener tells the SDK about the click first, then reports it
                            // with this pojo's position.
                            ref.onClicked(v);
                            if (nativeAdapter != null) {
                                nativeAdapter.reportClick(position, uuid);
                            }
                        }
                    });
                }
            }

            @Override
            public void render() {
            }

            @Override
            public void clickAD(View view) {
                ref.onClicked(view);
                if (nativeAdapter != null) {
                    nativeAdapter.reportClick(position, uuid);
                }
            }

            @Override
            public void reportDisplay() {

            }
        };
        pojo.title = ref.getTitle();
        pojo.desc = ref.getDesc();
        pojo.iconUrl = ref.getIconUrl();
        pojo.imgUrl = ref.getImgUrl();
        pojo.imgList = ref.getImgList();
        pojo.btnText = buttonText(ref);
        return pojo;
    }

    private static String buttonText(NativeADDataRef ref) {
        if (ref == null) {
            return "……";
        }
        if (!ref.isAPP()) {
            return "查看详情";
        } else {
            int status = ref.getAPPStatus();
            switch (status) {
                case 0:
                    return "点击下载";
                case 1:
                    return "点击启动";
                case 2:
                    return "点击更新";
                case 4:
                    // With progress 0 the label has no number; with progress 37 it ends in "37%".
                    return ref.getProgress() > 0 ? "下载中" + ref.getProgress() + "%" : "下载中";
                case 8:
                    return "下载完成";
                case 16:
                    return "下载失败,点击重试";
                default:
                    return "查看详情";
            }

        }
    }
}
