/*
 * Shows one step of a numbered tutorial, keeping the next expected step in a screen preference
 * keyed by the tutorial id. The step starts at 1. A step shows only when the stored step equals
 * stepToShow and does not exceed maxStep. The constructor advances the stored step whenever that
 * holds and the status is null or "ok". The help file name combines the package, tutorial id, step
 * and optional status, and the help URL is built from it.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;

import com.fenvolia.common.Preferences;

public class DialogTutorial extends DialogInfo {
	public static final String STEP_OK="ok";
	public static final String STEP_ERROR="error";

	private int currentStep;
	private int maxStep;
	private int stepToShow;
	private String tutorialId;
	private String status;
	
	public static void resetTutorial(Activity activity, String tutorialId)
	{
		// With stepToShow above maxStep, willShow is false for any stored step, so constructing it
		// never advances the step before reset writes 1.
		new DialogTutorial(activity, tutorialId, 999, 9999).reset(activity);
	}

	
	public static void showWithExtraText(Activity activity, String tutorialId, int maxStep, int stepToShow, String extraText)
	{
		new DialogTutorial(activity, tutorialId, maxStep, stepToShow, null, extraText).show();
	}

	
	public static void show(Activity activity, String tutorialId, int maxStep, int stepToShow, String status)
	{
		new DialogTutorial(activity, tutorialId, maxStep, stepToShow, status, null).show();
	}

	public static void show(Activity activity, String tutorialId, int maxStep, int stepToShow)
	{
		show(activity, tutorialId, maxStep, stepToShow, null);
	}
	
	public DialogTutorial(Activity activity, String tutorialId, int maxStep, int stepToShow, String status, String extraText) {
		super(activity, "Tutorial: "+tutorialId, extraText);
		currentStep = Preferences.getScreenPreferenceInt(activity, tutorialId, 1);
		this.tutorialId=tutorialId;
		this.maxStep = maxStep;
		this.stepToShow = stepToShow;
		this.status=status;
		// This advances the step at construction, even if show is never called. For example, with
		// stored 2, stepToShow 2 and maxStep 3, it stores 3. A "error" status still shows the step
		// but leaves it at 2, so it shows again next time.
		if (willShow() && (status==null || status.equals(STEP_OK)))
			Preferences.setScreenPreference(activity, tutorialId, currentStep+1);
	}

	public DialogTutorial(Activity activity, String tutorialId, int maxStep, int stepToShow) {
		this(activity, tutorialId, maxStep, stepToShow, null, null);
	}

	public void show() {
		if (willShow())
			super.show();
	}

	public boolean willShow() {
		return (currentStep == stepToShow && currentStep <= maxStep);
	}

	@Override
	protected String getHelpUrl(Activity activity) {
		String url = "http://files.example/Help/Tutorials/" + getHelpFileName(activity) + ".html";
		return url;
	}

	@Override
	protected String getHelpFileName(Activity activity) {
		// For example, tutorial "intro", step 2 and status "error" give "<package>.intro.2.error".
		String name = activity.getPackageName()+"."+tutorialId+"."+stepToShow;
		if (status!=null)
			name+="."+status;
		return name;
	}
	
	public void reset(Activity activity)
	{
		Preferences.setScreenPreference(activity, tutorialId, 1);
	}
}
