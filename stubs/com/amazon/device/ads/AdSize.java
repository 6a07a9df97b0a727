/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry serves: just the members the timer
 * list calls. There is no ad network here, so no ad is ever loaded.
 */
package com.amazon.device.ads;

/**
 * Banner sizes in dp.
 */
public final class AdSize {
	public static final AdSize SIZE_320x50 = new AdSize(320, 50);
	public static final AdSize SIZE_600x90 = new AdSize(600, 90);
	public static final AdSize SIZE_728x90 = new AdSize(728, 90);

	final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
