/*
 * Empty abstract base that the per-action argument holders extend; it declares no members.
 */
package com.fenvolia.autoapps;

public abstract class BroadcastReceiverAutoAppsActionRequestArguments {

}
