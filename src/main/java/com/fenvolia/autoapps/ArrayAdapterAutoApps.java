/*
 * Lists AutoApp entries in an AdapterView by fixing ArrayAdapterFenvolia's generic types to
 * AutoApp, AutoApps and the given control types; the constructor only forwards context, view and
 * controls.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.widget.AdapterView;

import com.fenvolia.common.adapter.ArrayAdapterFenvolia;

public class ArrayAdapterAutoApps<TArgs extends AutoAppArgs, TAutoAppControls extends AutoAppControls<TArgs, TAutoAppControl>, TAutoAppControl extends AutoAppControl<TArgs>> extends ArrayAdapterFenvolia<AutoApp, AutoApps, TAutoAppControl, TAutoAppControls, TArgs> {
	public ArrayAdapterAutoApps(Context context,
								AdapterView<?> view, TAutoAppControls list) {
		super(context, view, list);
	}
	

	
}
