/*
 * Stand-in for Google Play services' base library, which no registry serves: just the members the
 * timer list calls. This phone has no Play services, and the check says so.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}

	/**
	 * A dialog that tells of the error; the caller decides whether to show it.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services are missing (error " + errorCode + ").").create();
	}
}
