/*
 * Abstract set of AutoAppControl objects built from an AutoApps list and shared arguments, fixing
 * the generic types of Controls for AutoApp.
 */
package com.fenvolia.autoapps;

import com.fenvolia.common.adapter.Controls;

public abstract class AutoAppControls<TArgs extends AutoAppArgs, TAutoAppControl extends AutoAppControl<TArgs>>
		extends Controls<TArgs, AutoApp, TAutoAppControl, AutoApps> {

	public AutoAppControls(AutoApps list, TArgs args) {
		super(list, args);
	}

	private static final long serialVersionUID = -7446631247524655649L;

}
