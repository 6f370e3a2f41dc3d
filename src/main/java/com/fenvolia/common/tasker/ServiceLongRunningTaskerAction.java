/*
 * Unbound Android service that runs Tasker action plugins. Each start builds a plugin from the
 * intent through the factory and fires it on a new thread. The result callback reports OK or
 * failure to Tasker through signalFinish, along with the plugin's variables, and then stops the
 * service for that start id.
 */
package com.fenvolia.common.tasker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func3;

import java.util.HashMap;

public abstract class ServiceLongRunningTaskerAction extends Service{
	protected Context context;
	protected Intent originalIntent;
	protected IntentTaskerActionPlugin taskerIntent;
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		final int result = super.onStartCommand(intent,flags,startId);		
		if (intent != null) {
			// Context is set only once an intent arrives; the factory is created lazily from it.
			context = this;		
			originalIntent = intent;
			// The field is overwritten by each start, so the no-argument signalFinish and
			// getResultCallback act on the latest plugin.
			final IntentTaskerActionPlugin startTaskerIntent = taskerIntent = getIntentFactoryNotNull().get(intent);
			// Firing happens on a separate thread; any exception is reported and counts as a
			// failure, so Tasker is not left waiting. Each start finishes with its own intent,
			// plugin and start id, so a later start neither takes over nor stops it.
			new Thread (){
				@Override
				public void run(){					
					try {
						startTaskerIntent.fireBase(getResultCallback(intent, startTaskerIntent, startId));
					} catch (Exception e) {
						notifyException(e);
						signalFinish(intent, startTaskerIntent, startId, TaskerPlugin.Setting.RESULT_CODE_FAILED);
					}
				}
			}.start();
		}
		return result;
	}
	
	protected abstract void notifyException(Exception e);

	protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactoryNotNull(){
		// Created once and reused for every later start.
		if (factory == null) {
			factory = getIntentFactory(context);
		}
		return factory;
	}
	
	protected abstract IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context);


	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory;

	protected void signalFinish(int resultCode){
		signalFinish(originalIntent, taskerIntent, -1, resultCode);
	}

	/**
	 * A start id of -1 stops the service whatever starts came later, as stopSelf() does.
	 */
	protected void signalFinish(Intent originalIntent, final IntentTaskerActionPlugin taskerIntent, int startId, int resultCode){
		// The variable map is built by letting the plugin fill it; a null plugin yields an empty
		// map.
		TaskerPlugin.Setting.signalFinish(context, originalIntent, resultCode, BroadcastReceiverTasker.updateTaskerVars(context, taskerIntent,new Func3<Context, Intent, HashMap<String,String>>() {
			
			@Override
			public HashMap<String, String> call(Context callContext, Intent callIntent) throws Exception {
				HashMap<String, String> varsAndValues = new HashMap<String, String>();
				if(taskerIntent!=null)
					taskerIntent.fillLocalVarsAndValues(varsAndValues);
				return varsAndValues;
			}
		},false));
		// stopSelf(startId) stops the service only if startId is the most recent start.
		if (shouldStopOnSignalFinish())
			stopSelf(startId);
	}
	protected boolean shouldStopOnSignalFinish() {
		return true;
	}
	public void fireTaskerIntent(){
		// Fires on the calling thread, and the result finishes with start id -1.
		IntentTaskerActionPlugin taskerIntent = this.taskerIntent;
		taskerIntent.fireBase(getResultCallback());
	}
	public Action<Boolean> getResultCallback() {
		return getResultCallback(originalIntent, taskerIntent, -1);
	}
	public Action<Boolean> getResultCallback(final Intent originalIntent, final IntentTaskerActionPlugin taskerIntent, final int startId) {
		return new Action<Boolean>() {
			@Override
			public void run(Boolean success) {
				// success is unboxed, so a null result throws a NullPointerException; true maps to
				// OK and false to FAILED.
				if (success)
					signalFinish(originalIntent, taskerIntent, startId, TaskerPlugin.Setting.RESULT_CODE_OK);
				else
					signalFinish(originalIntent, taskerIntent, startId, TaskerPlugin.Setting.RESULT_CODE_FAILED);
			}
		};
	}
}
