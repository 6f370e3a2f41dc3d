/*
 * Shows a help dialog whose text comes from a string or a resource, unless the boolean screen
 * preference named by showPref has been set to false. The preference defaults to true. Pressing
 * Close with the "don't show" box ticked writes false, so later show calls skip the dialog. The
 * close action runs when the dialog is closed, skipped, or fails to show, so callers can always
 * continue from it. The Ok button appears only when an Ok action is given. Every constructor ends
 * in the String-text one, which inflates the layout, wires the buttons and prepares full-width
 * layout params.
 */
package com.fenvolia.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;

public class DialogInstructions extends Dialog {
	private String showPref;
	private Runnable actionForClose;
	private WindowManager.LayoutParams lp;
	
	public DialogInstructions(Context context, String showPref, int instructionTextResId) {
		this(context, showPref, "How to Use", instructionTextResId, null);
	}

	public DialogInstructions(Context context, String showPref, String title, int instructionTextResId) {
		this(context, showPref, title, instructionTextResId, null);
	}

	public DialogInstructions(Context context, String showPref, String title, int instructionTextResId, Runnable actionForClose) {
		this(context, showPref, title, instructionTextResId, actionForClose, null);
	}

	public DialogInstructions(Context context, String showPref, String title, int instructionTextResId, final Runnable actionForClose, final Runnable actionForOk) {
		// Resolves the resource to a string here so the String-text constructor below does all the
		// setup.
		this(context, showPref, title, context.getString(instructionTextResId), actionForClose, actionForOk);
	}

	public DialogInstructions(Context context, String showPref, String title, String instructionText, final Runnable actionForClose, final Runnable actionForOk) {
		super(context);
		try
		{
			setContentView(R.layout.instructions);
		}
		catch(Exception e)
		{
			Log.e("DASD", e.getMessage());
		}
		this.showPref=showPref;
		this.actionForClose=actionForClose;
		setTitle(title);
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		// Without an Ok action the button is hidden rather than left without a handler.
		if (actionForOk==null)
			buttonOk.setVisibility(View.GONE);
		else
			buttonOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					actionForOk.run();
				}
			});
		
		Button buttonClose = (Button) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				CheckBox checkDontShow = (CheckBox) findViewById(R.id.checkboxDontShow);
				if (checkDontShow.isChecked())
					Preferences.setScreenPreference(getContext(), DialogInstructions.this.showPref, false);
				runActionForClose();
			}
		});
		// Copies the window's current attributes so only width and height change; show applies
		// them after super.show puts the dialog up.
		lp = new WindowManager.LayoutParams();
		  lp.copyFrom(getWindow().getAttributes());
		  lp.width = WindowManager.LayoutParams.FILL_PARENT;
		  lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		  setInstructionsText(instructionText);
	}
	
	/**
	 * The resource constructor first sets the app name as the text, which setInstructionsText then
	 * replaces; the title is "How to Use".
	 */
	public DialogInstructions(Context context, String showPref, String text) {
		this(context, showPref, R.string.app_name);
		setInstructionsText(text);
	}
	/**
	 * Same as the constructor above, but with the given title.
	 */
	public DialogInstructions(Context context, String showPref, String title, String text) {
		this(context, showPref, title, R.string.app_name);
		setInstructionsText(text);
	}
	
	/**
	 * Returns true for a key never written, so a new preference shows its dialog once before the
	 * checkbox can turn it off.
	 */
	public static boolean willShowDialog(Context context, String showPref) {
		return Preferences.getScreenPreferenceBoolean(context, showPref, true);
	}


	public void show() {
		boolean showInstructions = willShowDialog(getContext(), showPref);
		if (showInstructions) {
			try {
				super.show();
				getWindow().setAttributes(lp);
			} catch (Exception e) {
				// A dialog that can't be shown can't be closed, so callers continue from here.
				runActionForClose();
			}
		} else {
			runActionForClose();
		}
	}
	
	private void runActionForClose() {
		if (actionForClose!=null)
			actionForClose.run();
	}
	
	
	public void setInstructionsText(int resId) {
		TextView textInstructions = (TextView) findViewById(R.id.textViewInstructions);
		textInstructions.setText(resId);
	}
	
	
	public void setInstructionsText(String text) {
		TextView textInstructions = (TextView) findViewById(R.id.textViewInstructions);
		textInstructions.setText(text);
	}
	
}
