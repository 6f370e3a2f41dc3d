/*
 * Lets an app supply its own lite check, which the compatibility query loads by class name through
 * reflection.
 */
package com.fenvolia.autoapps;

import android.content.Context;

public interface IIsLite {
	public boolean isLite(Context context);
}
