/*
 * Carries the hub's license answer back to an app. The sender addresses the app's receiver and
 * adds a boolean; the receiving app stores it as a screen preference, which isLicensed reads
 * later, defaulting to false when nothing was stored.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Preferences;

public class BroadcastReceiverAutoAppsActionCheckLicenseResponse extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicenseResponse> {
	/**
	 * Serves both as the intent extra key and as the preference key.
	 */
	public static final String EXTRA_IS_LICENSED = "com.fenvolia.autoapps.EXTRA_IS_LICENSED";

	public BroadcastReceiverAutoAppsActionCheckLicenseResponse(Context context) {
		super(context);
	}

	@Override
	public String getAction() {
		return BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE;
	}

	@Override
	protected void executeSpecific(Intent intent) {
		// A missing extra counts as not licensed and overwrites any earlier stored value.
		boolean isLicensed = intent.getBooleanExtra(EXTRA_IS_LICENSED, false);
		setLicensed(context, isLicensed);
	}

	@Override
	public void fillRequestIntent(Intent intent,
			BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicenseResponse args) {
		// Targets a receiver with this receiver's class name inside the requesting package, so the
		// reply reaches only apps that declare their receiver under that name.
		intent.setComponent(new ComponentName(args.packageName, BroadcastReceiverAutoApps.class.getName()));
		intent.putExtra(EXTRA_IS_LICENSED, args.isLicensed);
	}

	public static boolean isLicensed(Context context) {
		return Preferences.getScreenPreferenceBoolean(context, EXTRA_IS_LICENSED, false);
	}
	
	public static void setLicensed(Context context, boolean value) {
		Preferences.setScreenPreference(context, EXTRA_IS_LICENSED, value);
	}

	@Override
	protected Direction getDirection() {
		return Direction.AutoAppsToApp;
	}
	

}
