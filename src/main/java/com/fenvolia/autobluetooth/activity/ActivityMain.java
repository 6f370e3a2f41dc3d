/*
 * Main preference screen of the app, built on ActivityMainWithFullVersion. It shows the
 * preferences layout, takes the lite status from UtilAutoBluetooth, and declares the billing
 * setup: no trial, purchase through AutoApps, an in-app full version and a separate unlock
 * package.
 */
package com.fenvolia.autobluetooth.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.autobluetooth.util.UtilAutoBluetooth;
import com.fenvolia.common.billing.ActivityMainWithFullVersion;

import java.util.UUID;

public class ActivityMain extends ActivityMainWithFullVersion {
	protected static final String TAG = "BLE";
	
			private BluetoothGattCharacteristic getCharacteristic(final BluetoothGatt bluetoothGatt, final String uuid)
	{
	    final UUID HM10_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	    final UUID HM10_ATTRIBUTE_UUID = UUID.fromString(uuid);
	    final BluetoothGattService gattService = bluetoothGatt.getService(HM10_SERVICE_UUID);
	    return gattService.getCharacteristic(HM10_ATTRIBUTE_UUID);
	}    

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
}

	@Override
	public int getLayoutResId() {
		return R.layout.preferences;
	}

	@Override
	public boolean isLite() {
		return UtilAutoBluetooth.isLite(this);
	}

	@Override
	public String getFullVersionPackage() {
		return "com.fenvolia.autobluetooth.unlock";
	}

	@Override
	public String getPublicKey() {
		return "YOUR_LICENSE_PUBLIC_KEY";
	}
	
	@Override
	public boolean hasTrial(){
		return false;
	}
	@Override
	protected boolean shouldPurchaseThroughAutoApps() {
		return true;
	}

	@Override
	public boolean hasInAppFull() {
		return true;
	}

	@Override
	public boolean hasSeperateFullVersion() {
		return true;
	}
}
