/*
 * List of condition states with lookup by plugin instance ID, given either as a string or via a
 * plugin. Lookups scan linearly and return the first match, or null.
 */
package com.fenvolia.autobluetooth.intent;

import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.ArrayList;

public abstract class IntentStates<TIntent extends IntentTaskerPlugin, TUpdate, TState extends IntentState<TIntent,TUpdate>> extends ArrayList<TState> {

	private static final long serialVersionUID = -827294306772563746L;
	
	
	public TState get(String instanceID) {
        for (TState state : this) {
            // instanceID must be non-null, since equals is called on it.
            if (instanceID.equals(state.getPluginInstanceId())) {
                return state;
            }
        }
        return null;
    }
	
	
	public TState get(TIntent taskerPlugin) {
        return get(taskerPlugin.getPluginInstanceID());
    }

}
