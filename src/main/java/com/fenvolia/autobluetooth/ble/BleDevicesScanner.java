package com.fenvolia.autobluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a low-energy scan on the main looper and restarts it every scan period, so devices already
 * seen are reported again. With a null adapter every call does nothing.
 */
public class BleDevicesScanner implements Runnable {
	private final BluetoothAdapter bluetoothAdapter;
	private final BluetoothAdapter.LeScanCallback leScanCallback;
	private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	private volatile int scanPeriod;
	private volatile boolean isScanning = false;

	public BleDevicesScanner(BluetoothAdapter bluetoothAdapter, BluetoothAdapter.LeScanCallback leScanCallback) {
		this.bluetoothAdapter = bluetoothAdapter;
		this.leScanCallback = leScanCallback;
	}

	/**
	 * In milliseconds; a running scanner uses the new period from its next restart.
	 */
	public void setScanPeriod(int scanPeriod) {
		this.scanPeriod = scanPeriod;
	}

	public synchronized void start() {
		if (bluetoothAdapter == null || isScanning)
			return;
		isScanning = true;
		// The first scan starts on the main looper, not on the calling thread.
		mainThreadHandler.post(this);
	}

	/**
	 * The stop is posted behind any pending restart, so the scan is off once the looper gets to it.
	 */
	public synchronized void stop() {
		if (bluetoothAdapter == null || !isScanning)
			return;
		isScanning = false;
		// This drops a restart still waiting in the queue. A run that was already taken sees
		// isScanning as false and stops there.
		mainThreadHandler.removeCallbacks(this);
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		});
	}

	@Override
	public void run() {
		// A run still queued when stop() cleared the flag ends here, without restarting or posting
		// itself again.
		if (!isScanning)
			return;
		bluetoothAdapter.stopLeScan(leScanCallback);
		bluetoothAdapter.startLeScan(leScanCallback);
		// While scanPeriod is still 0, the next restart is queued with no delay.
		mainThreadHandler.postDelayed(this, scanPeriod);
	}
}
