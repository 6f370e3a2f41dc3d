/*
 * Action-fire receiver built on the shared base receiver; it supplies the factory that maps
 * incoming intents to this app's action plugins.
 */
package com.fenvolia.autobluetooth.broadcastreceiver;

import android.content.Context;

import com.fenvolia.autobluetooth.intent.IntentTaskerActionPluginFactoryAutoBluetooth;

public class BroadcastReceiverFire extends com.fenvolia.common.tasker.BroadcastReceiverFire{
	Context context;
	@Override
	protected IntentTaskerActionPluginFactoryAutoBluetooth getIntentFactory(Context context) {
		return new IntentTaskerActionPluginFactoryAutoBluetooth(context);
	}
}
