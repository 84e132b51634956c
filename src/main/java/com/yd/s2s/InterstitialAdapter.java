/*
 * Connects an interstitial slot to the interstitial view and shows the result in a dialog. load
 * registers under "s2s_2". initAdapter copies place id, request id and finished flag from the
 * InterstitialAdLoader. handle creates an InterstitialView, whose constructor starts the 600 by
 * 300 request at once. When the view arrives, it is detached from any parent, success is recorded,
 * the listener's onAdDisplay runs, and a CloseableDialog shows the view over the activity.
 */
package com.yd.s2s;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.server.widget.InterstitialView;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.AdViewAdapter;
import com.yd.base.adview.AbstractAdLoader;
import com.yd.base.adview.InterstitialAdLoader;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.common.dialog.CloseableDialog;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.store.LogUtil;

import java.util.List;

public class InterstitialAdapter extends AdViewAdapter {
	private AdViewInterstitialListener listener;
	private Activity activity;
	public static void load(AdViewAdRegistry adViewRegistry) {
		try {
			if (Class.forName("com.server.widget.InterstitialView") != null) {
				adViewRegistry.registerClass("s2s_"+getAdType(),
						InterstitialAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initAdapter(Context context, AbstractAdLoader adLoader,
							Ration ration) {
		super.initAdapter(context, adLoader, ration);
		// Requires an Activity context; any other Context throws ClassCastException here.
		this.activity = (Activity)context;
		this.ration = ration;
		this.key = ((InterstitialAdLoader) this.adViewManagerReference.get()).placeId;
		this.uuid = ((InterstitialAdLoader) this.adViewManagerReference.get()).requestUuid;
		this.isResultReturn = ((InterstitialAdLoader) this.adViewManagerReference.get()).finished;

		this.listener = ((AdViewInterstitialListener) adLoader
				.getListener(this.key,"_interstitial"));
	}
	@Override
	public void destroy() {
		super.destroy();
	}
	@Override
	public void handle() {

		if (listener == null) {
			LogUtil.info("回调监听未初始化");
			return;
		}
		if (activity == null) {
			listener.onAdFailed(new YdError("未能获取到上下文"));
			return;
		}
		// The instance is not kept, because its constructor has already started the request; only
		// the callbacks below matter afterwards.
		new InterstitialView(activity, key, uuid, new OnYqAdListener() {

			@Override
			public void onAdClick(String url) {
				if (listener == null)
					return;
				 listener.onAdClick();
			}

			@Override
			public void onAdFailed(YdError error) {
				// The flag is set before the listener check, so it records the failure even when
				// no listener is attached.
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
				// A response that arrives after a timeout is dropped, as in the banner and icon
				// adapters.
				if (isTimeout)
					return;
				if(view == null)
					return;
				if (listener == null)
					return;
				// A View can have only one parent, and adding one that still has a parent throws
				// IllegalStateException, so the view is detached before the dialog takes it.
				if(view.getParent() != null)
					((ViewGroup) view.getParent()).removeView(view);

				onSuccess();
				listener.onAdDisplay();
				new CloseableDialog(activity,view).show();
			}

		});

	}
	private static int getAdType() {
		return 2;
	}
}
