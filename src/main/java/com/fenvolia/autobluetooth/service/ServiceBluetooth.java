/*
 * Supplies the two app-specific hooks of the shared background service base: errors are reported
 * the AutoBluetooth way, and intents are turned into this app's Tasker action plugins.
 */
package com.fenvolia.autobluetooth.service;

import android.content.Context;

import com.fenvolia.autobluetooth.intent.IntentTaskerActionPluginFactoryAutoBluetooth;
import com.fenvolia.autobluetooth.util.UtilAutoBluetooth;
import com.fenvolia.common.tasker.BackgroundServiceBase;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;

/**
 * Foreground service that keeps the Bluetooth scan of the "Bluetooth Service" action running.
 */
public class ServiceBluetooth extends BackgroundServiceBase {
	@Override
	protected void notifyException(Exception e) {
		// Goes to logcat, the app's Errors log category and an error notification.
		UtilAutoBluetooth.notifyException(this, e);
	}

	@Override
	protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
		// A new factory on each call, built on the context passed in.
		return new IntentTaskerActionPluginFactoryAutoBluetooth(context);
	}
}
