/*
 * Callback contract for GATT events: connection state changes, service discovery, characteristic
 * notifications and characteristic reads, with parameters matching the like-named
 * BluetoothGattCallback methods.
 */
package com.fenvolia.autobluetooth.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BleExecutorListener {

	void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) ;
	void onServicesDiscovered(BluetoothGatt gatt, int status) ;
	void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) ;
	void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) ;
	
}
