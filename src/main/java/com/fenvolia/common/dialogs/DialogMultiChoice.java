/*
 * Shows a checkbox list built from the given entries and writes each tick or untick straight back
 * to the matching entry object. Pressing Ok only runs the callback, so callers read the outcome
 * from the entry list itself.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class DialogMultiChoice implements DialogInterface.OnMultiChoiceClickListener {

	Runnable onOk;
	AlertDialog.Builder builder;
	Runnable onCancel;
	ArrayList<DialogMultiChoiceEntry> entries;
		
	public DialogMultiChoice(Context context, String title, ArrayList<DialogMultiChoiceEntry> entries) {
		super();
		this.entries=entries;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		String[] names = new String[entries.size()];
		boolean[] checked = new boolean[entries.size()];
		for (int i=0; i<entries.size(); i++)
		{
			DialogMultiChoiceEntry entry = entries.get(i);
			names[i]=entry.getName();
			checked[i]=entry.isSelected();
		}
		// Passes this object as the listener, so onClick below receives each toggle with its row
		// index.
		alert.setMultiChoiceItems(names, checked, this);
		this.builder = alert;
	}
	
	public void show(final Runnable onOk)
	{
		// Ok only runs the callback; the checked states are already in the entries by then.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				onOk.run();
			}
		});
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the row index, and it matches the entries list because names were built from
		// that list in order. Changes stay even if the dialog is closed without Ok.
		DialogMultiChoiceEntry entry = entries.get(which);
		entry.setSelected(isChecked);
	}

	public ArrayList<DialogMultiChoiceEntry> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<DialogMultiChoiceEntry> entries) {
		this.entries = entries;
	}

}
