/*
 * Holds the integer RSSI bounds of one signal-strength condition and tests readings against them
 * inclusively. The bounds are parsed from the plugin's strings each time update runs.
 */
package com.fenvolia.autobluetooth.intent;

import android.util.Log;

import com.fenvolia.autobluetooth.util.BluetoothUpdate;
import com.fenvolia.common.Util;

public class IntentStateBluetoothUpdate extends IntentState<IntentBluetoothUpdate, BluetoothUpdate> {
    private int minSignal;
    private int maxSignal;

    public IntentStateBluetoothUpdate(IntentBluetoothUpdate taskerIntent) {
        super(taskerIntent);
    }

    public int getMinSignal() {
        return minSignal;
    }

    public void setMinSignal(int minSignal) {
        this.minSignal = minSignal;
    }
    
    public int getMaxSignal() {
		return maxSignal;
	}

	public void setMaxSignal(int maxSignal) {
		this.maxSignal = maxSignal;
	}
	
	@Override
    public void update(IntentBluetoothUpdate taskerIntent) {
        setMinSignal(getSignal(taskerIntent.getMinSignalStrength()));
        setMaxSignal(getSignal(taskerIntent.getMaxSignalStrength()));
    }

    @Override
    public boolean isConditionSatisfiedSpecific(BluetoothUpdate bluetoothUpdate) {
        int minSignalInt = getMinSignal();
        int maxSignalInt = getMaxSignal();
        int currentSignalInt = bluetoothUpdate.getRssi();
        // Inclusive at both ends: with min -80 and max -40, the readings -80 and -40 satisfy and
        // -81 does not. Before update runs, both bounds are 0, so only an RSSI of exactly 0
        // satisfies.
        boolean satisfied = currentSignalInt >= minSignalInt && currentSignalInt <= maxSignalInt;
        Log.v(IntentBluetoothService.TAG, String.format("min %d;max %d; signal %d;", minSignalInt, maxSignalInt, currentSignalInt));
        return satisfied;
    }

    private int getSignal(String signal) {
        // 0 is the fallback passed to Util.parseInt for a threshold it cannot parse.
        return Util.parseInt(signal, 0);
    }
}
