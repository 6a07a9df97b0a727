/*
 * Stand-in for Google Play services' ads library, which no registry serves: just the members the
 * timer list calls. There are no Play services here, so no ad is ever requested.
 */
package com.google.android.gms.ads;

/**
 * One ad request, made by its Builder.
 */
public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
