/*
 * Concrete state list for signal-strength conditions; it adds only a serialization ID to the
 * generic list.
 */
package com.fenvolia.autobluetooth.intent;

import com.fenvolia.autobluetooth.util.BluetoothUpdate;

public class IntentStatesBluetoothUpdate extends IntentStates<IntentBluetoothUpdate, BluetoothUpdate, IntentStateBluetoothUpdate> {

	private static final long serialVersionUID = 3359304039329782423L;

}
