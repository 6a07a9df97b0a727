/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry serves: just the members the timer
 * list calls. There is no ad network here, so no ad is ever loaded.
 */
package com.amazon.device.ads;

/**
 * Global settings of the ads library; kept, but nothing reads them without a network.
 */
public final class AdRegistration {
	static boolean logging, testing;
	static String appKey;

	private AdRegistration() {
	}

	public static void enableLogging(boolean enable) {
		logging = enable;
	}

	public static void enableTesting(boolean enable) {
		testing = enable;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}
}
