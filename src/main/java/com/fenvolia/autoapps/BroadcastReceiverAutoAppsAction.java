/*
 * Handles one broadcast message type: a subclass both sends it with request and handles it with
 * execute when an incoming intent's action string equals getAction. Direction decides addressing:
 * app-to-hub requests are pointed at the hub's receiver after fillRequestIntent runs, overriding
 * any component it set, while the other direction relies on fillRequestIntent to name the target.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class BroadcastReceiverAutoAppsAction<TArgs extends BroadcastReceiverAutoAppsActionRequestArguments> {
	protected Context context;
	public BroadcastReceiverAutoAppsAction(Context context){
		this.context = context;
	}
	public abstract String getAction();
	public abstract void fillRequestIntent(Intent intent, TArgs args);
	protected enum Direction{AutoAppsToApp,AppToAutoApps}
	protected abstract void executeSpecific(Intent intent);
	protected abstract Direction getDirection();
	
	public void request(TArgs args){
		Intent request = new Intent(getAction());
		fillRequestIntent(request, args);
		if(getDirection() == Direction.AppToAutoApps){
			setAutoAppsComponent(request);
		}
		context.sendBroadcast(request);	
	}
	
	/**
	 * Returns whether the intent was handled, so the receiver can stop trying further actions.
	 */
	public boolean execute(Intent intent){
		String myAction = getAction();
		String intentAction = intent.getAction();
		boolean doExecute = myAction.equals(intentAction);
		if(doExecute){
			executeSpecific(intent);
			return true;
		}else{
			return false;
		}
		
	}
	public static void setAutoAppsComponent(Intent request) {
		request.setComponent(new ComponentName(AutoApps.AUTOAPPSHUB_PACKAGE, "com.fenvolia.autoappshub.broadcastreceiver.BroadcastReceiverAutoApps"));
	}
}
