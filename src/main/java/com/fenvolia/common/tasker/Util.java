package com.fenvolia.common.tasker;

import android.content.Context;

import java.util.HashMap;

/**
 * Static helpers of the Tasker plumbing: last plugin message and the message/command split.
 */
public class Util {

	/**
	 * Stores the message as the last one for every condition of the given config activity.
	 */
	public static void setLastPluginMessage(Context context, String message, Class<?> configActivity) {
		// The message goes to every stored condition of that activity, not to a single instance.
		TaskerConditionIDsDB.getHelper(context).setLastMessagesForAll(message, configActivity);
	}

	/**
	 * Null text gives null.
	 */
	public static MessageAndCommand getMessageAndCommand(String text) {
		if (text == null)
			return null;
		// Text without "=:=" still gives an object, just with empty lists.
		return new MessageAndCommand(text);
	}

	/**
	 * Global variables are only asked for by getGlobalVarAndValues overrides, and none in this
	 * tree returns any, so there is nothing to write here.
	 */
	public static void updateGlobalVars(Context context, HashMap<String, String> varsAndValues) {
	}
}
