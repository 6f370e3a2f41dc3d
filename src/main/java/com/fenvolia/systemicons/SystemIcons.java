/*
 * An icon list over the platform's android.R.drawable class, plus a helper that puts an app's own
 * drawables ahead of the platform ones.
 */
package com.fenvolia.systemicons;

import android.R;

public class SystemIcons extends DrawableIcons {

	@Override
	public Class<R.drawable> getDrawableClass() {
		return R.drawable.class;
	}

	/**
	 * Calls the no-argument parent constructor implicitly, so the platform drawables are loaded.
	 */
	public SystemIcons() {
		
	}

	public SystemIcons(boolean none) {
		super(none);
	}

	public SystemIcons(int defaultResId, String defaultResName) {
		super(defaultResId, defaultResName);
	}

	private static final long serialVersionUID = -311204691440094566L;

	public static SystemIcons getAllAppIcons(final Class<?> drawableClass,
			String appName) {
		// The fallback uses the library's launcher icon but reports appName as its name.
		SystemIcons allIcons = new SystemIcons(com.fenvolia.common.R.drawable.ic_launcher, appName);
		// Inserted at index 0 so app icons shadow platform icons of the same name.
		allIcons.addAll(0, new DrawableIcons() {

			private static final long serialVersionUID = 6564757494735463992L;

			@Override
			public Class<?> getDrawableClass() {
				return drawableClass;
			}
		});

		return allIcons;

	}

}
