/*
 * Sends a license query from this app to the hub, carrying the requesting package name; incoming
 * intents with this action are matched but ignored.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverAutoAppsActionCheckLicense extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense> {

	public BroadcastReceiverAutoAppsActionCheckLicense(Context context) {
		super(context);
	}

	@Override
	public String getAction() {
		return BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE;
	}

	@Override
	public void fillRequestIntent(Intent intent,	BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense arguments) {
		intent.putExtra(BroadcastReceiverAutoApps.EXTRA_PACKAGE_NAME, arguments.packageName);
	}

	/**
	 * Left empty because this action only sends; the answer arrives as the separate response
	 * action.
	 */
	@Override
	protected void executeSpecific(Intent intent) {
	}

	@Override
	protected Direction getDirection() {
		return Direction.AppToAutoApps;
	}

}
