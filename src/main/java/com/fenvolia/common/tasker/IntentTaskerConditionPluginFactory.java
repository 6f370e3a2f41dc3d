package com.fenvolia.common.tasker;

import android.content.Context;

/**
 * Factory of condition plugin intents; each app builds its own condition types from the type id.
 */
public abstract class IntentTaskerConditionPluginFactory extends IntentTaskerPluginFactory<IntentTaskerConditionPlugin> {

	/**
	 * Only hands the context on to the base factory.
	 */
	public IntentTaskerConditionPluginFactory(Context context) {
		super(context);
	}
}
