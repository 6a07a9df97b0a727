/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry serves: just the members the timer
 * list calls. There is no ad network here, so no ad is ever loaded.
 */
package com.amazon.device.ads;

/**
 * Why a load failed; handed to AdListener.onAdFailedToLoad.
 */
public final class AdError {
	private final String message;

	AdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
