/*
 * Rebuilds typed Tasker plugin objects from a Tasker intent, a regular intent, or an intent URI
 * saved in preferences. Subclasses decide how an intent becomes a plugin.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;

import java.net.URISyntaxException;

public abstract class IntentTaskerPluginFactory<TIntent extends IntentTaskerPlugin> {
	
	protected Context context;

	public IntentTaskerPluginFactory(Context context){
		this.context = context;
	}
	public TIntent getFromRegularIntent(Intent intent){
		// Returns null unless overridden, which makes getFromPref return null as well.
		return null;
	}
	
	public abstract TIntent get(Intent taskerIntent);
	public TIntent getFromPref(String pref) {
		// The preference holds an intent URI. The plugin type id extra is read from the parsed
		// intent and written back through setTaskerValue before conversion. A missing preference
		// or a URI that fails to parse (which is reported) gives null.
		String taskerValue;
		String taskerValuePref = Preferences.getScreenPreference(context, pref);
		if (taskerValuePref!=null)
		{
			try {
				Intent intent = Intent.parseUri(taskerValuePref, Intent.URI_INTENT_SCHEME);
				if (intent!=null) {
					taskerValue = intent.getStringExtra(context.getString(R.string.config_tasker_plugin_type_id));				
					IntentTaskerPlugin.setTaskerValue(intent, context.getString(R.string.config_tasker_plugin_type_id), taskerValue);
					return getFromRegularIntent(intent);
				}
			} catch (URISyntaxException e) {
				com.fenvolia.common.Util.notifyException(context, e);
			}
		}
		return null;
		
	}


}
