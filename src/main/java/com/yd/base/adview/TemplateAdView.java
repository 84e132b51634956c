/*
 * Fetches a batch of template ad views for a place through one shared instance and hands them to
 * the caller's listener as a single list. loadTemplates arms a timeout and asks for a config sized
 * by width, height and count. If views are still missing after that, it tries a ration chosen from
 * the advertiser list, walking through backup rations when one fails, and otherwise calls
 * requestTemplateS2s. A collector listener gathers the s2s results into the same views list. The
 * finished flag, set on any outcome or on timeout, makes a config arriving later be ignored.
 */
package com.yd.base.adview;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.yd.base.api.AdConfigLoader;
import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.common.listener.ApiListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.PrefsUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TemplateAdView extends AbstractAdLoader {

    /**
     * Gathers views from every source within one load; recreated by each loadTemplates and cleared
     * by destroy. The caller receives this same list object.
     */
    private List<View> views;
    public int width;
    public int height;

    /**
     * Made on the first getInstance call and shared by all callers afterwards, so a new
     * loadTemplates replaces the state of the previous one.
     */
    private static TemplateAdView instance;

    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * The number asked for; below 1 it is taken from the config, and it is later lowered to the
     * count still missing before each top-up request.
     */
    public  int adCount;
    private int remaining;

    private TemplateAdView() {}

    public static TemplateAdView getInstance() {
        if(instance == null){
            instance = new TemplateAdView();
        }
        return instance;
    }

    /**
     * 拉取模板广告
     * @param contextRef 上下文
     * @param placeId 广告位Id
     * @param count 要拉取广告数量
     * @param width 模板广告宽度
     * @param height 模板广告高度
     * @param listener 回调
     */
    public void loadTemplates(final WeakReference<Context> contextRef, final String placeId, final int count, int width, int height, final AdViewTemplateListener listener){
        this.contextRef = contextRef;
        this.placeId = placeId;
        this.adCount = count;
        this.width = width;
        this.height = height;

        views = new ArrayList<>();
        // Any timeout from an earlier call is removed before a new one is armed, and this load
        // starts unfinished.
        cancelTimeout();
        finished = false;
        // new Handler() binds to the calling thread's Looper, so loadTemplates must be called on a
        // thread that has one.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(!finished){
                    // Finishes the load, so a config arriving later is dropped.
                    finished = true;
                    if(listener != null){
                        listener.onAdFailed(new YdError(7423,"拉取模板广告时间超时"));
                    }
                    if(currentAdapter != null){
                        currentAdapter.requestTimeout();
                    }
                }else{
                    cancelTimeout();
                }
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable,timeoutMillis);

        /**
         * 为了保留已经拉取的模板广告，使用包装的监听器视图
         */
        final AdViewTemplateListener collector = new AdViewTemplateListener() {
            @Override
            public void onAdFailed(YdError yqadErr) {
                finished = true;
                if(listener == null){
                    return;
                }
                if(views != null && views.size() > 0){
                    listener.onReceived(views);
                }else{
                    listener.onAdFailed(yqadErr);
                }
            }

            @Override
            public void onReceived(List<View> views) {
                finished = true;
                if(views != null){
                    if(views.size() > 0){
                        if(listener == null){
                            return;
                        }
                        TemplateAdView.this.views.addAll(views);
                        listener.onReceived(TemplateAdView.this.views);
                    }
                }
            }

            @Override
            public void onAdClick(int position) {
                if(listener == null){
                    return;
                }
                listener.onAdClick(position);
            }
        };

        // Only zero width or height is replaced by the defaults 690 and 388; negative values are
        // passed through as they are.
        if(this.width == 0){
            this.width = 690;
        }

        if(this.height == 0){
            this.height = 388;
        }

        AdConfigLoader.getInstance().requestConfig(this.placeId, this.width, this.height, this.adCount, extraParam, new ApiListener() {
            @Override
            public void onSuccess(AdRation ar) {

                if(ar!=null && !finished){
                    requestUuid = ar.uuid;
                    // With count 0 and a config adCount of 4, four views are wanted.
                    if(adCount < 1){
                        adCount = ar.adCount;
                    }
                    remaining = adCount;
                    if(ar.adInfos!=null&&ar.adInfos.size()>0){
                        for(AdInfoPoJo adInfoPojo : ar.adInfos){

                        }

                    }
                    // views is still empty here, so remaining equals adCount, and the else branch
                    // runs only when adCount is 0 or less, delivering an empty list.
                    remaining = remaining - views.size();
                    if(remaining > 0){
                        adCount = remaining;
                        if(ar.advertiser!=null&&ar.advertiser.size()>0) {
                            Ration ration = selectRation(ar.advertiser);
                            loadRation(ration);
                        }else{
                            requestTemplateS2s(collector);
                        }
                    }else{
                        finished = true;
                        if(listener == null){
                            return;
                        }
                        listener.onReceived(views);
                    }

                }
            }


            private void loadRation(Ration ration) {
                // That literal name alone gets its first ad place's appId saved under "tt_app_id"
                // before loading.
                if("头条".equals(ration.name)) {
                    if (ration.adplaces != null && ration.adplaces.size() > 0) {
                        AdPlace adplace = ration.adplaces.get(0);
                        if (adplace != null) {
                            PrefsUtil.getInstance().put("tt_app_id", adplace.appId);
                        }
                    }
                }
                loadTemplateAd(ration, new AdViewTemplateListener() {
                    @Override
                    public void onAdFailed(YdError ydError) {
                        // Each failed ration is followed by the next backup, recursively, until
                        // pollBackupRation returns null; then s2s is asked for the remaining
                        // count.
                        Ration r = pollBackupRation();
                        if(r != null){
                            loadRation(r);
                        }else{
                            adCount = remaining;
                            requestTemplateS2s(collector);
                        }
                    }

                    @Override
                    public void onReceived(List<View> views) {
                        finished = true;
                        if (views != null) {
                            if (views.size() > 0) {
                                TemplateAdView.this.views.addAll(views);
                            }
                        }
                        // 如果广告主没有返回完整的广告数量，尝试补齐剩余广告或者推广联盟广告
                        remaining = remaining - TemplateAdView.this.views.size();
                        if(remaining > 0){
                            adCount = remaining;
                            requestTemplateS2s(collector);
                        }else{
                            if(listener == null){
                                return;
                            }
                            listener.onReceived(TemplateAdView.this.views);
                        }
                    }

                    @Override
                    public void onAdClick(int index) {
                        if(listener == null){
                            return;
                        }
                        listener.onAdClick(index);
                    }
                });
            }

            @Override
            public void onFailed(String s) {
                // Config failure ends the load and passes the message on in a YdError.
                finished = true;
                if(listener == null){
                    return;
                }
                listener.onAdFailed(new YdError(s));
            }
        });
    }


    @Override
    public void destroy() {
        // Cancels the timeout and empties the list; the shared instance itself stays and can be
        // loaded again.
        super.destroy();
        cancelTimeout();
        if(views != null){
            views.clear();
        }
    }



    /**
     * A second call does nothing, since both fields are nulled on the first.
     */
    private void cancelTimeout(){

        if(timeoutRunnable != null){
            if(timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                timeoutHandler = null;
            }
            timeoutRunnable = null;
        }
    }


}
