/*
 * Holds the one package name argument for a license-check request, stored by the constructor in a
 * public, mutable field.
 */
package com.fenvolia.autoapps;

public class BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense extends
		BroadcastReceiverAutoAppsActionRequestArguments {

	public String packageName;
	
	public BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense(
			String packageName) {
		this.packageName = packageName;
	}

}
