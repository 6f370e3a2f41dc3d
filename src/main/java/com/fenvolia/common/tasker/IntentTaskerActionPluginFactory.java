package com.fenvolia.common.tasker;

import android.content.Context;

/**
 * Factory of action plugin intents; each app builds its own action types from the type id.
 */
public abstract class IntentTaskerActionPluginFactory extends IntentTaskerPluginFactory<IntentTaskerActionPlugin> {

	/**
	 * Only hands the context on to the base factory.
	 */
	public IntentTaskerActionPluginFactory(Context context) {
		super(context);
	}
}
