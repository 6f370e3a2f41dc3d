package com.fenvolia.autobluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Access to the device's Bluetooth adapter; null when the device has none.
 */
public class BleUtils {
	public static BluetoothAdapter getBluetoothAdapter(Context context) {
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// Without the Bluetooth system service there is no manager to ask, so the result is null,
		// the same as having no adapter.
		if (bluetoothManager == null)
			return null;
		return bluetoothManager.getAdapter();
	}
}
