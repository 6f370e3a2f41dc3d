/*
 * Base for control arguments, carrying the Context that controls need.
 */
package com.fenvolia.autoapps;

import android.content.Context;

public abstract class AutoAppArgs {
	public Context context;

	public AutoAppArgs(Context context) {
		super();
		this.context = context;
	}
	
}
