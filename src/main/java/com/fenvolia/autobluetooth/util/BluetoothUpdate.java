package com.fenvolia.autobluetooth.util;

import com.fenvolia.common.tasker.TaskerVariable;

/**
 * One scan reading: only the signal strength, which also becomes the %abrssi Tasker variable.
 */
public class BluetoothUpdate {
	private int rssi;

	public BluetoothUpdate() {
	}

	public int getRssi() {
		return rssi;
	}

	/**
	 * Returns this, so a reading can be built and filled in one expression.
	 */
	public BluetoothUpdate setRssi(int rssi) {
		this.rssi = rssi;
		return this;
	}

	/**
	 * Tasker variables are text, so the number is converted here.
	 */
	@TaskerVariable(Label = "Signal Strength", Name = "rssi")
	public String getRssiString() {
		return Integer.toString(getRssi());
	}

	@Override
	public String toString() {
		return "RSSI: " + getRssi();
	}
}
