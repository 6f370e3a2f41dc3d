/*
 * Control holding one AutoApp; getAutoApp and setAutoApp only rename the inherited getItem and
 * setItem.
 */
package com.fenvolia.autoapps;

import com.fenvolia.common.adapter.Control;

public abstract class AutoAppControl<TArgs extends AutoAppArgs> extends Control<TArgs, AutoApp> {

	public AutoApp getAutoApp() {
		return getItem();
	}

	public void setAutoApp(AutoApp autoApp) {
		setItem(autoApp);
	}
	
	
	public AutoAppControl(AutoApp autoApp) {
		super(autoApp);
	}

}
