/*
 * Builds a list of icons by reading the static fields of a drawable class through reflection, each
 * field's int value becoming the resource id and its name the resource name. Subclasses choose
 * that class in getDrawableClass, which the constructor calls. Lookups scan the list and, on a
 * miss, return a default icon or null.
 */
package com.fenvolia.systemicons;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public abstract class DrawableIcons extends ArrayList<SystemIcon> {

	private int defaultResId;
	private String defaultResName;

	public abstract Class<?> getDrawableClass();

	public DrawableIcons()
	{
		this(false);
	}
	public DrawableIcons(boolean none) {

		super();

		// True skips the reflection scan and leaves the list empty.
		if (none) return;

		Class<?> drawablesClass=getDrawableClass();

		if (drawablesClass==null) {
			return;
		}

		Field[] fields = drawablesClass.getDeclaredFields();

		// Every static field of the drawable class is a resource id
		for (Field field : fields) {
			if (Modifier.isStatic(field.getModifiers())) {
				try {
					// A static field that is not an int makes getInt throw; it is printed and
					// skipped, and loading goes on.
					add(field.getInt(null),field.getName());

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void add(Integer resId, String resName) {
		add(new SystemIcon(resId, resName));
	}


	public DrawableIcons(int defaultResId, String defaultResName) {
		// The reflection scan runs first, so the default applies only to lookups and is never
		// added to the list.
		this();
		
		this.defaultResId = defaultResId;
		this.defaultResName = defaultResName;
	}

	public SystemIcon getByName(String resName) {
		if (resName == null || resName.equals("")) {
			return getDefaultOrNull();
		}
		// The first match wins, so entries added ahead of others shadow later ones with the same
		// name.
		for (SystemIcon icon : this) {
			if (icon.getResName().equals(resName)) {
				return icon;
			}
		}

		return getDefaultOrNull();
	}

	private SystemIcon getDefaultOrNull() {
		// A fresh instance on each call; null when no default name was given.
		return defaultResName == null ? null : new SystemIcon(defaultResId, defaultResName);
	}
	
	public SystemIcon getByResId(int id) {
		for (SystemIcon icon : this) {
			if (icon.getResId() == id) {
				return icon;
			}
		}
		
		return getDefaultOrNull();
	}

	private static final long serialVersionUID = 6476965849420620924L;

}
