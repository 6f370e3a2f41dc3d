/*
 * Pairs an AutoApp with a boolean flag for an enable or disable request, both stored as given in
 * public fields.
 */
package com.fenvolia.autoapps;

public class BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp
		extends BroadcastReceiverAutoAppsActionRequestArguments {
	public AutoApp autoApp;
	public boolean enable;
	public BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp(AutoApp autoApp, boolean enable){
		this.autoApp=autoApp;
		this.enable = enable;
	}
}
