/*
 * Concrete settings action plugin configured through ActivityConfigSetting. It passes all three
 * construction forms to its base and names the same long-running service that the base names.
 */
package com.fenvolia.autobluetooth.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autobluetooth.activity.ActivityConfigSetting;
import com.fenvolia.autobluetooth.service.ServiceLongRunningTaskerActionAutoBluetooth;
import com.fenvolia.common.action.Action;

public class IntentSetting extends IntentSettingBase {

	public IntentSetting(Context context) {
		super(context);
	}

	/**
	 * Built from an intent received from the host.
	 */
	public IntentSetting(Context context, Intent taskerIntent) {
		super(context, taskerIntent);
	}

	/**
	 * Built from a preference string, which is passed through unchanged.
	 */
	public IntentSetting(Context context, String preference) {
		super(context, preference);
	}

	@Override
	protected void appendToStringBlurb(StringBuilder stringBuilder) {
		super.appendToStringBlurb(stringBuilder);
	}

	@Override
	protected void addKeysToList() {
		super.addKeysToList();
	}

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigSetting.class;
	}

	@Override
	public void fire(Action<Boolean> callback) {

	}

	@Override
	public Class<?> getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoBluetooth.class;
	}


}
