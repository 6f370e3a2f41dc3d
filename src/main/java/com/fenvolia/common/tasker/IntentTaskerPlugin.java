/*
 * Holds a plugin configuration as an Intent whose nested bundle extra stores typed values by key,
 * alongside a blurb extra that describes the settings as text. Subclasses declare their keys and
 * types through addKeysToList, and doForAllKeys walks that list, calling one action per type.
 * Through that walk the values are copied in from a plugin intent, a regular intent or an intent
 * URI kept in preferences, and copied out to a regular intent or URI. Setters fire per-key
 * triggers, such as the blurb rebuild, and static helpers broadcast query requests, directly or
 * through a shared queue drained by one background thread. Construction writes subclass defaults
 * to preferences and then ensures the instance and type IDs exist.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.autoapps.AutoApps;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.NotificationInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

/**
 * Equality and hash code rest only on the instance ID, so two objects with the same ID compare
 * equal whatever their other values are.
 */
public abstract class IntentTaskerPlugin extends Intent {

	/**
	 * Appended to a key to form the preference name that holds that key's default value.
	 */
	private static final String DEFAULT_VALUE_SUFIX = "defaultValMan";
	/**
	 * Preference key read by getLastMessage.
	 */
	private static final String LAST_MESSAGE = "lastmessa";
	private static final String LAST_MESSAGE_TIME = "LAST_MESSAGE_TIME";
	protected Context context;
	private Bundle extraBundle;
	private String extraStringBlurb;
	private static Boolean sendingMessage = false;
	/**
	 * Shared by every instance and also used as the lock that guards itself and
	 * requestOkQueueThread.
	 */
	private static LinkedList<RequestQuery> requestOkQueue = new LinkedList<RequestQuery>();
	/**
	 * Non-null only while a worker thread is draining the queue; it is set and cleared under the
	 * queue lock.
	 */
	private static Thread requestOkQueueThread;
	/**
	 * Built once by getKeyList; null until the first call.
	 */
	private List<Key> keyList;
	private Boolean isAlpha;
	/**
	 * Maps a key to a runnable that runs right after that key is set; a key keeps only the first
	 * runnable registered for it.
	 */
	private HashMap<String, Runnable> keyTriggers;
	/**
	 * Filled once by addValueTriggers and reused on later calls.
	 */
	String[] valueTriggers = null;
	/**
	 * One blurb-rebuild runnable, created lazily and shared by every key that triggers it.
	 */
	private Runnable setBlurbRunnable;
	/**
	 * Set only by initFromIntent.
	 */
	protected Intent originalIntent;
	/**
	 * Set to true once doForAllKeys dispatches any key; since the key list always holds the two ID
	 * string keys, any call of doForAllKeys sets it.
	 */
	private boolean foundAny = false;
	/**
	 * Type codes for Key.type; a key whose type matches none of these four is skipped by
	 * doForAllKeys.
	 */
	private int boolType = 0;
	private int stringType = 1;
	private int intType = 2;
	private int setType = 3;

	public Context getContext() {
		return context;
	}

	/**
	 * Logs an analytics event and posts a notification whose action opens a store listing as an
	 * activity.
	 */
	protected void notifyAlphaNotSubscribed() {
		Analytics.trackEvent(context, "Alpha", "Used While Not Subscribed", context.getPackageName());
		new NotificationInfo(context).setId("alphanotsubscribed").setTitle("Alpha AutoApps").setText("To use an Alpha AutoApp you need to be subscribed to the 'AutoApps' app. Touch to get it now.").setAction(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenvolia.autoappshub"))).setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity).notifyAutomaticType();
	}

	/**
	 * True when the billing check reports that the app is not the lite edition.
	 */
	public boolean isLicensedAlpha(){
		return !com.fenvolia.common.billing.Util.isLite(context,false,null,null, null);
	}
	
	/**
	 * Runs in a fixed order: component first, only when getConfigActivity gives a class, then
	 * defaults into preferences, then the ID reads, which generate and store a random instance ID
	 * and the class name as the type ID. After that the bundle holds both IDs, and both keys are
	 * listed for variable replacement. getConfigActivity runs before any subclass field
	 * initialisers, so it must not depend on them.
	 */
	public IntentTaskerPlugin(Context context) {	
		this.context = context;
		Class<?> configActivity = getConfigActivity();
		if (configActivity != null)
			setClass(context, configActivity);
		setDefaultValues();
		getPluginInstanceID();
		getPluginTypeID();
	}

	/**
	 * Registers the shared blurb-rebuild runnable for each key; a key that already has a trigger
	 * keeps it.
	 */
	protected void addSetStringBlurbTriggers(String... keyesToAdd) {
		for (String key : keyesToAdd) {
			addValueTrigger(key, getSetBlurbRunnable());
		}
	}

	/**
	 * Maps null to the display word all and leaves any other string as it is.
	 */
	protected String getStringOrAllIfNull(String string) {
		return string == null ? "all" : string;
	}

	/**
	 * Attaches the modifier labels (regex, case insensitive, exact and inverted)
	 */
	protected String attachModifiers(String text, boolean exact, boolean regex, boolean caseInsensitive, boolean inverted) {
		// Labels follow a fixed order, whatever the order of the flags: text "foo" with exact and
		// regex set gives "foo (regex) (exact)".
		if (regex)
			text += " (regex)";
		if (caseInsensitive)
			text += " (case ins)";
		if (exact)
			text += " (exact)";
		if (inverted)
			text += " (invert)";
		return text;
	}
	
	/**
	 * Attaches the modifier labels (regex, case insensitive and exact)
	 */
	protected String attachModifiers(String text, boolean exact, boolean regex, boolean caseInsensitive) {
		return attachModifiers(text, exact, regex, caseInsensitive, false);
	}

	/**
	 * Delegates with quotes turned off.
	 */
	protected void appendIfNotNull(StringBuilder blurb, String string,
			String textToAppend) {
		appendIfNotNull(blurb, string, textToAppend, false);
	}

	protected void appendIfNotNull(StringBuilder blurb, String string,
			String textToAppend, boolean addQuotes) {
		com.fenvolia.common.Util.appendIfNotNull(blurb, string, textToAppend, addQuotes);
	}	

	protected void appendIfNotNull(StringBuilder blurb, String string,
			String textToAppend, String defaultIfNull, boolean appendAtEnd) {
		// A null or empty value adds nothing at all, not even the separator.
		if (textToAppend == null || textToAppend.equals(""))
			return;
		// Lines are separated by newlines, so the first entry has no leading break.
		if (blurb.length() > 0)
			blurb.append("\n");
		// With appendAtEnd, label "Mode", text "on" and default "X" give "Mode: on X"; without it
		// they give "X Mode: on".
		if (appendAtEnd){
			string += ": " + textToAppend + " " + defaultIfNull;
		}else{
			string = defaultIfNull + " " + string + ": " + textToAppend;
		}
		blurb.append(string);
	}
	
	protected void appendIfNotNull(StringBuilder blurb, String string,
			String textToAppend, String valueToSkip) {
		// Hides the entry when the value equals valueToSkip, for example a value that needs no
		// mention.
		if (textToAppend == null || textToAppend.equals(valueToSkip))
			return;
		appendIfNotNull(blurb, string, textToAppend);
	}

	protected void appendIfNotNull(StringBuilder blurb, String string,
			boolean booleanToAppend, boolean showIfFalse) {
		// A false value is left out unless showIfFalse is set; otherwise it is written as true or
		// false.
		if (!showIfFalse && booleanToAppend == false)
			return;
		appendIfNotNull(blurb, string, Boolean.toString(booleanToAppend));
	}

	protected void appendIfNotNull(StringBuilder blurb, String string,
			boolean booleanToAppend) {
		appendIfNotNull(blurb, string, booleanToAppend, false);
	}

	/**
	 * Rebuilds the blurb from appendToStringBlurb and stores it in both the field and the intent
	 * extra; this is what the value triggers call.
	 */
	public void setExtraStringBlurb() {
		StringBuilder blurb = new StringBuilder();
		appendToStringBlurb(blurb);
		setExtraStringBlurb(blurb.toString());
	}

	/**
	 * Hook for subclasses; the default leaves the blurb empty.
	 */
	protected void appendToStringBlurb(StringBuilder blurb) {

	}

	/**
	 * An empty result makes addValueTriggers fall back to every key code.
	 */
	protected String[] getValueTriggerKeys() {
		return new String[0];
	}

	private Runnable getSetBlurbRunnable() {
		if (setBlurbRunnable == null) {
			setBlurbRunnable = new Runnable() {
				@Override
				public void run() {
					setExtraStringBlurb();
				}
			};
		}
		return setBlurbRunnable;
	}

	/**
	 * The base constructor runs first, so the generated IDs and defaults exist, and the values
	 * copied from the plugin intent then overwrite them key by key.
	 */
	public IntentTaskerPlugin(Context context, Intent taskerIntent) {
		this(context);
		initFromIntent(taskerIntent);
	}
	
	/**
	 * The flag picks the reader: plugin bundle extras when false, plain intent extras when true.
	 */
	public IntentTaskerPlugin(Context context, Intent intent, boolean regularIntent) {
		this(context);
		if (!regularIntent) {
			initFromIntent(intent);
		} else initFromRegularIntent(intent);
	}

	/**
	 * Reads an intent URI saved under the given preference key, such as one written by storeUri.
	 */
	public IntentTaskerPlugin(Context context, String prefKeyWithIntentUri) {
		this(context);

        String intentUri = Preferences.getScreenPreference(context, prefKeyWithIntentUri);
        initFromStringIntent(intentUri);
	}

	/**
	 * Leaves context null and skips defaults and ID generation; it only copies the blurb and
	 * adopts the given intent's bundle, so the overloads that resolve resource keys or read
	 * preferences need a context-taking constructor.
	 */
	public IntentTaskerPlugin(Intent intent) {
		setExtraStringBlurb(intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
		setExtraBundle(intent);
	}

	public void setExtraStringBlurb(String extraStringBlurb) {
		// The field and the extra are set together so that getExtraStringBlurb and the sent intent
		// agree.
		this.extraStringBlurb = extraStringBlurb;		
		putExtra("com.twofortyfouram.locale.intent.extra.BLURB", extraStringBlurb);
	}

	public void setExtraStringBlurb(Intent intent) {
		setExtraStringBlurb(intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
	}

	public String getExtraStringBlurb() {
		return extraStringBlurb;
	}

	/**
	 * Creates the bundle on first use and attaches it as the bundle extra, so readers that look up
	 * that extra on this intent see the values written here.
	 */
	public Bundle getExtraBundle() {
		if (extraBundle == null) {
			extraBundle = new Bundle();
			putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
		}
		return extraBundle;
	}

	void setExtraBundle(Intent intent) {
		// Adopts the other intent's bundle; when it has none, the field stays null and the next
		// getExtraBundle call creates a fresh one.
		this.extraBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
	}

	private ArrayList<String> getVariablesToReplace() {
		// The list is one space-separated string; "a b " splits to [a, b], because split drops the
		// trailing empty piece.
		String vars = getExtraBundle().getString(
				"net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS");
		if (vars != null)
			return new ArrayList<String>(Arrays.asList(vars.split(" ")));
		else
			return new ArrayList<String>();
	}

	private void setVariablesToReplace(ArrayList<String> vars) {
		// Writes each name followed by a space, so [a, b] becomes "a b ", the form
		// getVariablesToReplace splits back.
		StringBuilder bundleVariable = new StringBuilder();
		for (String variableVarName : vars) {
			bundleVariable.append(variableVarName);
			bundleVariable.append(" ");
		}
		getExtraBundle().putString(
				"net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS",
				bundleVariable.toString());
	}

	protected String getString(int id) {
		return context.getString(id);
	}

	/**
	 * Overloads taking an int resolve a string resource to the key name and then use the String
	 * form.
	 */
	public Boolean getTaskerValue(int key, boolean defaultValue) {
		return getTaskerValue(getString(key), defaultValue);
	}

	public Boolean getTaskerValue(String key, boolean defaultValue) {
		return getTaskerValue(this, key, defaultValue);
	}

	public Integer getTaskerValue(int key, int defaultValue) {
		return getTaskerValue(getString(key), defaultValue);
	}

	public Integer getTaskerValue(String key, int defaultValue) {
		return getTaskerValue(this, key, defaultValue);
	}

	public String getTaskerDefaultValue(String key) {
		// The default lives in preferences under the key plus the suffix, so it is shared across
		// instances rather than stored in the bundle.
		return Preferences.getScreenPreference(context, key + DEFAULT_VALUE_SUFIX);
	}

	public Boolean getTaskerDefaultValue(String key, boolean defaultValueIfNotSet) {
		return Preferences.getScreenPreferenceBoolean(context, key + DEFAULT_VALUE_SUFIX, defaultValueIfNotSet);
	}

	public void setTaskerDefaultValue(String key, boolean value) {
		Preferences.setScreenPreference(context, key + DEFAULT_VALUE_SUFIX, value);
	}

	public void setTaskerDefaultValue(String key, String value) {
		Preferences.setScreenPreference(context, key + DEFAULT_VALUE_SUFIX, value);
	}

	/**
	 * Each value must be non-null, since its class picks the setter; values that are neither
	 * Boolean nor String are skipped.
	 */
	private void setDefaultValues() {		
		ArrayList<DefaultValue> defaultValues = new ArrayList<DefaultValue>();
		fillDefaultValues(defaultValues);
		for (DefaultValue defaultValue : defaultValues) {
			Class<?> classOfDefaultValue = defaultValue.getValue().getClass();
			if (classOfDefaultValue.equals(Boolean.class))
				setTaskerDefaultValue(defaultValue.getKey(), (Boolean) defaultValue.getValue());
			if (classOfDefaultValue.equals(String.class))
				setTaskerDefaultValue(defaultValue.getKey(), (String) defaultValue.getValue());
		}

	}

	/**
	 * Hook for subclasses to add key and value pairs; the default adds none.
	 */
	protected void fillDefaultValues(ArrayList<DefaultValue> defaultValues) {
	}

	/**
	 * A missing bundle or key falls back first to the stored default preference and then to
	 * defaultValue; a present value must be a Boolean or the cast throws.
	 */
	public Boolean getTaskerValue(Intent thisIntent, String key, boolean defaultValue) {
		Bundle bundle = thisIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		Boolean check = null;
		if (bundle != null) {
			Object object = bundle.get(key);
			if (object == null)
				check = getTaskerDefaultValue(key, defaultValue);
			else
				check = (Boolean) object;
		} else
			check = getTaskerDefaultValue(key, defaultValue);
		return check;
	}

	public boolean isTaskerValueSet(String key) {		
		// True only when the key exists with a non-null value; string keys copied from an intent
		// that lacked them exist with null and so count as unset.
		return getExtraBundle().containsKey(key) && getExtraBundle().get(key)!=null;
	}
	
	public static Integer getTaskerValue(Intent thisIntent, String key, int defaultValue) {
		Bundle bundle = thisIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		Integer check = null;
		if (bundle != null) {
			// A missing key gives defaultValue, as a missing bundle does.
			check = bundle.getInt(key, defaultValue);
			if (check == null)
				check = defaultValue;
		} else
			check = defaultValue;
		return check;
	}

	public void setTaskerValue(int key, boolean value) {
		setTaskerValue(getString(key), value);
	}

	public void setTaskerValue(int key, int value) {
		setTaskerValue(getString(key), value);
	}

	public void setTaskerValue(String key, boolean value) {
		// Each setter writes first and fires the key's trigger after, so a trigger such as the
		// blurb rebuild sees the new value.
		getExtraBundle().putBoolean(key, value);
		checkValueTrigger(key);
	}

	public void setTaskerValue(String key, int value) {
		getExtraBundle().putInt(key, value);
		checkValueTrigger(key);
	}

	public void setTaskerValue(int key, String value, boolean autoReplacement) {
		setTaskerValue(getString(key), value, autoReplacement);
	}

	public void setTaskerValue(String key, String value, boolean autoReplacement) {
		getExtraBundle().putString(key, value);
		// The key is added to the replacement list at most once, though the list string is
		// rewritten on every such call.
		if (autoReplacement) {
			ArrayList<String> vars = getVariablesToReplace();
			if (!vars.contains(key))
				vars.add(key);
			setVariablesToReplace(vars);
		}
		checkValueTrigger(key);
	}

	public void setTaskerValue(int key, Set<String> value) {
		setTaskerValue(getString(key), value);
	}

	public void setTaskerValue(String key, Set<String> value) {
		// Copies the set in its iteration order before storing it as a string array.
		ArrayList<String> valueList = new ArrayList<String>();
		for (String valueString : value) {
			valueList.add(valueString);
		}
		setTaskerValue(key, valueList);
	}

	public void setTaskerValue(int key, ArrayList<String> value) {
		setTaskerValue(getString(key), value);
	}

	public void setTaskerValue(String key, ArrayList<String> value) {
		// Stored as a String array; getTaskerValueArrayList reads it back as a list.
		getExtraBundle().putStringArray(key, value.toArray(new String[value.size()]));
		checkValueTrigger(key);
	}

	public void setTaskerValue(String key, String value) {
		// This form always marks the key for variable replacement.
		setTaskerValue(key, value, true);
	}

	public void setTaskerValue(int key, String value) {
		setTaskerValue(getString(key), value);
	}

	public static String getTaskerValue(Intent thisIntent, String key) {
		return getTaskerValueString(thisIntent, key, false);
	}

	private static String getTaskerValueString(Intent thisIntent, String key,
			boolean allowTaskerVariablesOnly) {
		Bundle bundle = thisIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		String result = null;
		// Returns null for a missing bundle, a missing key or an empty string: "" gives null, "x"
		// gives "x".
		if (bundle != null) {
			String stringValue = bundle.getString(key);
			// With allowTaskerVariablesOnly, "%foo" also gives null, so an unresolved variable
			// reads as unset.
			if (allowTaskerVariablesOnly && stringValue != null
					&& stringValue.startsWith("%")) // value is an unresolved tasker variable
				return null;
			if (!"".equals(stringValue))
				result = stringValue;
		}
		return result;
	}

	/**
	 * Creates and attaches the bundle when the intent has none; unlike the instance setters it
	 * fires no trigger and leaves the replacement list unchanged.
	 */
	public static void setTaskerValue(Intent thisIntent, String key, String value) {
		Bundle bundle = thisIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle == null) {
			bundle = new Bundle();
			thisIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
		}
		bundle.putString(key, value);
	}

	private void checkValueTrigger(String key) {
		// The trigger runs on the caller's thread before the setter returns.
		if (keyTriggers != null && keyTriggers.containsKey(key)) {
			Runnable runnable = keyTriggers.get(key);
			runnable.run();
		}
	}

	protected void addValueTriggers() {
		// The key set is worked out once; with no subclass keys it falls back to every key code,
		// including the two ID keys.
		if (valueTriggers == null) {
			valueTriggers = getValueTriggerKeys();
			if (valueTriggers == null || valueTriggers.length==0) {
				List<String> keyCodes = getKeyCodeList();
				valueTriggers = new String[keyCodes.size()];
				int i = 0;
				for (String keyCode : keyCodes) {
					valueTriggers[i] = keyCode;
					i++;
				}
			}
		}
		// Runs on every call, but keys already registered keep their runnable, so repeated calls
		// add nothing new.
		addSetStringBlurbTriggers(valueTriggers);
	}

	public void addValueTrigger(int key, Runnable runnable) {
		addValueTrigger(getString(key), runnable);
	}

	public void addValueTrigger(String key, Runnable runnable) {
		// The map is created on the first registration.
		if (keyTriggers == null)
			keyTriggers = new HashMap<String, Runnable>();
		if (!keyTriggers.containsKey(key))
			keyTriggers.put(key, runnable);
	}

	public ArrayList<String> getTaskerValueArrayList(int key) {
		return getTaskerValueArrayList(this, getString(key));
	}

	public ArrayList<String> getTaskerValueArrayList(String key) {
		return getTaskerValueArrayList(this, key);

	}

	/**
	 * Never returns null: a missing bundle or key gives an empty list.
	 */
	public static ArrayList<String> getTaskerValueArrayList(Intent thisIntent, String key) {
		ArrayList<String> list = new ArrayList<String>();
		Bundle bundle = thisIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle != null) {
			String[] values = bundle.getStringArray(key);
			if (values != null) {
				for (String value : values) {
					list.add(value);
				}
			} else
				return list;
		}
		return list;
	}

	public String getTaskerValue(int key) {
		return getTaskerValue(getString(key));
	}

	public String getTaskerValue(String key) {
		String taskerValue = getTaskerValue(this, key);
		return taskerValue;
	}

	public String getTaskerValueCheckTaskerVar(int key) {
		return getTaskerValueCheckTaskerVar(getString(key));
	}

	/**
	 * Unlike getTaskerValue, returns null for a value that is still an unresolved variable.
	 */
	public String getTaskerValueCheckTaskerVar(String key) {
		String taskerValue = getTaskerValueString(this, key, true);
		return taskerValue;
	}

	protected void requestQuery(Class<?> clazz) {
		// Uses this instance's context and sends the broadcast at once, with no queue.
		RequestQuerySetOk(context, clazz);
	}

	/**
	 * Records OK as the last plugin message for the class, lets conditionMatch adjust the request,
	 * then adds the pass-through message ID and broadcasts.
	 */
	public static void RequestQuerySetOk(Context context,
			final Class<?> clazz, IntentTaskerConditionMatch conditionMatch) {
		Util.setLastPluginMessage(context, "OK", clazz);
        Intent requestQuery =
                new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
                        .putExtra(
                                "com.twofortyfouram.locale.intent.extra.ACTIVITY",
                                clazz.getName());
        conditionMatch.applyToIntent(requestQuery);
        TaskerPlugin.Event.addPassThroughMessageID(requestQuery);
        context.sendBroadcast(requestQuery);
	}

	/**
	 * Same as the overload above, without a condition match.
	 */
	public static void RequestQuerySetOk(Context context,
			final Class<?> clazz) {
		Util.setLastPluginMessage(context, "OK", clazz);
        Intent requestQuery =
                new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
                        .putExtra(
                                "com.twofortyfouram.locale.intent.extra.ACTIVITY",
                                clazz.getName());
        TaskerPlugin.Event.addPassThroughMessageID(requestQuery);
        context.sendBroadcast(requestQuery);
	}

	/**
	 * Returns at once; requests are handled in FIFO order by one worker thread, which sends every
	 * request with the context of the call that started it.
	 */
	public static void RequestQuerySetOk(Context context,
			final RequestQuery requestQuery) {
		// The queue is a LinkedList, which is not thread safe, so it is only touched under this
		// lock. The worker exits only after finding the queue empty under the lock, so a new
		// request never sees a thread that is about to exit and is then left unprocessed.
		synchronized (requestOkQueue) {
			requestOkQueue.add(requestQuery);
			boolean running = requestOkQueueThread != null;
			if (!running) {
				// drains the queue, one request every 3 seconds, until it is empty
				requestOkQueueThread = new Thread() {
					public void run() {
						while (true) {
							try {
								RequestQuery request;
								synchronized (requestOkQueue) {
									// removeFirst throws NoSuchElementException on an empty queue,
									// and that exception is how the loop sees it has run dry.
									request = requestOkQueue.removeFirst();
								}
								// isSetOk decides whether OK is recorded as the last message
								// before the broadcast.
								if (request.isSetOk())
									requestOk(context, request.getClazz());
								else
									RequestQuery(context, request.getClazz());
								try {
									// The pause follows every request, including the last, so the
									// worker lives at least three seconds after its final send; an
									// interrupt only cuts that pause short.
									Thread.sleep(3000);
								} catch (InterruptedException e) {
								}
							} catch (NoSuchElementException e) {
								synchronized (requestOkQueue) {
									if (!requestOkQueue.isEmpty())
										continue;
									requestOkQueueThread = null;
									return;
								}
							}
						}
					}
				};
				requestOkQueueThread.start();
			}
		}

	}

	/**
	 * Records OK for the class, then broadcasts its query request.
	 */
	private static void requestOk(Context context, final Class<?> clazz) {
		Util.setLastPluginMessage(context, "OK", clazz);
		RequestQuery(context, clazz);
	}

	/**
	 * Broadcasts the query request naming the class, with a pass-through message ID, and records
	 * no message.
	 */
	public static void RequestQuery(Context context, final Class<?> clazz) {
        Intent requestQuery =
                new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
                        .putExtra(
                                "com.twofortyfouram.locale.intent.extra.ACTIVITY",
                                clazz.getName());
        TaskerPlugin.Event.addPassThroughMessageID(requestQuery);
        context.sendBroadcast(requestQuery);
	}

	/**
	 * Returning null leaves this intent without an explicit component, and toRegularIntent then
	 * builds an empty intent.
	 */
	protected abstract Class<?> getConfigActivity();

	protected void initFromIntent(final Intent thisIntent) {
		// Kept so that callers can still reach the intent this object was built from.
		originalIntent = thisIntent;
		doForAllKeys(new Action<String>() {
			@Override
			public void run(String stringKey) {
				// A missing string is stored as null; the ID keys that end up null are regenerated
				// when doForAllKeys finishes.
				String stringValue = getTaskerValue(thisIntent, stringKey);
				setTaskerValue(stringKey, stringValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String boolKey) {
				// A missing bool reads the stored default preference first and then false.
				boolean boolValue = getTaskerValue(thisIntent, boolKey, false);
				setTaskerValue(boolKey, boolValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String intKey) {
				// A missing key reads as the fallback -1, so an unset int cannot be told apart
				// from a stored -1.
				int intValue = getTaskerValue(thisIntent, intKey, -1);
				setTaskerValue(intKey, intValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String arrayKey) {
				// A missing array is stored as an empty array.
				ArrayList<String> arrayListValue = IntentTaskerPlugin.getTaskerValueArrayList(
                        thisIntent, arrayKey);
                setTaskerValue(arrayKey, arrayListValue);
			}
		});
	}

    private void doForAllKeys(Action<String> forStrings, Action<String> forBools, Action<String> forInts, Action<String> forSets) {
		// Keys run in list order, subclass keys first and the two ID keys last.
		for (Key key : getKeyList()) {
			String stringKey = key.code;
			if (key.type == stringType) {
				forStrings.run(stringKey);
				foundAny = true;
			} else if (key.type == boolType) {
				forBools.run(stringKey);
				foundAny = true;
			} else if (key.type == intType) {
				forInts.run(stringKey);
				foundAny = true;
			} else if (key.type == setType) {
				forSets.run(stringKey);
				foundAny = true;
			}
		}
		// Runs after the copy so that an ID missing from the source, and so stored as null, gets a
		// new UUID or the class name.
		createPluginInstanceIDIfDoesntExist();
		createPluginTypeIDIfDoesntExist();
	}

	/**
	 * Reads plain extras: a missing string is stored as null, a missing bool as false and a
	 * missing int as -1.
	 */
	public void initFromRegularIntent(final Intent intent) {
		doForAllKeys(new Action<String>() {
			@Override
			public void run(String stringKey) {
				String stringValue = intent.getStringExtra(stringKey);
				setTaskerValue(stringKey, stringValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String boolKey) {
				boolean boolValue = intent.getBooleanExtra(boolKey, false);
				setTaskerValue(boolKey, boolValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String intKey) {
				int intValue = intent.getIntExtra(intKey, -1);
				setTaskerValue(intKey, intValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String arrayKey) {
				// An absent extra, as after a round trip through toUri, reads as an empty list.
				ArrayList<String> arrayListValue = intent.getStringArrayListExtra(arrayKey);
				if (arrayListValue == null)
					arrayListValue = new ArrayList<String>();
				setTaskerValue(arrayKey, arrayListValue);
			}
		});
	}

    private void initFromStringIntent(String intentUri) {
		// A null URI, meaning nothing was stored, leaves the plugin with its defaults.
		if (intentUri != null) {
			try {
				// A string that fails to parse leaves the plugin with its defaults only.
				Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
				initFromRegularIntent(intent);
			} catch (URISyntaxException e) {
			}
		}
	}

	public List<String> getKeyCodeList() {
		// Codes come out in key-list order, ending with the instance and type ID keys.
		ArrayList<String> list = new ArrayList<String>();
		for (Key key : getKeyList()) {
			list.add(key.code);
		}
		return list;
	}

	private List<Key> getKeyList() {
		// The list is assigned before addKeysToList runs, so the add*Key calls inside it reach
		// this same list instead of recursing back here.
		if (keyList == null) {
			keyList = new ArrayList<Key>();
			addKeysToList();
			// The two ID keys are always added after the subclass keys.
			addStringKey(R.string.config_tasker_plugin_instance_id);
			addStringKey(R.string.config_tasker_plugin_type_id);
		}
		return keyList;
	}

	/**
	 * Hook where subclasses declare their keys with the add*Key methods.
	 */
	protected void addKeysToList() {

	}

	protected void addBooleanKey(int code) {
		getKeyList().add(new Key(getString(code), boolType));
	}

	protected void addStringKey(int code) {
		getKeyList().add(new Key(getString(code), stringType));
	}

	protected void addSetKey(int code) {
		getKeyList().add(new Key(getString(code), setType));
	}

	protected void addIntKey(int code) {
		getKeyList().add(new Key(getString(code), intType));
	}

	protected void addBooleanKey(String code) {
		getKeyList().add(new Key(code, boolType));
	}

	protected void addStringKey(String code) {
		getKeyList().add(new Key(code, stringType));
	}

	protected void addSetKey(String code) {
		getKeyList().add(new Key(code, setType));
	}

	protected void addIntKey(String code) {
		getKeyList().add(new Key(code, intType));
	}

	public String getPluginInstanceID() {
		// The first read of a missing ID creates a random UUID and stores it, so this getter
		// writes to the bundle, fires any trigger and marks the key for replacement.
		String plugInstanceId = getTaskerValue(R.string.config_tasker_plugin_instance_id);
		if (plugInstanceId == null) {
			plugInstanceId = UUID.randomUUID().toString();
			setPluginInstanceId(plugInstanceId);
		}
		return plugInstanceId;
	}

	public void setPluginInstanceId(String pluginInstanceId) {
		setTaskerValue(R.string.config_tasker_plugin_instance_id, pluginInstanceId);
	}

	public String getPluginTypeID() {
		// A missing type ID becomes the runtime class's fully qualified name, the same name
		// isOfType compares against.
		String typeId = getTaskerValue(R.string.config_tasker_plugin_type_id);
		if (typeId == null) {
			typeId = getTypeName(getClass());
			setPluginTypeId(typeId);
		}
		return typeId;
	}

	public void setPluginTypeId(String typeId) {
		setTaskerValue(R.string.config_tasker_plugin_type_id, typeId);
	}

	public void createPluginInstanceIDIfDoesntExist() {
		getPluginInstanceID();
	}

	public void createPluginTypeIDIfDoesntExist() {
		getPluginTypeID();
	}

	public boolean foundAnyKeys() {
		return foundAny;
	}

	public static String getTypeName(Class<?> clazz) {
		return clazz.getName();
	}

	/**
	 * False when the intent carries no type ID, since a non-null name never equals null.
	 */
	public static boolean isOfType(Context context, Intent intent, Class<?> clazz) {
		String type = getTypeName(clazz);
		String intentType = getTaskerIntentType(context, intent);		
		boolean result = type.equals(intentType);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IntentTaskerPlugin))
			return false;
		IntentTaskerPlugin other = (IntentTaskerPlugin) o;
		// Either side may generate and store an ID during this call when it has none yet.
		return other.getPluginInstanceID().equals(getPluginInstanceID());
	}

	@Override
	public int hashCode() {
		return getPluginInstanceID().hashCode();
	}

	public static String getTaskerIntentType(Context context, Intent intent) {
		return getTaskerValue(intent, context.getString(R.string.config_tasker_plugin_type_id));
	}

	public String getValueDescription(int arrayValuesId, int arrayDescriptionId, String value) {
		// The two arrays are parallel; the first matching value picks the description at the same
		// index, and no match gives null.
		String[] descriptions = context.getResources().getStringArray(arrayDescriptionId);
		String[] values = context.getResources().getStringArray(arrayValuesId);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value))
				return descriptions[i];
		}
		return null;
	}

	public String getNullIfEmpty(String string) {
		return com.fenvolia.common.Util.getNullIfEmpty(string);
	}

	public void storeUri(String keyToStoreUri) {
		// Saved as an intent URI string, the form the preference-key constructor reads back.
		String uri = toUri();
		Preferences.setScreenPreference(context, keyToStoreUri, uri);
	}

	public String toUri() {
		return toRegularIntent().toUri(Intent.URI_INTENT_SCHEME);
	}

	/**
	 * Copies every key into plain extras; the array values go in as ArrayList extras, which is the
	 * form initFromRegularIntent reads.
	 */
	public Intent toRegularIntent() {
		final Intent intent;
		if (getConfigActivity() != null)
			intent = new Intent(context, getConfigActivity());
		else
			intent = new Intent();
		// Walking the keys also runs the ID checks on this object, which may store new IDs in it.
		doForAllKeys(new Action<String>() {
			@Override
			public void run(String stringKey) {
				String stringValue = getTaskerValue(stringKey);
				intent.putExtra(stringKey, stringValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String boolKey) {
				boolean boolValue = getTaskerValue(boolKey, false);
				intent.putExtra(boolKey, boolValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String intKey) {
				// A missing int goes out as -1.
				int intValue = getTaskerValue(intKey, -1);
				intent.putExtra(intKey, intValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String arrayKey) {
				ArrayList<String> arrayListValue = getTaskerValueArrayList(
						arrayKey);
				intent.putExtra(arrayKey, arrayListValue);
			}
		});
		
		return intent;
	}
	
	/**
	 * Hook for subclasses to add variables; the default adds none.
	 */
	public void fillLocalVarsAndValues(HashMap<String, String> taskerVars) {
	}

	public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T lastEvent) {
		return getLocalVarAndValues(context, prefix, lastEvent, null);
	}
	
	/**
	 * A null event gives an empty map.
	 */
	public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T lastEvent, ArrayList<String> whiteList) {
		HashMap<String, String> taskerVars = new HashMap<String, String>();
		if (lastEvent != null) {
			// Any non-list event is read directly; a variable with several values becomes numbered
			// keys, so values [a, b] for tags give tags1=a and tags2=b.
			if (!ArrayList.class.isAssignableFrom(lastEvent.getClass())){
				ArrayList<TaskerVariableClass> taskerVariablesClasses = BroadcastReceiverQuery.getTaskerVariableClasses(context, prefix, lastEvent);
				for (TaskerVariableClass taskerVariableClass : taskerVariablesClasses) {
					try {
						String variableName = taskerVariableClass.getOriginalName();
						if (taskerVariableClass.isMultiple()) {
							String[] variableValues = taskerVariableClass.getValueArray(lastEvent);
							if (variableValues!=null) {
								int i = 1;
								for (String variableValue : variableValues) {
									taskerVars.put(variableName + i, variableValue);
									i++;
								}
							}								
						} else {
							String variableValue = taskerVariableClass.getValue(lastEvent);
							taskerVars.put(variableName, variableValue);
						}
					} catch (IllegalArgumentException e) {
					}
				}
			} else{
				ArrayList<?> lastEventLoop = (ArrayList<?>) lastEvent;
				ArrayList<TaskerVariableClass> taskerVariablesClasses = null;
				int i = 1;		
				for (Object lastEventItem : lastEventLoop) {
					// Variable classes are worked out from the first item and reused for every
					// later item.
					if (taskerVariablesClasses == null) taskerVariablesClasses = BroadcastReceiverQuery.getTaskerVariableClasses(context, prefix, lastEventItem);
					for (TaskerVariableClass taskerVariableClass : taskerVariablesClasses) {
						try {
							// The index is appended here, so item 2 of tags gives the key tags2.
							String variableName = taskerVariableClass.getOriginalName() + i;							
							if (taskerVariableClass.isMultiple()) {
								String[] variableValues = taskerVariableClass.getValueArray(lastEventItem);
								if (variableValues!=null) {									
									// In list mode, several values are joined with commas under a
									// single numbered key.
									taskerVars.put(variableName, com.fenvolia.common.Util.join(variableValues, ","));
								}								
							} else {
								String variableValue = taskerVariableClass.getValue(lastEventItem);
								taskerVars.put(variableName, variableValue);
							}
						} catch (IllegalArgumentException e) {
						}
					}
					i++;
				}			
				
			}

			
		}
		return taskerVars;
	}

	/**
	 * Returns the raw last message saved in preferences, or whatever the preference helper gives
	 * when none is stored.
	 */
	public static String getLastMessage(Context context) {
		return Preferences.getScreenPreference(context, LAST_MESSAGE);
	}

    protected HashMap<String, String> fillLocalVarsAndValues(HashMap<String, String> taskerVars, String varNameMessage, String varNameCommand, String prefixVarCommandParams) {
        // Reads the saved last message and parses it with the overload below.
        String lastMessageString = getLastMessage(context);
        return fillLocalVarsAndValues(lastMessageString, taskerVars, varNameMessage, varNameCommand, prefixVarCommandParams);
    }

    protected HashMap<String, String> fillLocalVarsAndValues(String lastMessageString, HashMap<String, String> taskerVars, String varNameMessage, String varNameCommand, String prefixVarCommandParams) {
        // An unparsable message leaves the map unchanged; the same map is returned in every case.
        MessageAndCommand mc = Util.getMessageAndCommand(lastMessageString);
        if (mc != null) {
            taskerVars.put(varNameMessage, mc.getMessage());
            int count = 1;
            for (String commandParam : mc.getCommandParams()) {
                // Parameters are numbered from 1: prefix p with parameters [x, y] gives p1=x and
                // p2=y.
                taskerVars.put(prefixVarCommandParams + count, commandParam);
                count++;
            }
            // One command goes under the bare name; several go under numbered names such as cmd1
            // and cmd2; an empty command list adds nothing.
            if (mc.getCommand().size() == 1) {
                taskerVars.put(varNameCommand, mc.getCommand().get(0));
            } else if (mc.getCommand().size() > 1) {
                for (int i = 0; i < mc.getCommand().size(); i++) {
                    taskerVars.put(varNameCommand + (i + 1), mc.getCommand().get(i));
                }
            }
        }
        return taskerVars;
    }

    protected String getEntryFromListValue(int resourceIdListOfValues, int resourceIdListDescriptions, String value) {
        // A null value gives null; otherwise the first matching entry is returned, or null when
        // none matches.
        if (value == null) return null;
        String[] specialValues = context.getResources().getStringArray(resourceIdListOfValues);
        String[] specialEntries = context.getResources().getStringArray(resourceIdListDescriptions);
        for(int i=0;i<specialValues.length;i++){
            String specialValue = specialValues[i];
            if (specialValue.equals(value)) return specialEntries[i];
        }
        return null;
    }

    protected String getEntryFromListValue(int resourceIdListOfValues, int resourceIdListDescriptions, ArrayList<String> value) {
        return getEntryFromListValue(resourceIdListOfValues, resourceIdListDescriptions, value, ",");
    }

    /**
     * Output follows the order of the resource array, not of the input list; input values absent
     * from it are skipped.
     */
    protected String getEntryFromListValue(int resourceIdListOfValues, int resourceIdListDescriptions, ArrayList<String> value, String connector) {
        StringBuilder sbValues = new StringBuilder();
        // A null or empty input gives null, but input with no matching value gives an empty
        // string.
        if (value==null || value.size()==0) return null;
        String[] specialValues = context.getResources().getStringArray(resourceIdListOfValues);
        String[] specialEntries = context.getResources().getStringArray(resourceIdListDescriptions);
        int countValuesFound = 0;
        for(int i=0;i<specialValues.length;i++){
            String specialValue = specialValues[i];
            if (value.contains(specialValue)) {
                // The connector goes only between entries: with matches A and B and the default
                // comma this gives "A,B".
                if (countValuesFound>0) sbValues.append(connector);
                sbValues.append(specialEntries[i]);
                countValuesFound++;
            }
        }
        return sbValues.toString();
    }

    /**
     * Hook; the default returns null.
     */
    protected String getVarNamePrefix() {
        return null;
    }

    /**
     * Hook; the default returns null.
     */
    protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
        return null;
    }

	/**
	 * Pairs a key with its default value for fillDefaultValues; only Boolean and String values are
	 * later written.
	 */
	protected static class DefaultValue {
		public DefaultValue(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		private String key;
		private Object value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

	/**
	 * Pairs a key code with one of the four type constants that doForAllKeys switches on.
	 */
	public static class Key {
		public String code;
		public int type;

		public Key(String code, int type) {
			this.code = code;
			this.type = type;
		}
	}

    protected boolean isAlpha() {
        // The result is looked up once and cached for the life of this object.
        if (isAlpha==null) isAlpha = AutoApps.isAlpha(context);
        return isAlpha;
    }

}
