/*
 * Carries a license-check reply: a package name and whether it is licensed, both set by the
 * constructor and kept in public, mutable fields.
 */
package com.fenvolia.autoapps;

public class BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicenseResponse
		extends BroadcastReceiverAutoAppsActionRequestArguments {
	public String packageName;
	public boolean isLicensed;

	public BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicenseResponse(
			String packageName, boolean isLicensed) {
		this.packageName = packageName;
		this.isLicensed = isLicensed;
	}

}
