/*
 * Per-plugin-instance condition state, identified by the plugin instance ID, which both equality
 * and hashing use. isConditionSatisfied runs the subclass test and stores its result, so the
 * previous outcome stays available for change detection; it starts as false. update copies a
 * plugin's current settings into the state.
 */
package com.fenvolia.autobluetooth.intent;

import com.fenvolia.common.tasker.IntentTaskerPlugin;

public abstract class IntentState<TIntent extends IntentTaskerPlugin, TUpdate> {
    private String pluginInstanceId;

	public String getPluginInstanceId() {
        return pluginInstanceId;
    }

    public void setPluginInstanceId(String pluginInstanceId) {
        this.pluginInstanceId = pluginInstanceId;
    }

    public IntentState(TIntent taskerIntent) {
        setPluginInstanceId(taskerIntent.getPluginInstanceID());
    }

    public boolean isConditionSatisfied(TUpdate update) {
        boolean conditionSatisfied = isConditionSatisfiedSpecific(update);
        // Overwrites the previous result, so callers that need the old value must read
        // isLastConditionSatisfied first.
        setLastConditionSatisfied(conditionSatisfied);
        return conditionSatisfied;
    }

    protected abstract boolean isConditionSatisfiedSpecific(TUpdate update);

    @Override
    public boolean equals(Object o) {
        // Equal when the instance IDs match, whatever the thresholds.
        return ((IntentState) o).getPluginInstanceId().equals(getPluginInstanceId());
    }

    @Override
    public int hashCode() {
        return getPluginInstanceId().hashCode();
    }
    
    private boolean lastConditionSatisfied = false;

	public boolean isLastConditionSatisfied() {
		return lastConditionSatisfied;
	}

	public void setLastConditionSatisfied(boolean lastConditionSatisfied) {
		this.lastConditionSatisfied = lastConditionSatisfied;
	}
    
    public abstract void update(TIntent taskerIntent);
}
