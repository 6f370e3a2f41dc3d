/*
 * Bundles the context, type key and item that each update action receives.
 */
package com.fenvolia.appupdates;

import android.content.Context;

public class UpdateItemExecutionParams {
	public Context context;
	public String type;
	public UpdatesItem updatesItem;
}
