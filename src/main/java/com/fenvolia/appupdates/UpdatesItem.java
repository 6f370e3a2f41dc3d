package com.fenvolia.appupdates;

import android.content.Context;

import java.util.Map;

/**
 * One update from the updates JSON, read by Gson: its version, the type that picks how it is
 * shown ("urlnotification" or "activitynotification"), title, text and type arguments ("url" or
 * "activity").
 */
public class UpdatesItem {
	/**
	 * Gson fills these fields from the JSON keys with the same names, so renaming a field changes
	 * which key it reads.
	 */
	private int version;
	private String type;
	private String title;
	private String text;
	private Map<String, String> arguments;

	public int getVersion() {
		return version;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public Map<String, String> getArguments() {
		return arguments;
	}

	/**
	 * Shows the update as its type says; an unknown type does nothing.
	 */
	public void executeUpdate(Context context) {
		// The type travels with the item itself, so UpdateItemExecution gets both the display
		// choice and the title, text and arguments.
		UpdateItemExecutionParams params = new UpdateItemExecutionParams();
		params.context = context;
		params.type = type;
		params.updatesItem = this;
		new UpdateItemExecution().execute(params);
	}
}
