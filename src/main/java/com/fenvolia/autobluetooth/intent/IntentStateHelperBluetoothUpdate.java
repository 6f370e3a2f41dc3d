/*
 * Binds the generic state helper to signal-strength conditions. It supplies an empty
 * IntentStatesBluetoothUpdate list and builds one IntentStateBluetoothUpdate per plugin instance,
 * whose bounds addRequestedState then fills.
 */
package com.fenvolia.autobluetooth.intent;

import android.content.Context;

import com.fenvolia.autobluetooth.util.BluetoothUpdate;

public class IntentStateHelperBluetoothUpdate extends IntentStateHelper<IntentBluetoothUpdate, BluetoothUpdate, IntentStateBluetoothUpdate, IntentStatesBluetoothUpdate> {

	public IntentStateHelperBluetoothUpdate(Context context) {
		super(context);
	}

	@Override
	protected IntentStatesBluetoothUpdate getNewStates() {
		return new IntentStatesBluetoothUpdate();
	}

	@Override
	protected IntentStateBluetoothUpdate getNewState(IntentBluetoothUpdate taskerIntent) {
		return new IntentStateBluetoothUpdate(taskerIntent);
	}

}
