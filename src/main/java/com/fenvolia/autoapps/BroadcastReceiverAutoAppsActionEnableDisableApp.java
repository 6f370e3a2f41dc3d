/*
 * Lets the hub turn another app's ActivityLaunchApp entry on or off. The request names the target
 * package's receiver and carries a boolean; on receipt the target sets its own ActivityLaunchApp
 * component's enabled state without killing its process. The direction is hub-to-app, so no hub
 * component is added.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BroadcastReceiverAutoAppsActionEnableDisableApp extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp> {
	private static final String ACTION_ENABLE_DISABLE_APP = "com.fenvolia.autoapps.ACTION_ENABLE_DISABLE_APP";
	public static final String EXTRA_ENABLE_DISABLE = "com.fenvolia.autoapps.EXTRA_ENABLE_DISABLE";

	public BroadcastReceiverAutoAppsActionEnableDisableApp(Context context) {
		super(context);
	}

	@Override
	public String getAction() {
		return ACTION_ENABLE_DISABLE_APP;
	}

	@Override
	protected void executeSpecific(Intent intent) {
		// Defaults to true, so an intent without the extra enables the activity.
		boolean enableDisable = intent.getBooleanExtra(EXTRA_ENABLE_DISABLE, true);
    	ComponentName component = new ComponentName(context.getPackageName(), ActivityLaunchApp.class.getName());
    	enableDisableApp(context, component, enableDisable);
	}

	@Override
	public void fillRequestIntent(Intent intent,
			BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp arguments) {
		// Uses getPackage, so when only the lite version is installed the lite app receives the
		// request.
		ComponentName component = new ComponentName(arguments.autoApp.getPackage(), BroadcastReceiverAutoApps.class.getName());
		intent.setComponent(component);
        intent.putExtra(EXTRA_ENABLE_DISABLE, arguments.enable);
	}
	
	
	/**
	 * Writes an explicit enabled or disabled state, never the default state. DONT_KILL_APP keeps
	 * the app's process running while the change takes effect.
	 */
	public static void enableDisableApp(Context context, ComponentName component, boolean enable){
		int enableDisableValue = enable?PackageManager.COMPONENT_ENABLED_STATE_ENABLED:PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    	context.getPackageManager().setComponentEnabledSetting(component, enableDisableValue, PackageManager.DONT_KILL_APP);
	}

	@Override
	protected Direction getDirection() {
		return Direction.AutoAppsToApp;
	}
}
