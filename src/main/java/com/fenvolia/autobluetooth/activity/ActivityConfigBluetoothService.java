/*
 * Tasker configuration screen for the Bluetooth background service. It names the service and its
 * temporary icon file, builds IntentBluetoothService objects either empty or from a given intent,
 * and sends status logs and exceptions to UtilAutoBluetooth.
 */
package com.fenvolia.autobluetooth.activity;

import android.content.Intent;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.autobluetooth.intent.IntentBluetoothService;
import com.fenvolia.autobluetooth.util.UtilAutoBluetooth;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.billing.Util;
import com.fenvolia.common.tasker.ActivityConfigBackgroundServiceBase;

/**
 * Extends the background-service base, not ActivityConfigAutoBluetoothBase, so the lite handling
 * of that class is written out again below.
 */
public class ActivityConfigBluetoothService extends ActivityConfigBackgroundServiceBase<IntentBluetoothService> {
	@Override
	protected String getServiceName() {
		return "Bluetooth";
	}

	@Override
	protected void insertLogSystem(String status) {
		UtilAutoBluetooth.insertLogBluetoothSystem(context, status);
	}

	@Override
	protected String getIconTempFileName() {
		return "AutoBluetooth";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.config_app;
	}

	@Override
	protected IntentBluetoothService instantiateTaskerIntent() {
		return new IntentBluetoothService(context);
	}

	@Override
	protected IntentBluetoothService instantiateTaskerIntent(Intent intent) {
		return new IntentBluetoothService(context, intent);
	}

	@Override
	protected void notifyException(Throwable throwable) {
		UtilAutoBluetooth.notifyException(context, throwable);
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

}
