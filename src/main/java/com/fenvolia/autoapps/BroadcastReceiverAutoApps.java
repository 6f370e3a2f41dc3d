/*
 * Receives broadcasts for this package and hands each to the first registered action whose action
 * string matches the intent. The action list is static and built once on the first receive, from
 * three built-in actions plus whatever a subclass adds in fillSpecificActions; every receiver
 * instance then shares it. It also offers a license check that asks the hub and reads back the
 * stored answer.
 */
package com.fenvolia.autoapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Util;
import com.fenvolia.common.action.Func2;

public class BroadcastReceiverAutoApps extends BroadcastReceiver {
	public static final String ACTION_CHECK_AUTOAPPS_LICENSE = "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE";
	public static final String EXTRA_VERSION_NAME = "com.fenvolia.autoapps.EXTRA_VERSION_NAME";
	public static final String ACTION_RESPONSE_COMPATIBILITY = "com.fenvolia.autoapps.ACTION_RESPONSE_COMPATIBILITY";
	public static final String ACTION_QUERY_COMPATIBILITY = "com.fenvolia.autoapps.ACTION_QUERY_COMPATIBILITY";
	public static final String ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE = "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE";
	public static final String EXTRA_PACKAGE_NAME = "com.fenvolia.autoapps.EXTRA_PACKAGE_NAME";
	public static final String EXTRA_IS_UNLOCKED = "com.fenvolia.autoapps.EXTRA_IS_UNLOCKED";
	/**
	 * Shared by all receivers and filled only once, so the actions keep the context from the first
	 * receive.
	 */
	private static BroadcastReceiverAutoAppsActions actions;
	
	/**
	 * Synchronized so concurrent first calls don't build two lists. If the callback throws, the
	 * error is reported and the list built so far is kept for every later call, since actions is
	 * no longer null.
	 */
	private synchronized static BroadcastReceiverAutoAppsActions getActions(Context context, Func2<BroadcastReceiverAutoAppsActions, BroadcastReceiverAutoAppsActions> actionsToFill){
		if(actions == null){
			actions = new BroadcastReceiverAutoAppsActions();
			try{
				actions.addAll(actionsToFill.call(actions));
			}catch(Exception e){
				Util.notifyException(context, e);
			}
		}
		return actions;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This callback runs only while the static list has not been created yet.
		for(BroadcastReceiverAutoAppsAction action:getActions(context, new Func2<BroadcastReceiverAutoAppsActions, BroadcastReceiverAutoAppsActions>(){
			@Override
			public BroadcastReceiverAutoAppsActions call(BroadcastReceiverAutoAppsActions actions) throws Exception {
		    	actions.add(new BroadcastReceiverAutoAppsActionEnableDisableApp(context));
		    	actions.add(new BroadcastReceiverAutoAppsActionCheckLicenseResponse(context));
		    	actions.add(new BroadcastReceiverAutoAppsActionQueryCompatibility(context));
		    	fillSpecificActions(context, actions);
		    	return actions;
			}
		})){
			// Stops at the first match, so an earlier action hides any later one with the same
			// action string.
			if(action.execute(intent)){
				break;
			}
		}
		intent.getAction();
	}
	/**
	 * Hook for subclasses to register extra actions; it runs only during the first receive.
	 */
	protected void fillSpecificActions(Context context, BroadcastReceiverAutoAppsActions broadcastReceiverAutoAppsActions) {
	}
	/**
	 * The broadcast is asynchronous, so the returned flag is the answer stored from an earlier
	 * response, not the reply to this request.
	 */
	public static boolean checkAutoAppsLicense(Context context){
    	BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense args = new BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense(context.getPackageName());
		(new BroadcastReceiverAutoAppsActionCheckLicense(context)).request(args);
    	return BroadcastReceiverAutoAppsActionCheckLicenseResponse.isLicensed(context);
	}

}
