/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry serves: just the members the timer
 * list calls. There is no ad network here, so no ad is ever loaded.
 */
package com.amazon.device.ads;

/**
 * Callbacks of an AdLayout.
 */
public interface AdListener {
	void onAdLoaded(Ad ad, AdProperties properties);

	void onAdFailedToLoad(Ad ad, AdError error);

	void onAdExpanded(Ad ad);

	void onAdCollapsed(Ad ad);

	void onAdDismissed(Ad ad);
}
