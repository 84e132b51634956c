/*
 * Connects an icon slot to the icon view. load registers under "s2s_8". initAdapter copies place
 * id, request id, size and finished flag from the IconAdLoader and gets the icon listener. handle
 * creates an IconView and loads it with those sizes. Unlike the banner adapter, it does not
 * default a zero width or height, and it reports nothing when it cannot start.
 */
package com.yd.s2s;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.server.widget.IconView;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.AdViewAdapter;
import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.IconAdLoader;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;

import java.util.List;

public class IconAdapter extends AdViewAdapter {
	private AdViewIconListener listener;
	private int width;
	private int height;
	private Activity activity;
	private IconView iconView = null;

	public static void load(AdViewAdRegistry adViewRegistry) {

		try {
			// A missing class is caught and its stack trace printed, leaving the adapter
			// unregistered.
			if (Class.forName("com.server.widget.IconView") != null) {

				adViewRegistry.registerClass("s2s_"+getAdType(),
						IconAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initAdapter(Context context,AbstractAdLoader adLoader,Ration ration) {
		super.initAdapter(context, adLoader, ration);
		this.activity = (Activity)context;
		this.ration = ration;
		this.key = ((IconAdLoader) this.adViewManagerReference.get()).placeId;
		this.uuid = ((IconAdLoader) this.adViewManagerReference.get()).requestUuid;
		this.width = ((IconAdLoader) this.adViewManagerReference.get()).width;
		this.height = ((IconAdLoader) this.adViewManagerReference.get()).height;
		this.isResultReturn = ((IconAdLoader) this.adViewManagerReference.get()).finished;
		this.listener = ((AdViewIconListener) adLoader.getListener(this.key,"_icon"));
	}
	@Override
	public void destroy() {
		super.destroy();
	}
	@Override
	public void handle() {
		AbstractAdLoader adViewManager = this.adViewManagerReference.get();
		// A cleared loader reference ends the call silently; a null activity likewise skips the
		// request without any failure callback.
		if (adViewManager == null) {
			return;
		}
		if (activity != null) {
			iconView = new IconView(activity, key,uuid, new OnYqAdListener() {

				@Override
				public void onAdClick(String url) {
					if (listener == null)
						return;
					 listener.onAdClick();
				}

				@Override
				public void onAdFailed(YdError error) {
					isResultReturn = true;
					if (listener == null)
						return;
					listener.onAdFailed(error);
				}

				@Override
				public void onNativeAdReceived(List<AdInfoPoJo> list) {
					
				}

				@Override
				public void onAdViewReceived(View view) {
					if (isTimeout == true)
						return;
					// onSuccess runs before the listener check, so it fires even when no listener
					// is attached. There is no null-view check here, so a null view reaches
					// onAdDisplay.
					onSuccess();
					if (listener == null)
						return;
					listener.onAdDisplay(view);
				}
			});
			iconView.loadAd(width,height);
		}
	}

	private static int getAdType() {
		return 8;
	}
}
