/*
 * Base receiver for plugin broadcasts: onReceive stores the application context, so subclasses
 * must call it first because the lazily built factory and later variable calls read it. setVars
 * pushes global variables through Util, then places local variables, collected by the plugin
 * object's fillLocalVarsAndValues, into the result extras as a bundle. Subclasses supply the
 * factory and can override which globals are set and whether null values are kept.
 */
package com.fenvolia.common.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.action.Func3;

import java.util.HashMap;
import java.util.Map;

public abstract class BroadcastReceiverTasker<TIntent extends IntentTaskerPlugin> extends BroadcastReceiver {
	private IntentTaskerPluginFactory<TIntent> factory;
	protected Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is kept because it can be held beyond this call.
		this.context = context.getApplicationContext();
	}

	/**
	 * Built on first use and reused for the life of this receiver instance.
	 */
	protected IntentTaskerPluginFactory<TIntent> getIntentFactoryNotNull() {
		if (factory == null)
			factory = getIntentFactory(context);
		return factory;
	}

	protected abstract IntentTaskerPluginFactory<TIntent> getIntentFactory(Context context);

	public void setVars(final Context context, final IntentTaskerPlugin taskerIntent) {
		updateGlobalVars(context, taskerIntent);
		Bundle vars = updateTaskerVars(context, taskerIntent);
		// getResultExtras(true) creates the extras when absent; the bundle goes under the Tasker
		// variables key.
		if (vars != null)
			getResultExtras(true).putBundle("net.dinglisch.android.tasker.extras.VARIABLES", vars);
	}

	/**
	 * Keys gain a leading %, so msg→hi becomes %msg=hi. A null or empty map gives null. Unless
	 * addNullVariables is true, entries with a null value, null key or empty key are skipped. Any
	 * exception is reported through notifyException and null is returned.
	 */
	public static Bundle updateTaskerVars(Context context, Intent taskerIntent,
			Func3<Context, Intent, HashMap<String, String>> getLocalVarAndValues, final boolean addNullVariables) {
		try {
			HashMap<String, String> varsAndValues = getLocalVarAndValues.call(context, taskerIntent);
			if (varsAndValues == null || varsAndValues.size() <= 0)
				return null;
			Bundle bundle = new Bundle();
			for (Map.Entry<String, String> entry : varsAndValues.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (!addNullVariables && (value == null || key == null || key.equals("")))
					continue;
				
				bundle.putString("%" + key, value);
			}
			return bundle;
		} catch (Exception e) {
			com.fenvolia.common.Util.notifyException(context, e);
			return null;
		}
	}

	/**
	 * The Func3 arguments are ignored; the captured context and plugin object are used instead.
	 */
	protected Bundle updateTaskerVars(final Context context, final IntentTaskerPlugin taskerIntent) {
		return updateTaskerVars(context, taskerIntent, 
				new Func3<Context, Intent, HashMap<String, String>>() {

					@Override
					public HashMap<String, String> call(Context t1, Intent t2){
						return getLocalVarAndValues(context, taskerIntent);
					}
				}, addNullVariables());
	}

	protected boolean addNullVariables() {
		return false;
	}
	
	private void updateGlobalVars(Context context, IntentTaskerPlugin intent) {
		HashMap<String, String> varsAndValues = getGlobalVarAndValues(context, intent);
		if (varsAndValues != null)
			Util.updateGlobalVars(context, varsAndValues);
	}
	
	/**
	 * Null by default, which means no global variables are set.
	 */
	protected HashMap<String, String> getGlobalVarAndValues(Context context, IntentTaskerPlugin intent) {
		return null;
	}
	
	private HashMap<String, String> getLocalVarAndValues(Context context, IntentTaskerPlugin intent) {
		HashMap<String, String> varsAndValues = new HashMap<String, String>();
		intent.fillLocalVarsAndValues(varsAndValues);
		return varsAndValues;
	}

}
