/*
 * Keeps the list of requested condition states and evaluates updates against one plugin instance
 * or against all of them. The list is created lazily by the subclass factory. States are added or
 * refreshed from plugins and found by instance ID, and each evaluation records its result in the
 * state.
 */
package com.fenvolia.autobluetooth.intent;

import android.content.Context;
import android.util.Log;

import com.fenvolia.common.tasker.IntentTaskerPlugin;

public abstract class IntentStateHelper<TIntent extends IntentTaskerPlugin, TUpdate, TState extends IntentState<TIntent, TUpdate>, TStates extends IntentStates<TIntent, TUpdate, TState>> {

	private TStates states;

	public synchronized TStates getStates() {
        // Lazy creation is synchronized so two first callers get the same list.
        if (states == null) {
        	states = getNewStates();
        }
        return states;
    }

    public void setStates(TStates states) {
		this.states = states;
	}
    
    protected abstract TStates getNewStates();
    
    private Context context;

    public IntentStateHelper(Context context) {
        this.context = context;
    }

    public void addRequestedState(TIntent taskerIntent) {
    	// Lookup by instance ID means a re-queried plugin refreshes its existing state instead of
    	// adding a duplicate.
    	TState state = getStates().get(taskerIntent);
        if (state == null) {
            state = getNewState(taskerIntent);
            getStates().add(state);
        }
        state.update(taskerIntent);
    }

    public boolean isStateSatisfied(TIntent taskerIntent, TUpdate update) {
        boolean conditionStateSatisfied = false;

        // An unregistered instance yields false. Evaluating also overwrites the state's last
        // result, which the all-states overload compares against.
        TState state = getStates().get(taskerIntent);
        if (state != null) {
        	conditionStateSatisfied = state.isConditionSatisfied(update);
            Log.v(IntentBluetoothService.TAG, "Is stateSatisfiedOne:" + conditionStateSatisfied);
        }

        return conditionStateSatisfied;
    }
    
    public boolean isStateSatisfied(TUpdate update) {
        boolean everStateSatisfiedChanged = false;

        for (TState requestedState : getStates()) {
            // Read before evaluating, because isConditionSatisfied overwrites it.
            boolean lastConditionSatisfied = requestedState.isLastConditionSatisfied();
            boolean currentConditionsSatisfied = requestedState.isConditionSatisfied(update);
            // XOR flags a flip in either direction: last false and now true, or the reverse. Once
            // set, the flag stays set through |=. Every state is still evaluated so each last
            // result stays current, and an empty list returns false.
            everStateSatisfiedChanged |= lastConditionSatisfied ^ currentConditionsSatisfied;
            Log.v(IntentBluetoothService.TAG, "Is stateSatisfiedAll:" + everStateSatisfiedChanged);
        }

        return everStateSatisfiedChanged;
    }

    protected abstract TState getNewState(TIntent taskerIntent) ;
}
