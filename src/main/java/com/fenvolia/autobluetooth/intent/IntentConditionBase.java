/*
 * Base for this app's condition plugins. By default it is event-style, never satisfied, configured
 * through ActivityConfigBluetoothUpdate and contributes no keys, and subclasses override what they
 * need. Exposed local variables use the prefix "ab".
 */
package com.fenvolia.autobluetooth.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothUpdate;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import java.util.HashMap;

public abstract class IntentConditionBase extends IntentTaskerConditionPlugin {

	public IntentConditionBase(Context context) {
		super(context);
	}

	public IntentConditionBase(Context context, Intent taskerIntent) {
		super(context, taskerIntent);
	}

	@Override
	protected boolean isEvent() {
		return true;
	}

	@Override
	public boolean isConditionSatisfied() {
		// Subclasses must override this for the condition to ever report true.
		return false;
	}

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigBluetoothUpdate.class;
	}
	
	@Override
	protected void appendToStringBlurb(StringBuilder stringBuilder) {
		super.appendToStringBlurb(stringBuilder);
	}
	
	/**
	 * Adds no keys and does not call super, so subclasses that call super get nothing from here.
	 */
	@Override
	protected void addKeysToList() {
	}
	
	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> localVarsListAndValues) {
		super.fillLocalVarsAndValues(localVarsListAndValues);
	}

	@Override
	protected String getVarNamePrefix() {
		return "ab";
	}
}
