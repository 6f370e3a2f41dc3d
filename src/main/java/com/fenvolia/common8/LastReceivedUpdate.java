/*
 * Holds one received update with the wall-clock time it arrived, optionally logs it, and asks for
 * a plugin query when a config activity class is given. It can also export the update's values as
 * local variables. Subclasses supply the log sink, the config class, an optional empty fallback
 * and extra setup in init().
 */
package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.Date;
import java.util.HashMap;

public abstract class LastReceivedUpdate<T> {

	private T update;
	protected Context context;
	private long time;
	

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	protected abstract Class<?> getActivityConfigClass();

	protected LastReceivedUpdate(Context context, T update, boolean doLogs) {
		this.context = context;
		this.update = update;
		this.time = new Date().getTime();
		if (doLogs)
			insertLog(String.format("New %s: %s;", getUpdateTypeName(), getUpdate()));
		// getActivityConfigClass and init run inside this constructor, before subclass field
		// initialisers, so overrides must not rely on subclass fields.
		if (getActivityConfigClass() != null)
			IntentTaskerActionPlugin.RequestQuerySetOk(context, getActivityConfigClass());
		init();
	}

	public T getUpdate() {
		// A non-null fallback is cached; if getEmptyUpdate returns null, it is asked again on
		// every call.
		if (update == null)
			update = getEmptyUpdate();
		return update;
	}

	protected T getEmptyUpdate() {
		return null;
	}

	public void setUpdate(T update) {
		this.update = update;
	}

	protected void init() {

	}

	protected String getUpdateTypeName() {
		return getUpdate() == null ? "update" : getUpdate().getClass().getName();
	}

	protected abstract void insertLog(String message);

	public void addVariables(HashMap<String, String> varsAndValues,
			String localVarSuffix) {
		if (getUpdate() != null)
			varsAndValues.putAll(IntentTaskerPlugin.getLocalVarAndValues(
					context, localVarSuffix, getUpdate()));
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * True when fewer than the given milliseconds have passed since time; stamped at 1000, checked
	 * at 1400 with 500 gives 400 < 500, so true.
	 */
	public boolean wasLessThanMilissecondsAgo(long milisecondsAgo) {
		long lastTime = getTime();
		long timeNow = new Date().getTime();
		long difference = timeNow - lastTime;
		return difference < milisecondsAgo;
	}
	
	
}
