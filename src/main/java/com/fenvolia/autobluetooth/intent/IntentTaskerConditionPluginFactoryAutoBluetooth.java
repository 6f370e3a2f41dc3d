package com.fenvolia.autobluetooth.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerConditionPluginFactory;

/**
 * Builds this app's condition plugin from a Tasker query intent; null for an unknown type.
 */
public class IntentTaskerConditionPluginFactoryAutoBluetooth extends IntentTaskerConditionPluginFactory {

    public IntentTaskerConditionPluginFactoryAutoBluetooth(Context context) {
        super(context);
    }

    @Override
    public IntentTaskerConditionPlugin get(Intent intent) {
        // Only the Bluetooth Update condition is recognised. Any other intent gives null, which
        // the caller has to handle.
        if (IntentBluetoothUpdate.isOfType(context, intent, IntentBluetoothUpdate.class))
            return new IntentBluetoothUpdate(context, intent);
        return null;
    }
}
