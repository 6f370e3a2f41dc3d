/*
 * Condition-query receiver built on the shared base receiver; it supplies the factory that maps
 * incoming query intents to this app's condition plugins.
 */
package com.fenvolia.autobluetooth.broadcastreceiver;

import android.content.Context;

import com.fenvolia.autobluetooth.intent.IntentTaskerConditionPluginFactoryAutoBluetooth;

public class BroadcastReceiverQuery extends com.fenvolia.common.tasker.BroadcastReceiverQuery {
	Context context;
	@Override
	protected IntentTaskerConditionPluginFactoryAutoBluetooth getIntentFactory(Context context) {
		return new IntentTaskerConditionPluginFactoryAutoBluetooth(context);
	}

}
