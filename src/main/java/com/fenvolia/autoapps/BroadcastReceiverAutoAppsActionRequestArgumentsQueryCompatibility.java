/*
 * Empty argument holder, since the compatibility query's fillRequestIntent adds nothing to its
 * request intent.
 */
package com.fenvolia.autoapps;

public class BroadcastReceiverAutoAppsActionRequestArgumentsQueryCompatibility extends
		BroadcastReceiverAutoAppsActionRequestArguments {

}
