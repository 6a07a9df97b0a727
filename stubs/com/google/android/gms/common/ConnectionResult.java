/*
 * Stand-in for Google Play services' base library, which no registry serves: just the members the
 * timer list calls.
 */
package com.google.android.gms.common;

/**
 * Result codes of the Play services check.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
