package com.fenvolia.common;

import android.preference.Preference;

import java.util.ArrayList;

/**
 * Lets one preference have several click listeners. The framework calls the listener after the
 * preference's own onClick, so a DialogPreference's dialog already exists when these run.
 */
public class MultipleOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
	private ArrayList<Preference.OnPreferenceClickListener> listeners = new ArrayList<Preference.OnPreferenceClickListener>();

	/**
	 * Replaces whatever click listener the preference had.
	 */
	public static MultipleOnPreferenceClickListener addOnPreferenceClickListener(Preference pref, Preference.OnPreferenceClickListener listener) {
		MultipleOnPreferenceClickListener multiListener = new MultipleOnPreferenceClickListener();
		multiListener.add(listener);
		// Keep the returned object and call add on it. Calling this method again for the same
		// preference starts a new list and drops the earlier listeners.
		pref.setOnPreferenceClickListener(multiListener);
		return multiListener;
	}

	public void add(Preference.OnPreferenceClickListener listener) {
		listeners.add(listener);
	}

	/**
	 * Every listener runs, in the order added; the click counts as handled if any of them handled
	 * it.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		// There is no early exit: a true from one listener does not stop the later ones.
		for (Preference.OnPreferenceClickListener listener : listeners) {
			if (listener.onPreferenceClick(preference))
				handled = true;
		}
		return handled;
	}
}
