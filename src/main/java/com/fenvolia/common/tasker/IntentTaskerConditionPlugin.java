/*
 * Base for Tasker condition and event plugins. Most constructors add the NSR extra, and
 * isConditionSatisfiedBase checks the alpha license before asking the subclass whether the
 * condition holds. When a subclass returns a last received update, that update's variables are
 * added to the Tasker variables under the plugin's prefix.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common8.LastReceivedUpdate;

import java.util.HashMap;

public abstract class IntentTaskerConditionPlugin extends IntentTaskerPlugin {
	public IntentTaskerConditionPlugin(Context context, Intent lastRecievedIntent){
		super(context,lastRecievedIntent);

		addNotRestoreSettingsExtra();
	}
	public IntentTaskerConditionPlugin(Context context, String prefKeyWithIntentUri){
		super(context,prefKeyWithIntentUri);
		
		addNotRestoreSettingsExtra();
	}
	public IntentTaskerConditionPlugin(Context context){
		super(context);	
		
		addNotRestoreSettingsExtra();
	}
	public IntentTaskerConditionPlugin(Intent lastRecievedIntent) {
		super(lastRecievedIntent);
		addNotRestoreSettingsExtra();
	}	

	public void addNotRestoreSettingsExtra() {
		this.putExtra("net.dinglisch.android.tasker.EXTRA_NSR_DEPRECATED", true);
	}
	public IntentTaskerConditionPlugin(Context context, Intent lastRecievedIntent, boolean isRegularIntent) {
		// Unlike the other constructors, this one does not add the NSR extra.
		super(context,lastRecievedIntent,isRegularIntent);
		
	}
	protected boolean isTaskerEvent(){
		return false;
	} 	
	public abstract boolean isConditionSatisfied();
	public boolean isConditionSatisfiedBase(){
		// An unlicensed alpha build notifies the user and reports the condition as not satisfied.
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			return false;
		}
		return isConditionSatisfied();
	}

	protected abstract boolean isEvent();

	public void onCalledByBroadcastReceiverQuery() {}

	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {
		// The parent's variables go in first, then the update adds its own under the plugin's
		// prefix.
		super.fillLocalVarsAndValues(varsAndValues);
		LastReceivedUpdate update = getLastReceivedUpdate();
		if (update!=null) {
			update.addVariables(varsAndValues, getVarNamePrefix());
		}		
	}
	protected LastReceivedUpdate getLastReceivedUpdate() {
		// The default returns null, so no update variables are added unless a subclass overrides
		// this.
		return null;
	};
}
