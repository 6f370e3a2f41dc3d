/*
 * Runs a Tasker action plugin built from the launching intent. It waits for the plugin's callback,
 * then finishes and reports success or failure to Tasker with the plugin's local variables. A flag
 * in the saved state makes sure a recreated activity does not fire the action again; it only
 * attaches the callback again.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func3;

import java.util.HashMap;

public abstract class ActivityLongRunningTaskerAction extends Activity {
	/**
	 * Saved-state key that marks the action as already fired.
	 */
	private static final String hasDoneAction ="HAS_DONE_ACTION";
	private Intent originalIntent;
	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory;
	protected IntentTaskerActionPlugin taskerIntent;
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		originalIntent = getIntent();
		taskerIntent = instantiateTaskerIntent(originalIntent);
		final Action<Boolean> callback=new Action<Boolean>() {
			
			@Override
			public void run(Boolean success) {
				if (success)
					signalFinish(TaskerPlugin.Setting.RESULT_CODE_OK);
				else
					signalFinish(TaskerPlugin.Setting.RESULT_CODE_FAILED);					
			}
		};
		// Fire only on first creation; after recreation only the callback is attached again, so a
		// pending completion still reaches Tasker.
		if (savedInstanceState==null||!savedInstanceState.getBoolean(hasDoneAction)) {
			try {
				taskerIntent.setCallback(callback);
				taskerIntent.fireBase(callback);
			} catch (Exception ex) {
				notifyException(ex);
				signalFinish(TaskerPlugin.Setting.RESULT_CODE_FAILED);
			}
		}
		else {
			taskerIntent.setCallback(callback);
		}		
	}

	/**
	 * Creates the factory once and then reuses it.
	 */
	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactoryNotNull() {
		if (factory == null)
			factory = getIntentFactory(this);
		return factory;
	}

	protected IntentTaskerActionPlugin instantiateTaskerIntent(Intent intent) {
		return getIntentFactoryNotNull().get(intent);
	}

	/**
	 * Finishes first, then signals Tasker. Variables are filled only for RESULT_CODE_OK, so a
	 * failure sends an empty map.
	 */
	protected void signalFinish(final int result) {

		finish();
		TaskerPlugin.Setting.signalFinish(this, originalIntent,
				result, BroadcastReceiverTasker.updateTaskerVars(ActivityLongRunningTaskerAction.this, taskerIntent,
						new Func3<Context, Intent, HashMap<String, String>>() {

							@Override
							public HashMap<String, String> call(Context context, Intent fireIntent) throws Exception {
								HashMap<String, String> varsAndValues = new HashMap<String, String>();
								if (result == TaskerPlugin.Setting.RESULT_CODE_OK)
									taskerIntent.fillLocalVarsAndValues(varsAndValues);
								return varsAndValues;
							}
						}, false));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the plugin can handle results of activities it started.
		taskerIntent.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // Set on every save, so any later recreation skips firing.
	    outState.putBoolean(hasDoneAction, true);
	}

	protected abstract void notifyException(Exception ex);

	protected abstract IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context);

}
