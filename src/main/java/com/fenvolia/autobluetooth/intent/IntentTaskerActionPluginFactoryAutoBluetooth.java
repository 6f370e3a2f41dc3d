/*
 * Maps an incoming intent to this app's action plugin. It tests for IntentSetting first, then
 * IntentBluetoothService, and wraps the intent in the first type that matches.
 */
package com.fenvolia.autobluetooth.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;

public class IntentTaskerActionPluginFactoryAutoBluetooth extends IntentTaskerActionPluginFactory {

    public IntentTaskerActionPluginFactoryAutoBluetooth(Context context) {
        super(context);
    }

    @Override
    public IntentTaskerActionPlugin get(Intent intent) {
        if (IntentSetting.isOfType(context, intent, IntentSetting.class))
            return new IntentSetting(context, intent);
        if (IntentBluetoothService.isOfType(context, intent, IntentBluetoothService.class))
            return new IntentBluetoothService(context, intent);
        // Any other intent yields null, so callers must handle a missing plugin.
        return null;
    }
}
