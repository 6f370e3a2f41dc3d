/*
 * Carries the options for a text match: exact or partial, case-insensitive, regex, whether all
 * candidates must match, and the list of candidate strings, plus an intent type set separately.
 * applyToIntent is empty here and public, so a subclass can override it to write these options
 * into a query intent.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class IntentTaskerConditionMatch {
	private Context context;

	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}	
	/**
	 * Not set by the constructor; it stays null until setIntentType is called.
	 */
	private String intentType;
	public String getIntentType() {
		return intentType;
	}
	public void setIntentType(String intentType) {
		this.intentType = intentType;
	}
	private boolean exact;	
	public boolean isExact() {
		return exact;
	}
	public void setExact(boolean exact) {
		this.exact = exact;
	}
	private boolean caseInsensitive;	
	public boolean isCaseInsensitive() {
		return caseInsensitive;
	}
	public void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}
	private boolean useRegex;
	public boolean isUseRegex() {
		return useRegex;
	}
	public void setUseRegex(boolean useRegex) {
		this.useRegex = useRegex;
	}
	private boolean containsAll;
	public boolean isContainsAll() {
		return containsAll;
	}
	public void setContainsAll(boolean containsAll) {
		this.containsAll = containsAll;
	}
	/**
	 * The constructor and setter keep the caller's list itself, so later changes to that list show
	 * through here.
	 */
	private ArrayList<String> possibleMatches;
	public ArrayList<String> getPossibleMatches() {
		return possibleMatches;
	}
	public void setPossibleMatches(ArrayList<String> possibleMatches) {
		this.possibleMatches = possibleMatches;
	}
	

	public IntentTaskerConditionMatch(Context context,boolean exact, boolean caseInsensitive, boolean useRegex, boolean containsAll, ArrayList<String> possibleMatches) {
		this.context = context;
		this.exact = exact;
		this.caseInsensitive = caseInsensitive;
		this.useRegex = useRegex;
		this.containsAll = containsAll;
		this.possibleMatches = possibleMatches;
	}
	public void applyToIntent(Intent requestQueryIntent) {}	
}
