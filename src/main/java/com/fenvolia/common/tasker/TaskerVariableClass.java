package com.fenvolia.common.tasker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One @TaskerVariable getter as a Tasker variable: its name (prefix plus Name, e.g. "ab" and
 * "rssi" give abrssi), its labels and the value read from an object by calling the getter.
 */
public class TaskerVariableClass {
	private TaskerVariable taskerVariable;
	private String prefix;
	private Method method;
	private boolean multiple;

	/**
	 * The method must carry the annotation and take no arguments.
	 */
	public TaskerVariableClass(TaskerVariable taskerVariable, String prefix, Method method) {
		// A getter that takes arguments is rejected here rather than failing later when it is
		// invoked with none.
		if (taskerVariable == null || method == null || method.getParameterTypes().length > 0)
			throw new IllegalArgumentException("Not a Tasker variable getter: " + method);
		this.taskerVariable = taskerVariable;
		this.prefix = prefix;
		this.method = method;
		// Copied from the annotation so that setMultiple can change it for one instance.
		this.multiple = taskerVariable.Multiple();
	}

	public int getMinApi() {
		return taskerVariable.MinApi();
	}

	public int getMaxApi() {
		return taskerVariable.MaxApi();
	}

	public String getLabel() {
		return taskerVariable.Label();
	}

	/**
	 * The annotation's Name, or else the getter name without "get", lower case (getMessage gives
	 * message), as Tasker local variables are lower case.
	 */
	public String getName() {
		// An empty Name means none was given in the annotation.
		String name = taskerVariable.Name();
		if (name.equals("")) {
			name = method.getName();
			// Only a leading "get" is cut, so isEnabled becomes "isenabled".
			if (name.startsWith("get"))
				name = name.substring(3);
			name = name.toLowerCase();
		}
		return name;
	}

	/**
	 * A null prefix counts as none.
	 */
	public String getOriginalName() {
		return (prefix == null ? "" : prefix) + getName();
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public String getValue(Object object) {
		Object value = invoke(object);
		return value == null ? null : value.toString();
	}

	public String[] getValueArray(Object object) {
		// The getter must return a String[]; any other type throws ClassCastException.
		return (String[]) invoke(object);
	}

	/**
	 * Reflection failures come back as IllegalArgumentException, the one callers catch.
	 */
	private Object invoke(Object object) {
		try {
			// The object must be of the getter's class; otherwise invoke itself throws
			// IllegalArgumentException.
			return method.invoke(object);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		} catch (InvocationTargetException e) {
			// The getter's own exception is unwrapped, so callers see its cause and not the
			// reflection wrapper.
			throw new IllegalArgumentException(e.getCause());
		}
	}

	/**
	 * Tasker relevant variable entry: name, label and description on separate lines, e.g.
	 * "%abrssi\nSignal Strength\nSignal Strength"; an array is named with "()", e.g. "%abpar()".
	 */
	@Override
	public String toString() {
		String htmlLabel = taskerVariable.HtmlLabel();
		// Without an HtmlLabel, the plain label is used on the third line too.
		if (htmlLabel.equals(""))
			htmlLabel = getLabel();
		return "%" + getOriginalName() + (isMultiple() ? "()" : "") + "\n" + getLabel() + "\n" + htmlLabel;
	}
}
