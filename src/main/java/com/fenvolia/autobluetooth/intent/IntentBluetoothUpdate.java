/*
 * Condition plugin holding a minimum and maximum signal strength, and reporting whether the last
 * stored scan reading falls between them. A query registers or refreshes this instance's
 * thresholds in the shared state helper. isConditionSatisfied then reads the update saved by the
 * scanning service and has the helper judge it against this instance's state. With no stored
 * update it answers false.
 */
package com.fenvolia.autobluetooth.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothUpdate;
import com.fenvolia.autobluetooth.util.BluetoothUpdate;
import com.fenvolia.autobluetooth.util.LastReceivedBluetoothUpdate;

public class IntentBluetoothUpdate extends IntentConditionBase {

    public IntentBluetoothUpdate(Context context) {
        super(context);
    }

	public IntentBluetoothUpdate(Context context, Intent taskerIntent) {
        super(context, taskerIntent);
    }

	/**
	 * Overrides the base class's event default, so this condition is treated as a state that holds
	 * while the reading stays in range.
	 */
	@Override
	protected boolean isEvent() {
		return false;
	}

	@Override
	protected boolean isTaskerEvent() {
		return false;
	}
    
	private static IntentStateHelperBluetoothUpdate getStateHelper(Context context) {
        // Delegates to the service's static helper so the query path and the scan callback share
        // one set of states.
        return IntentBluetoothService.getStateHelper(context);
    }

    @Override
    public boolean isConditionSatisfied() {
        LastReceivedBluetoothUpdate lastReceivedUpdate = getLastReceivedUpdate();
        BluetoothUpdate bluetoothUpdate = null;
        // Nothing has been stored yet, for example before any reading has flipped a condition, so
        // the condition counts as not met.
        if (lastReceivedUpdate != null) {
            bluetoothUpdate = lastReceivedUpdate.getUpdate();
        } else {
            return false;
        }

        IntentStateHelperBluetoothUpdate stateHelper = getStateHelper(context);
        // False when no state was registered for this instance. The call also records its result
        // as the state's last value, which the scan callback compares against on its next reading.
        return stateHelper.isStateSatisfied(this, bluetoothUpdate);
    }

    @Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigBluetoothUpdate.class;
	}
    
    @Override
	protected void appendToStringBlurb(StringBuilder stringBuilder) {
		appendIfNotNull(stringBuilder, "Min Signal Strength", getMinSignalStrength());
		appendIfNotNull(stringBuilder, "Max Signal Strength", getMaxSignalStrength());
		super.appendToStringBlurb(stringBuilder);
	}

    @Override
	protected void addKeysToList() {
		super.addKeysToList();
		// Both thresholds are stored as strings and parsed to ints only when a state is updated.
		addStringKey(R.string.config_MinSignalStrength);
		addStringKey(R.string.config_MaxSignalStrength);
	}
    
    public String getMinSignalStrength() {
		return getTaskerValue(R.string.config_MinSignalStrength);
	}
	
	public void setMinSignalStrength(String value) {
		setTaskerValue(R.string.config_MinSignalStrength, value);
	}
	
	public String getMaxSignalStrength() {
		return getTaskerValue(R.string.config_MaxSignalStrength);
	}
	
	public void setMaxSignalStrength(String value) {
		setTaskerValue(R.string.config_MaxSignalStrength, value);
	}

	@Override
	protected LastReceivedBluetoothUpdate getLastReceivedUpdate() {
		return LastReceivedBluetoothUpdate.getLastReceivedUpdate(context);
	}

	@Override
	public void onCalledByBroadcastReceiverQuery() {
		// Adds a state for this plugin instance on its first query and refreshes its thresholds on
		// later ones.
		getStateHelper(context).addRequestedState(this);
	}
}
