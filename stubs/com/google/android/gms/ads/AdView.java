/*
 * Stand-in for Google Play services' ads library, which no registry serves: just the members the
 * timer list calls. There are no Play services here, so no ad is ever requested.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * The AdMob banner view. It stays empty: loading needs Play services, which this phone lacks.
 */
public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/** Holds no ad, so it takes no height: the width it is given and nothing more. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
