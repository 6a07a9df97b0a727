/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry serves: just the members the timer
 * list calls. There is no ad network here, so no ad is ever loaded.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The Amazon banner view. With no ad network, each load reports a failed load to the listener,
 * later on the main thread, as the real library does when no ad can be had.
 */
public class AdLayout extends View implements Ad {
	private final AdSize size;
	private AdListener listener;

	public AdLayout(Context context, AdSize size) {
		super(context);
		this.size = size;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/** Holds no ad, so it takes no height: the width it is given and nothing more. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
	}

	public boolean loadAd(AdTargetingOptions options) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(AdLayout.this, new AdError("No ad network"));
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
