/*
 * Tasker configuration screen for a Bluetooth update action. Billing and lite handling come from
 * ActivityConfigAutoBluetoothBase; this class supplies the config_bluetooth_update layout and
 * builds IntentBluetoothUpdate objects, either new or from a given intent.
 */
package com.fenvolia.autobluetooth.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.autobluetooth.intent.IntentBluetoothUpdate;
import com.fenvolia.autobluetooth.util.BluetoothUpdate;

public class ActivityConfigBluetoothUpdate extends ActivityConfigAutoBluetoothBase<IntentBluetoothUpdate> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.config_bluetooth_update;
	}

	@Override
	protected IntentBluetoothUpdate instantiateTaskerIntent() {
		return new IntentBluetoothUpdate(this);
	}

	@Override
	protected IntentBluetoothUpdate instantiateTaskerIntent(Intent intent) {
		return new IntentBluetoothUpdate(this,intent);
	}

	/**
	 * Gives the base class BluetoothUpdate as its last-update class.
	 */
	@Override
	protected Class<?> getLastUpdateClass() {
		return BluetoothUpdate.class;
	}
}
