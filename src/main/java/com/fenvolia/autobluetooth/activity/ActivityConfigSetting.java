package com.fenvolia.autobluetooth.activity;

import android.content.Intent;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.autobluetooth.intent.IntentSetting;

/**
 * Config screen for the setting action, using the shared AutoBluetooth purchase and lite rules.
 */
public class ActivityConfigSetting extends ActivityConfigAutoBluetoothBase<IntentSetting> {
	@Override
	protected int getLayoutId() {
		return R.layout.config_setting;
	}

	/**
	 * One factory builds a fresh intent and the other wraps a given intent. Both are bound to this
	 * activity as context.
	 */
	@Override
	protected IntentSetting instantiateTaskerIntent() {
		return new IntentSetting(this);
	}

	@Override
	protected IntentSetting instantiateTaskerIntent(Intent intent) {
		return new IntentSetting(this, intent);
	}
}
