/*
 * Answers plugin condition queries: each broadcast builds a condition object, decides whether it
 * is satisfied, and returns 16 for satisfied or 17 for not as the result code, adding variables on
 * success. Event-style conditions also keep a per-instance last message in TaskerConditionIDsDB,
 * overwritten with a marker string once consumed so the same message fires only once. Static
 * fields record when the last query arrived, letting other code ask whether queries are still
 * pending or never come. Static helpers turn @TaskerVariable getters into variable descriptions
 * and keep the last message and target in screen preferences for target-aware matching.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Preferences;
import com.fenvolia.common8.Api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public abstract class BroadcastReceiverQuery extends BroadcastReceiverTasker<IntentTaskerConditionPlugin> {
	private static final String LAST_MESSAGE = "lastmessa";
	public static final String LAST_TARGET = "lasttarget";
	/**
	 * Marker passed to isMessageMatch as the value that never counts as a match.
	 */
	private static final String invalidMessage = "$%&/%#/&#%#$%##";
	/**
	 * Marker stored in TaskerConditionIDsDB to mean the last message was already consumed.
	 */
	private static String invalid_message = "WTF@\u00a3@\u00a31\u00a71@\u20ac1\u20ac\u20ac@\u00a3}}]";
	/**
	 * Time in milliseconds of the latest onReceive; static so it outlives the receiver instance.
	 */
	private static long lastQuery;
	private static boolean waitingForQuery;
	private static String eventStatusPref = "invalidMessagePref";
	/**
	 * Set by the delayed check in setWaitingForQuery when no query came within two seconds; every
	 * onReceive clears it.
	 */
	private static boolean noConditions = false;
	IntentTaskerConditionPluginFactory factory;
	private IntentTaskerConditionPlugin taskerIntent;
	/**
	 * Defaults to 16, the satisfied code used by setResultCodeFromConditionSatisfied.
	 */
	protected int resultCode = 16;
	private Intent originalIntent;
	
	public static boolean areThereConditions(){
		return !noConditions;
	}
	
	/**
	 * If no query arrives within two seconds (onReceive clears waitingForQuery), concludes that no
	 * condition is configured. Once noConditions is true no check is scheduled, so it stays true
	 * until the next query.
	 */
	public static void setWaitingForQuery(){
		waitingForQuery = true;
		if (!noConditions) com.fenvolia.common.Util.doAfterSeconds(2, new Runnable() {
			
			@Override
			public void run() {
				if (waitingForQuery) noConditions = true;
				
			}
		}, true);
	}
	
	/**
	 * True when no conditions exist, false while a query is awaited; otherwise elapsed time
	 * decides, e.g. lastQuery 1000 ms ago with milis 500 gives true.
	 */
	public static boolean isLastQueryMoreThanMilisecondsAgo(int milis){
		if (noConditions) return true;
		if (waitingForQuery) return false;
		long now = new Date().getTime();
		
		boolean isLongEnough = now - lastQuery > milis;
		return isLongEnough;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
	    super.onReceive(context, intent);
		originalIntent = intent;
		// Recording the time and clearing both flags here is what ends a wait started by
		// setWaitingForQuery.
		lastQuery = new Date().getTime();
		waitingForQuery = false;
		noConditions = false;
		// Also pushes the current resultCode as a provisional result before the decision below.
		IntentTaskerConditionPlugin taskerIntent = setResultIntent(context, intent); 
		if (taskerIntent == null) throw new TaskerIntentException("Type " + IntentTaskerPlugin.getTaskerIntentType(context, intent) +  " not being created.");
		this.taskerIntent = taskerIntent;
		onReceiveSpecific(context, taskerIntent);
		
		if (isEventPlugin(taskerIntent)) {
			// A missing entry or the marker string counts as invalid, so an event fires only when
			// a fresh message was stored.
			boolean messageValid = isLastMessageValid(context, taskerIntent);
			
			if (messageValid) {
				// Real events consume the message before the check, so it cannot trigger again
				// even when the check fails.
				if (taskerIntent.isTaskerEvent()) setLastMessageInvalid(context, taskerIntent);
				boolean conditionSatisfied = setResultCodeFromConditionSatisfied(context, taskerIntent);
				if (conditionSatisfied) {
					setLastMessageInvalid(context, taskerIntent);
					if (taskerIntent.isTaskerEvent()) {
						if (conditionSatisfied) Analytics.trackBroadcastReceiverTasker(context, this, taskerIntent, "event");
					}
					else {
						// A non-event condition acting as an event asks for a new query after a
						// hit; the message is already invalidated, so that query reports 17 unless
						// a new message arrives first.
						requestQuery();
						Analytics.trackBroadcastReceiverTasker(context, this, taskerIntent, "fake-event");
					}					
				}
			} else {
				// An invalid message forces 17 without consulting the condition.
				setLastMessageInvalid(context, taskerIntent);
				resultCode = 17;
			}
		} else {
			boolean satisfied = setResultCodeFromConditionSatisfied(context, taskerIntent);		
			if (satisfied) Analytics.trackBroadcastReceiverTasker(context, this, taskerIntent, "non-event");
		}
		
		// Every branch above has set resultCode by now.
		setResultCode( resultCode);
		
	}
	
	public Intent getOriginalIntent() {
		return originalIntent;
	}
	
	private boolean setResultCodeFromConditionSatisfied(Context context, IntentTaskerConditionPlugin taskerIntent){
		boolean conditionSatisfied = isConditionSatisfied(context, taskerIntent);
		// Variables are attached only on success, so an unsatisfied result carries none.
		resultCode = conditionSatisfied ? 16 : 17;
		if (conditionSatisfied) setVars(context, taskerIntent);
		return conditionSatisfied;
	}
	
	private void requestQuery(){
		 // Reads the context field stored by the base onReceive, so it must run after onReceive.
		 IntentTaskerActionPlugin.RequestQuery(context, getConfigActivity());
	}
	
	private boolean isEventPlugin(IntentTaskerConditionPlugin taskerIntent) {
		return taskerIntent.isEvent();
	}
	
	protected boolean isConditionSatisfied(Context context, IntentTaskerConditionPlugin taskerIntent){
		return taskerIntent.isConditionSatisfiedBase();
	}
	
	protected String getEventStatus(Context context){
		return Preferences.getScreenPreference(context, eventStatusPref);
	}
	
	/**
	 * Entries are keyed by plugin instance ID together with the config activity.
	 */
	protected void setLastMessage(Context context, IntentTaskerConditionPlugin taskerIntent, String message){
		TaskerConditionIDsDB db = TaskerConditionIDsDB.getHelper(context);
		String id = taskerIntent.getPluginInstanceID();
		TaskerConditionID newId = new TaskerConditionID(id, message, taskerIntent.getConfigActivity());
		db.setLastMessage(newId);
	}
	
	protected void setLastMessageInvalid(Context context, IntentTaskerConditionPlugin taskerIntent){
		setLastMessage(context, taskerIntent, invalid_message);
	}
	
	protected boolean isLastMessageValid(Context context, IntentTaskerConditionPlugin taskerIntent){
		TaskerConditionIDsDB db = TaskerConditionIDsDB.getHelper(context);
		TaskerConditionID id = db.getLastMessage(taskerIntent.getPluginInstanceID(), taskerIntent.getConfigActivity());
		return id != null && !invalid_message.equals(id.getLastMessage());
	}
	
	private Class<?> getConfigActivity() {
		return getTaskerIntent().getConfigActivity();
	}
	
	
	private void onReceiveSpecific(Context context, IntentTaskerConditionPlugin taskerIntent) {
		taskerIntent.onCalledByBroadcastReceiverQuery();
	}
	
	protected IntentTaskerConditionPlugin setResultIntent(Context context, Intent broadcastReceiverIntent){
		IntentTaskerConditionPlugin taskerIntent = getIntentFactoryNotNull().get(broadcastReceiverIntent); 

		setResultCode(resultCode);
		return taskerIntent;

	}
	
	/**
	 * A null object yields an empty list; otherwise the variables of its runtime class are
	 * described.
	 */
	public static <T> ArrayList<TaskerVariableClass> getTaskerVariableClasses(Context context, String prefix, T lastUpdate) {
		ArrayList<TaskerVariableClass> lastUpdateVarsClasses = new ArrayList<TaskerVariableClass>();
		if (lastUpdate != null) {
			Class<? extends Object> clazz = lastUpdate.getClass();
			lastUpdateVarsClasses.addAll(getTaskerVariableClassesFromClass(prefix, clazz));
		} 
		return lastUpdateVarsClasses;
	}

	/**
	 * Getters for which TaskerVariableClass throws IllegalArgumentException are skipped, those
	 * outside the running API range are dropped, and the rest are sorted by label with
	 * case-sensitive compareTo, so "Zeta" sorts before "alpha".
	 */
	public static ArrayList<TaskerVariableClass> getTaskerVariableClassesFromClass(String prefix, Class<?> clazz) {
		ArrayList<TaskerVariableClass> lastUpdateVarsClasses = new ArrayList<TaskerVariableClass>();
		if (clazz != null) {
			ArrayList<Method> methods = getMethodsFromLastUpdateType(clazz);
			for (Method method : methods) {
				try {
					TaskerVariableClass var = new TaskerVariableClass(method.getAnnotation(TaskerVariable.class), prefix, method);
					if (Api.isMin(var.getMinApi()) && Api.isMax(var.getMaxApi())) 
						lastUpdateVarsClasses.add(var);
				} catch (IllegalArgumentException e) {
				}

			}
		}
		Collections.sort(lastUpdateVarsClasses, new Comparator<TaskerVariableClass>() {

			@Override
			public int compare(TaskerVariableClass lhs, TaskerVariableClass rhs) {
				return lhs.getLabel().compareTo(rhs.getLabel());
			}
			
		});
		return lastUpdateVarsClasses;
	}

	public static <T> ArrayList<String> getVarNames(String prefix, Class<T> cls) {
		return getVarNames(prefix, cls, null);
	}

	public static <T> ArrayList<String> getVarNames(String prefix, Class<T> cls, ArrayList<String> mandatoryVars) {
		return getVarNames(prefix, cls, mandatoryVars, false);
	}

	/**
	 * With multiple set, each variable is marked before toString builds its name.
	 */
	public static <T> ArrayList<String> getVarNames(String prefix, Class<T> cls, ArrayList<String> mandatoryVars, boolean multiple) {
		ArrayList<String> vars = new ArrayList<String>();
		ArrayList<TaskerVariableClass> varsTaskerVars = getVars(prefix, cls, mandatoryVars);
		for (TaskerVariableClass varTaskerVars : varsTaskerVars) {
			if (multiple) varTaskerVars.setMultiple(true);
			vars.add(varTaskerVars.toString());
		}
		return vars;
	}

	public static <T> ArrayList<TaskerVariableClass> getVars(String prefix, Class<T> cls) {
		return getVars(prefix, cls, null);
	}

	/**
	 * Keeps the order getMethods returns, with no sorting, and lets constructor exceptions
	 * propagate; a non-null mandatoryVars keeps only names it contains.
	 */
	public static <T> ArrayList<TaskerVariableClass> getVars(String prefix, Class<T> cls, ArrayList<String> mandatoryVars) {
		ArrayList<Method> methods = getMethodsFromLastUpdateType(cls);
		ArrayList<TaskerVariableClass> taskerVarsVars = new ArrayList<TaskerVariableClass>();

		for (Method method : methods) {
			TaskerVariableClass varTaskerVar = new TaskerVariableClass(method.getAnnotation(TaskerVariable.class), prefix, method);
			if (Api.isMin(varTaskerVar.getMinApi()) && Api.isMax(varTaskerVar.getMaxApi())) {
				if (mandatoryVars == null || mandatoryVars.contains(varTaskerVar.getName())) taskerVarsVars.add(varTaskerVar);
			}
		}

		return taskerVarsVars;
	}

	private static <T> ArrayList<Method> getMethodsFromLastUpdateType(Class<T> cls) {
		ArrayList<Method> methods = new ArrayList<Method>();
		// getMethods also returns public inherited methods, so annotated getters of superclasses
		// count.
		for (Method method : cls.getMethods()) {
			if (method.isAnnotationPresent(TaskerVariable.class)) methods.add(method);
		}
		return methods;
	}

	public HashMap<String, String> fillLocalVarsAndValues(HashMap<String, String> varsAndValues, String varMessage, String varCommand, String varCommandParamsPrefix) {
		return fillLocalVarsAndValues(context, varsAndValues, varMessage, varCommand, varCommandParamsPrefix);
	}

	/**
	 * Params are numbered from 1: params [a, b] with prefix "p" give p1=a and p2=b. A single
	 * command goes under varCommand itself; two go under varCommand1 and varCommand2. An
	 * unparsable message leaves the map unchanged.
	 */
	public static HashMap<String, String> fillLocalVarsAndValues(Context context, HashMap<String, String> varsAndValues, String varMessage, String varCommand, String varParamsPrefix) {
		String lastMessage = getLastMessage(context);
		MessageAndCommand messageAndCommand = Util.getMessageAndCommand(lastMessage);
		if (messageAndCommand != null) {
			varsAndValues.put(varMessage, messageAndCommand.getMessage());
			int i = 1;
			for (String param : messageAndCommand.getCommandParams()) {
				varsAndValues.put(varParamsPrefix + i, param);
				i++;
			}
			if (messageAndCommand.getCommand().size() == 1) {
				varsAndValues.put(varCommand, messageAndCommand.getCommand().get(0));
			} else if (messageAndCommand.getCommand().size() > 1) {
				for (i = 0; i < messageAndCommand.getCommand().size(); i++) {
					varsAndValues.put(varCommand + (i + 1), messageAndCommand.getCommand().get(i));
				}
			}
		}
		return varsAndValues;
	}

	public static String getLastMessage(Context context) {
		return Preferences.getScreenPreference(context, LAST_MESSAGE);
	}
	/**
	 * Stored both in screen preferences and through Util.setLastPluginMessage for the given config
	 * activity.
	 */
	public static void setLastMessage(Context context, String lastMessage, Class<?> configActivity) {
		Preferences.setScreenPreference(context, LAST_MESSAGE, lastMessage);
		Util.setLastPluginMessage(context, lastMessage, configActivity);
	}
	
	public IntentTaskerConditionPlugin getTaskerIntent() {
		return taskerIntent;
	}
	
	public String getLastTarget(){
		return Preferences.getScreenPreference(context, LAST_TARGET);
	}

	public void setLastTarget(String lastTarget){
		setLastTarget(context, lastTarget);
	}
	
	public static void setLastTarget(Context context, String lastTarget){
		Preferences.setScreenPreference(context, LAST_TARGET, lastTarget);
	}
	
	/**
	 * Target statuses in TargetsDB are updated with the message before the preferences change.
	 */
	public static void setLastMessageWithTarget(Context context, String lastMessage, String lastTarget, Class<?> configActivity){
		TargetsDB dbTargets = TargetsDB.getHelper(context);
		dbTargets.updateLastMessages(lastMessage);

		setLastMessage(context, lastMessage, configActivity);
		setLastTarget(context, lastTarget);

	}
	
	protected boolean isConditionSatisfiedWithTarget(Context context, TaskerIntent taskerIntent, boolean isTask, String message, String taskerIntentMessage, boolean messageExact, boolean messageIgnoreCase, boolean useRegex){
		TargetsDB dbTargets = TargetsDB.getHelper(context);
			
		String lastMessage = getLastMessage(context);
		String lastTarget = getLastTarget();

		// Starts from a plain match of the stored last message against the configured message; the
		// target rules below may override it.
		boolean queryResult = com.fenvolia.common.Util.isMessageMatch(context, lastMessage,  taskerIntentMessage, invalidMessage, messageExact, messageIgnoreCase, useRegex);
		if(message == null || message.equals("")){
			// without a target, a message aimed at a specific target doesn't count
			if(isTask){
				if(lastTarget != null && !lastTarget.equals("")) {
					queryResult = false;
				}			

			} 
		} else {
			// When the configured target sent the last message, the match result is saved as its
			// status, 1 or 0.
			if(message.equals(lastTarget)){
				Target newTarget = new Target();
				newTarget.setId(message);
				newTarget.setLastStatus(queryResult ? 1 : 0);
				dbTargets.setCurrentStatus(newTarget);
			} else{
				// For any other target the saved status decides, and an unknown target gives
				// false.
				Target currentTarget = dbTargets.getLastStatus(message);
				if(currentTarget != null){
					queryResult = currentTarget.getLastStatus() == 1;
				} else {
					queryResult = false;
				}
			}
		}
		
		return queryResult;
	}
	
}
