package com.fenvolia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import java.util.Set;

/**
 * Reads and writes the app's default shared preferences, the same store the PreferenceActivity
 * screens write, so a value read here is what the screen shows. An int key is a string resource
 * holding the key. Times are stored as epoch milliseconds.
 */
public class Preferences {

	/**
	 * This is one store per app, shared with the preference screens and with Util's once-only
	 * flags.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences.Editor edit(Context context) {
		return getPreferences(context).edit();
	}

	/**
	 * Null when the key was never set.
	 */
	public static String getScreenPreference(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static String getScreenPreference(Context context, int resKey) {
		return getScreenPreference(context, context.getString(resKey));
	}

	/**
	 * False when the key was never set.
	 */
	public static boolean getScreenPreferenceBoolean(Context context, String key) {
		return getScreenPreferenceBoolean(context, key, false);
	}

	public static boolean getScreenPreferenceBoolean(Context context, int resKey) {
		return getScreenPreferenceBoolean(context, context.getString(resKey));
	}

	public static boolean getScreenPreferenceBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static boolean getScreenPreferenceBoolean(Context context, int resKey, boolean defaultValue) {
		return getScreenPreferenceBoolean(context, context.getString(resKey), defaultValue);
	}

	public static int getScreenPreferenceInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static Set<String> getScreenPreferenceSet(Context context, String key, Set<String> defaultValue) {
		return getPreferences(context).getStringSet(key, defaultValue);
	}

	/**
	 * Never null: a key never set gives a new Time, which is 1 January 1970.
	 */
	public static Time getScreenPreferenceTime(Context context, String key) {
		Time time = new Time();
		SharedPreferences preferences = getPreferences(context);
		// Only a stored key is read; a missing key leaves the Time as it was built.
		if (preferences.contains(key))
			time.set(preferences.getLong(key, 0));
		return time;
	}

	public static void setScreenPreference(Context context, String key, String value) {
		// apply writes to disk in the background and returns at once. A read straight after still
		// sees the new value, because it is held in memory.
		edit(context).putString(key, value).apply();
	}

	public static void setScreenPreference(Context context, String key, boolean value) {
		edit(context).putBoolean(key, value).apply();
	}

	public static void setScreenPreference(Context context, int resKey, boolean value) {
		setScreenPreference(context, context.getString(resKey), value);
	}

	public static void setScreenPreference(Context context, String key, int value) {
		edit(context).putInt(key, value).apply();
	}

	public static void setScreenPreference(Context context, String key, long value) {
		edit(context).putLong(key, value).apply();
	}

	public static void setScreenPreference(Context context, String key, Set<String> value) {
		edit(context).putStringSet(key, value).apply();
	}

	public static void setScreenPreference(Context context, String key, Time value) {
		// The value is stored as epoch milliseconds, the form getScreenPreferenceTime reads back.
		setScreenPreference(context, key, value.toMillis(false));
	}

	public static void setScreenPreferenceNow(Context context, String key) {
		// This uses wall-clock time, the same clock that hasPassedMilliseconds compares against.
		setScreenPreference(context, key, System.currentTimeMillis());
	}

	public static boolean hasPassedSeconds(Context context, String key, int seconds) {
		return hasPassedSeconds(context, key, seconds, false, false);
	}

	/**
	 * True when more than the given seconds have gone by since the time stored under key; a key
	 * never stamped counts as long past. With stampIfPassed, a true answer also stores now under
	 * key. Every caller passes false as the fourth argument, and this only does that case.
	 */
	public static boolean hasPassedSeconds(Context context, String key, int seconds, boolean fourthFlag, boolean stampIfPassed) {
		// seconds * 1000L is long arithmetic. For example, 3,000,000 seconds gives 3,000,000,000
		// ms without overflowing an int.
		return hasPassedMilliseconds(context, key, seconds * 1000L, stampIfPassed);
	}

	public static boolean hasPassedDays(Context context, String key, int days, boolean fourthFlag) {
		return hasPassedDays(context, key, days, fourthFlag, false);
	}

	/**
	 * Same as hasPassedSeconds, with the span in days of 24 hours.
	 */
	public static boolean hasPassedDays(Context context, String key, int days, boolean fourthFlag, boolean stampIfPassed) {
		// The 24L keeps the product long. For example, 30 days gives 2,592,000,000 ms, which is
		// past the int maximum of 2,147,483,647.
		return hasPassedMilliseconds(context, key, days * 24L * 60 * 60 * 1000, stampIfPassed);
	}

	private static boolean hasPassedMilliseconds(Context context, String key, long milliseconds, boolean stampIfPassed) {
		SharedPreferences preferences = getPreferences(context);
		// The gap must be strictly greater than the span, so exactly the span has not passed yet.
		// A clock set back gives a negative gap, which reads as not passed.
		boolean passed = !preferences.contains(key)
				|| System.currentTimeMillis() - preferences.getLong(key, 0) > milliseconds;
		// The stamp is written only on a true answer. A false answer leaves the old time, and the
		// span keeps counting from it.
		if (passed && stampIfPassed)
			setScreenPreferenceNow(context, key);
		return passed;
	}
}
