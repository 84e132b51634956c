/*
 * Connects a loader-driven banner slot to the banner view. load registers the class under the key
 * "s2s_1". initAdapter copies place id, request id, size and finished flag from the BannerAdLoader
 * and fetches the banner listener. handle then builds a BannerView and starts the request.
 * Callbacks from the view update the isResultReturn and isTimeout state inherited from
 * AdViewAdapter and are passed on to the banner listener.
 */
package com.yd.s2s;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.server.widget.BannerView;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.AdViewAdapter;
import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.BannerAdLoader;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerAdapter extends AdViewAdapter{
	protected AdViewBannerListener bannerListener;
	
	protected int width;
		
	protected int height;
	private BannerView bannerView = null;

	public static void load(AdViewAdRegistry registry) {
		try {

			// Registration happens only if the lookup succeeds; a missing class lands in the empty
			// catch and leaves the adapter unregistered without any log.
			if (Class.forName("com.server.widget.BannerView") != null) {
				registry.registerClass("s2s_"+getAdType(), BannerAdapter.class);
			}
		} catch (ClassNotFoundException e) {

		}
	}
	@Override
	protected void initAdapter(Context context, AbstractAdLoader adLoader,Ration ration) {
		super.initAdapter(context, adLoader, ration);
		// The cast requires an Activity context and throws ClassCastException for any other
		// Context.
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.ration = ration;
		this.key = ((BannerAdLoader) this.adViewManagerReference.get()).placeId;
		this.uuid = ((BannerAdLoader) this.adViewManagerReference.get()).requestUuid;
		this.width = ((BannerAdLoader) this.adViewManagerReference.get()).width;
		this.height = ((BannerAdLoader) this.adViewManagerReference.get()).height;
		this.isResultReturn = ((BannerAdLoader) this.adViewManagerReference.get()).finished;
		this.bannerListener = ((AdViewBannerListener) adLoader.getListener(this.key,"_banner"));
	}
	protected void notifyAdFailed(YdError error) {
		if (bannerListener == null)
			return;
		bannerListener.onAdFailed(error);
	}
	@Override
	public void destroy() {
		super.destroy();
		if (bannerView != null)
			this.bannerView = null;
	}
	@Override
	public void handle() {
		if (bannerListener == null) {
			LogUtil.info("回调监听未初始化");
			return;
		}
		if (activityRef == null) {
			bannerListener.onAdFailed(new YdError("未能获取到上下文"));
			return;
		}
		bannerView = new BannerView(activityRef.get(),key,uuid, new OnYqAdListener() {
					@Override
					public void onAdViewReceived(View view) {
						// A view that arrives after isTimeout is set, a null view, or a missing
						// listener are all dropped without calling onSuccess.
						if (isTimeout == true)
							return;
						if(view == null)
							return;
					    if(bannerListener == null)
				            return;

						onSuccess();
						bannerListener.onReceived(view);
					}
					@Override
					public void onAdFailed(YdError error) {
						// The result is marked as returned before notifying, so the flag is set
						// even when no listener is attached.
						isResultReturn = true;
						notifyAdFailed(error);
					}

					@Override
					public void onAdClick(String url) {
						if(bannerListener == null)
				            return;
						bannerListener.onAdClick();
					}
			@Override
			public void onNativeAdReceived(List<AdInfoPoJo> list) {
				
			}
		});
		// A zero means the loader gave no size; for example, width 0 and height 90 request 640 by
		// 90.
		if(width==0)
			width=640;
		if(height==0)
			height=100;
		bannerView.loadAd(width,height);
	}

	private static int getAdType() {
		return 1;
	}
}
