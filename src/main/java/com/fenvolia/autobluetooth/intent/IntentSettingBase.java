/*
 * Abstract base for setting actions. It forwards the context-only, intent and preference
 * constructors to the action plugin base and names ServiceLongRunningTaskerActionAutoBluetooth as
 * the long-running service. Exposed variables use the prefix "ab", the same one the condition base
 * uses.
 */
package com.fenvolia.autobluetooth.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autobluetooth.service.ServiceLongRunningTaskerActionAutoBluetooth;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

public abstract class IntentSettingBase extends IntentTaskerActionPlugin {

	public IntentSettingBase(Context context) {
		super(context);
	}

	public IntentSettingBase(Context context, Intent taskerIntent) {
		super(context, taskerIntent);
	}

	public IntentSettingBase(Context context, String preference) {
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
	public Class<?> getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoBluetooth.class;
	}

	@Override
	protected String getVarNamePrefix() {
		return "ab";
	}
}
