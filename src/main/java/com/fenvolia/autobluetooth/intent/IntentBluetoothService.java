/*
 * Firing starts a BLE scan whose callback turns each reading into a BluetoothUpdate and hands it
 * to the process-wide state helper. That helper evaluates every registered signal-strength
 * condition. The update is saved as the last received one only when one of those conditions
 * changes its result. The scan period comes from the configured interval in seconds. It is applied
 * when the action is first fired and again when it is fired while already running.
 * ServiceBluetooth is named as the long-running service class, and the destroy action stops the
 * scanner and drops it.
 */
package com.fenvolia.autobluetooth.intent;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothService;
import com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothUpdate;
import com.fenvolia.autobluetooth.ble.BleDevicesScanner;
import com.fenvolia.autobluetooth.ble.BleUtils;
import com.fenvolia.autobluetooth.service.ServiceBluetooth;
import com.fenvolia.autobluetooth.util.BluetoothUpdate;
import com.fenvolia.autobluetooth.util.LastReceivedBluetoothUpdate;
import com.fenvolia.autobluetooth.util.UtilAutoBluetooth;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.tasker.IntentBackgroundServiceBase;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

/**
 * Long-running Tasker action that runs a BLE scanner and records RSSI changes that flip any
 * requested condition.
 */
public class IntentBluetoothService extends IntentBackgroundServiceBase {

	/**
	 * Log tag also used by the state and state-helper classes.
	 */
	protected static final String TAG = "BLEFenvolia";
	/**
	 * GATT handle on which the periodic reader requests a remote RSSI read.
	 */
	BluetoothGatt gatt;


    public IntentBluetoothService(Context context, Intent taskerIntent) {
        super(context, taskerIntent);
    }

    @Override
	protected void appendToStringBlurb(StringBuilder stringBuilder) {
		// Puts the configured interval ahead of the base class's blurb entries.
		appendIfNotNull(stringBuilder, "Scan Interval", getScanInterval());
		super.appendToStringBlurb(stringBuilder);
	}

    public IntentBluetoothService(Context context) {
        super(context);
    }
    
	@Override
	protected void addKeysToList() {
		// Keeps the base keys, then adds the scan interval as a string key.
		super.addKeysToList();
		addStringKey(R.string.config_ScanInterval);
	}

	public String getScanInterval() {
		return getTaskerValue(R.string.config_ScanInterval);
	}
	
	public int getScanIntervalInt() {
		// Interval in seconds; 10 is the fallback passed to Util.parseInt for a value it cannot
		// parse.
		return Util.parseInt(getScanInterval(), 10);
	}
	
	public void setScanInterval(String scanInterval) {
		setTaskerValue(R.string.config_ScanInterval, scanInterval);
	}

	@Override
	public String getServiceName() {
		return "Bluetooth Service";
	}

	@Override
	public Class<?> getLongRunningServiceClass() {
		return ServiceBluetooth.class;
	}
	

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigBluetoothService.class;
	}
	
	@Override
	public void fireWhenAlreadyRunning(final Action<Boolean> callback) {
		// Re-applies a possibly changed interval to the existing scanner instead of creating a new
		// one. It relies on an earlier fire having set the scanner.
		setScanPeriod();
		callback.run(true);
	}

	@Override
	protected String getNotifierAction() {
		return "BLUETOOTH_SERVICE_STATUS_CHANGED";
	}

	@Override
	protected void insertLogBackgroundService(String message) {
		UtilAutoBluetooth.insertLogBluetooth(context, message);
	}

	@Override
	protected int getDefaultNotificationIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	protected String getDefaultNotificationTitle() {
		return "AutoBluetooth Active";
	}

	@Override
	protected String getDefaultNotificationText() {
		// Built from the parsed interval, so an unparsable setting shows the fallback of 10.
		return "Scanning every " + getScanIntervalInt() + " seconds";
	}
	
	/**
	 * Set by fire and cleared by the destroy action. setScanPeriod dereferences it, so it may be
	 * called only between those two.
	 */
	BleDevicesScanner scanner;
	private void requestQueryBluetooth() {
		Log.v(TAG, "Requesting initial Update");
        // Asks the host to query the condition configured by ActivityConfigBluetoothUpdate, right
        // after the scan has started.
        IntentTaskerActionPlugin.RequestQuerySetOk(context,ActivityConfigBluetoothUpdate.class);
	}
	
	@Override
	public void fire(Action<Boolean> callback) {
		BluetoothAdapter bluetoothAdapter = BleUtils.getBluetoothAdapter(context);
        // The callback runs once per advertisement seen, and each reading is logged with the
        // device address and RSSI.
        scanner = new BleDevicesScanner(bluetoothAdapter, new BluetoothAdapter.LeScanCallback() {
			
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				UtilAutoBluetooth.insertLogBluetoothScanSystem(context, "Detected device " + device.getAddress() + ": " + rssi);
				// Only the RSSI goes into the update, so readings from any device feed the same
				// conditions.
				BluetoothUpdate bluetoothUpdate = new BluetoothUpdate().setRssi(rssi);
	             // Same static helper instance that the condition plugin consults.
	             IntentStateHelperBluetoothUpdate stateHelper = getStateHelper(context);
	            // True only when some requested state changed between satisfied and
	            // unsatisfied, so steady readings are not stored again.
	            boolean isStateSatisfied = stateHelper.isStateSatisfied(bluetoothUpdate);
	             if (isStateSatisfied) {
	             	Log.v(TAG, "Requesting Update");
	             	// IntentBluetoothUpdate.isConditionSatisfied later reads this stored update
	             	// back.
	             	LastReceivedBluetoothUpdate.setLastReceivedUpdate(context, bluetoothUpdate);
	             }
			}
		});
        // The period is applied before start() so the scanner begins with the configured interval.
        // Success is reported before the initial query is requested.
        setScanPeriod();
        scanner.start();
        callback.run(true);
        requestQueryBluetooth(); 
	}
	
	public void setScanPeriod() {
		 // Converts seconds to the millisecond value handed to the scanner; for example, an
		 // interval of 30 gives 30000.
		 scanner.setScanPeriod(getScanIntervalInt()*1000);
	}
	
    /**
     * Lazily created and shared by the scan callback and the condition plugin. It outlives the
     * destroy action.
     */
    private static IntentStateHelperBluetoothUpdate stateHelper;
    
    /**
     * Synchronized so concurrent first calls build a single helper.
     */
    public static synchronized IntentStateHelperBluetoothUpdate getStateHelper(Context context) {
        if (stateHelper == null) {
            stateHelper = new IntentStateHelperBluetoothUpdate(context);
        }
        return stateHelper;
    }
 
	/**
	 * Cleared by the destroy action and checked before the reader thread starts.
	 */
	private boolean requestSignalUpdates = true;
    
    @SuppressWarnings("unused")
	private void requestSignalUpdates() {
        if (requestSignalUpdates) {
            final int periodicCheckInterval = 1000;
            new Thread() {
                @Override
                public void run() {
                    // The RSSI read is posted to the UI handler rather than made on this
                    // background thread.
                    new UIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            IntentBluetoothService.this.gatt.readRemoteRssi();
                        }
                    });
                    try {
                        Thread.sleep(periodicCheckInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    @Override
    public Action<Action<Boolean>> getDestroyAction() {
        return new Action<Action<Boolean>>() {
            @Override
            public void run(Action<Boolean> callback) {
                // Stops periodic reads and the scan. Nulling the scanner turns a second destroy
                // into a no-op for the scanner.
                requestSignalUpdates = false;
                if (scanner != null) {
                	scanner.stop();
                	scanner = null;
                }
                callback.run(true);
            }
        };
    }
	
}
