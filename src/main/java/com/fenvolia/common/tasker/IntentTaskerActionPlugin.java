/*
 * Base for Tasker action plugins. It gates firing on the alpha license check and hands the result
 * back through an Action<Boolean> callback. It also maps the tri-state Tasker values "1", "2" and
 * "3" to enable, disable and toggle, and exports Tasker variables from the last received update.
 * That export is narrowed to the fields the user picked under FieldsToGet. A plugin counts as
 * long-running when a subclass returns a service or activity class.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IntentTaskerActionPlugin extends IntentTaskerPlugin{
		
	private Action<Boolean> callback;
	public IntentTaskerActionPlugin(Context context, Intent lastRecievedIntent){
		super(context,lastRecievedIntent);
	}
	public IntentTaskerActionPlugin(Context context, Intent lastRecievedIntent, boolean isRegularIntent){
		super(context,lastRecievedIntent,isRegularIntent);
	}
	public IntentTaskerActionPlugin(Context context, String prefKeyWithIntentUri){
		super(context,prefKeyWithIntentUri);
	}

	public IntentTaskerActionPlugin(Context context) {
		super(context);
	}

	public IntentTaskerActionPlugin(Intent lastRecievedIntent) {
		super(lastRecievedIntent);
	}

	boolean isLongRunning(){
		// Both classes are null unless a subclass overrides them, so a plain plugin is not
		// long-running.
		return getLongRunningServiceClass()!=null || getLongRunningActivityClass()!= null;
	}
	public Class<?> getLongRunningServiceClass() {
		return null;
	}
	public Class<?> getLongRunningActivityClass() {
		return null;
	}

	protected Activity getActivityContext(){
		// Throws ClassCastException when the plugin was built with a context that is not an
		// Activity.
		return (Activity) context;
	}

	void setCallback(Action<Boolean> callback) {
		this.callback = callback;
	}	
	protected Action<Boolean> getCallback(){
		return callback;
	}

	public void fireBase(Action<Boolean> callback){
		// An unlicensed alpha build notifies the user and reports failure through
		// callback.run(false), so the callback must be non-null here. Otherwise the subclass's
		// fire does the work.
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			callback.run(false);
			return;
		}
		fire(callback);
	}
	public abstract void fire(Action<Boolean> callback);	
	
	protected void changeBooleanSetting(String taskerValue, int app_setting_id){
		// "1" enables the app setting, "2" disables it, and "3" flips its current value (an unset
		// setting reads as false, so it becomes true). Null or any other value leaves the setting
		// untouched.
		if (taskerValue != null)
		{		
			if (taskerValue.equals("1"))
				Preferences.setScreenPreference(context, app_setting_id, true);
			else if (taskerValue.equals("2"))
				Preferences.setScreenPreference(context, app_setting_id, false);
			else if (taskerValue.equals("3"))
			{
				boolean booleanValue = Preferences.getScreenPreferenceBoolean(context, app_setting_id,false);
				booleanValue = !booleanValue;
				Preferences.setScreenPreference(context, app_setting_id,booleanValue);			
			}			
		}
	}
	protected Boolean getBooleanSetting(String taskerValue, boolean currentSetting){
		// Null means "leave unchanged". For example, "3" with currentSetting true returns false,
		// while null or "0" returns null.
		Boolean ret = null;

		if (taskerValue != null)
		{		
			 if (taskerValue.equals("1"))
				ret = true;
			else if (taskerValue.equals("2"))
				ret = false;
			else if (taskerValue.equals("3"))
			{
				ret = !currentSetting;
			}			
		}		
		return ret;
	}
	protected Boolean getBooleanSetting(int resIdTaskerConfig, boolean currentSetting){
		String taskerSetting = getTaskerValue(resIdTaskerConfig);
		Boolean ret = getBooleanSetting(taskerSetting, currentSetting);
		return ret;
	}
	protected String getSelectedBooleanSetting(int resIdTaskerConfig){
		String taskerSetting = getTaskerValue(resIdTaskerConfig);
		// Maps the stored code to its display label through the parallel values and entries
		// arrays.
		String selected = getEntryFromListValue(R.array.config_unchangedenabledisable_values, R.array.config_unchangedenabledisable_entries, taskerSetting);
		return selected;
	}

	protected void changeBooleanSetting(int resIdTaskerConfig, int resIdAppSetting) {
		String value = getTaskerValue(resIdTaskerConfig);
		changeBooleanSetting(value, resIdAppSetting);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){	
	}
 	
	public int isOrderedBroadcastRequired()	{
		return -1000;
	}
	
	
	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {
		// The parent's variables go in first; putAll then overwrites any with the same name taken
		// from the update.
		super.fillLocalVarsAndValues(varsAndValues);
		Object update = getLastReceivedUpdate();
		if (update!=null) {
			HashMap<String, String> varsAndValuesAll = getLocalVarAndValues(context, getVarNamePrefix(), update, getOnlyAddTheseTaskerVariables());
			varsAndValues.putAll(varsAndValuesAll);
		}
	}
	/**
	 * Filled on first use from the update available at that moment and never refreshed afterwards.
	 */
	private ArrayList<TaskerVariableClass> taskerVariables;
	protected Object getLastReceivedUpdate() {
		return null;
	}
	
   @SuppressWarnings("unchecked")
   public ArrayList<String> getFieldsToGet() {
       return getTaskerValueArrayList(R.string.config_FieldsToGet);
   }
   public void setFieldsToGet(ArrayList<String> value) {
       setTaskerValue(R.string.config_FieldsToGet, value);
   }      
   public ArrayList<TaskerVariableClass> getTaskerVariables() {
		if (taskerVariables == null) {
			taskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(context,getVarNamePrefix(),getLastReceivedUpdate());	
		}
		return taskerVariables;
	}
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {
		ArrayList<TaskerVariableClass> selectedVariables = new ArrayList<TaskerVariableClass>();
		ArrayList<TaskerVariableClass> tVariables = getTaskerVariables();
		// getFieldsToGet is read again on each pass of the loop.
		for (TaskerVariableClass taskerVariableClass:tVariables) {
			if (getFieldsToGet().contains(taskerVariableClass.getName()))
				selectedVariables.add(taskerVariableClass);
		}
		return selectedVariables;
	}     
   public String getFieldsToGetEntry(){
   	StringBuilder sb = new StringBuilder();
   	// Labels are joined with no separator between them.
   	for (TaskerVariableClass taskerVariableClass:getSelectedTaskerVariables()) {
   		sb.append(taskerVariableClass.getLabel());
   	}
   	return sb.toString();      	
   }
	@Override
	protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
		ArrayList<String> fieldsToGet = getFieldsToGet();
		// An empty selection is handed on as null rather than as an empty list.
		if (fieldsToGet.size()==0)
			fieldsToGet = null;
		return fieldsToGet;
	}
	@Override
	protected void appendToStringBlurb(StringBuilder sb) {
		super.appendToStringBlurb(sb);
		appendIfNotNull(sb,"Fields To Get", getFieldsToGetEntry());		
	}
	@Override
	protected void addKeysToList() {
		super.addKeysToList();
	   // FieldsToGet is stored as a set of names.
	   addSetKey(R.string.config_FieldsToGet);
	}
	

}
