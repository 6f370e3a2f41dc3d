/*
 * Shared base for this app's Tasker configuration screens, built on the single in-app full-version
 * preference activity. It fixes the billing choices (no trial, purchase through AutoApps, a
 * separate unlock package) and sends exceptions and the lite check to UtilAutoBluetooth.
 * Subclasses add only a layout and their own intent type.
 */
package com.fenvolia.autobluetooth.activity;

import android.os.Bundle;

import com.fenvolia.autobluetooth.util.UtilAutoBluetooth;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.billing.Util;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

public abstract class ActivityConfigAutoBluetoothBase<TIntent extends IntentTaskerPlugin> extends PreferenceActivitySingleInAppFullVersion<TIntent>{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected boolean shouldCloseAfterAds() {
		return false;
	}
	@Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}

	@Override
	protected boolean shouldPurchaseThroughAutoApps() {
		return true;
	}

	@Override
	protected boolean isResultValid(TIntent intent) {
		return true;
	}


	@Override
	protected void notifyException(Throwable throwable) {
		UtilAutoBluetooth.notifyException(context,throwable);
		
	}
	@Override
	protected boolean isLite() {
		return UtilAutoBluetooth.isLite(this);
	}

	@Override
	public void isLiteWithCheck(Action<Boolean> isLiteAction) {
		if (!isLite())
			isLiteAction.run(false);
		else {
			Util.isLite(this, getPublicKey(), isLiteAction);
		}
	}

	@Override
	protected boolean offerTrial() {
		return false;
	}

	@Override
	protected String getVarNamePrefix() {
		return "ab";
	}

	@Override
	protected String getSeparateFullVersionPackageName() {
		return "com.fenvolia.autobluetooth.unlock";
	}
}
