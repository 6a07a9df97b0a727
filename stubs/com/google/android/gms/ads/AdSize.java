/*
 * Stand-in for Google Play services' ads library, which no registry serves: just the members the
 * timer list calls. There are no Play services here, so no ad is ever requested.
 */
package com.google.android.gms.ads;

/**
 * Banner sizes; SMART_BANNER spans the screen's width.
 */
public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
