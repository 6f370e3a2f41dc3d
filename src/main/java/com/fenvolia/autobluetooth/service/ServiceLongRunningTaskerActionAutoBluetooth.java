/*
 * Fills in the shared long-running Tasker action service with this app's error reporting and this
 * app's action plugin factory.
 */
package com.fenvolia.autobluetooth.service;

import android.content.Context;

import com.fenvolia.autobluetooth.intent.IntentTaskerActionPluginFactoryAutoBluetooth;
import com.fenvolia.autobluetooth.util.UtilAutoBluetooth;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;
import com.fenvolia.common.tasker.ServiceLongRunningTaskerAction;

/**
 * Runs this app's other Tasker actions, such as the setting action, outside the fire receiver.
 */
public class ServiceLongRunningTaskerActionAutoBluetooth extends ServiceLongRunningTaskerAction {
	@Override
	protected void notifyException(Exception e) {
		// Reported as in the Bluetooth service. The notification id comes from the error text, so
		// a repeated error replaces its earlier notification.
		UtilAutoBluetooth.notifyException(this, e);
	}

	@Override
	protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
		// The same factory class the Bluetooth service returns, so both services resolve intents
		// with the same code.
		return new IntentTaskerActionPluginFactoryAutoBluetooth(context);
	}
}
