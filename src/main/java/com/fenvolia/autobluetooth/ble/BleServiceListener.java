/*
 * Callbacks for the connection lifecycle and service discovery, plus raw data tagged by
 * characteristic, service and device address.
 */
package com.fenvolia.autobluetooth.ble;

public interface BleServiceListener {
	 public void onServiceDiscovered() ;
	 public void onConnected() ;
	 public void onDisconnected() ;
	void onDataAvailable(String characteristicUuid, String serviceUuid, String address, byte[] data);
}
