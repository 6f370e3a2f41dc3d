/*
 * Shows a single-choice list and reports the selection to onOk. The value is either the chosen
 * string or, when the dialog is built from DialogSingleChoiceEntries, that entry's id. With
 * okOnSelect a tap picks and closes at once; otherwise taps only move selectedIndex and an Ok
 * button confirms. A cancel action, if given, runs from both the Cancel button and the back press.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.collections.CollectionUtils;

public class DialogSingleChoice implements DialogInterface.OnClickListener {

	Action<String> onOk;
	AlertDialog.Builder builder;
	private int selectedIndex=0;
	private boolean okOnSelect;
	String[] entries;
	DialogSingleChoiceEntries dialogEntries;
	private AlertDialog dialog;
	
	public DialogSingleChoice(Context context, String title, String[] entries, int selectedIndex, boolean okOnSelect) {
		super();
		this.entries=entries;
		this.okOnSelect=okOnSelect;
		this.selectedIndex=selectedIndex;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setSingleChoiceItems(entries, selectedIndex, this);
		this.builder = alert;
	}
	
	public DialogSingleChoice(Context context, String title, final DialogSingleChoiceEntries entries, int selectedIndex, boolean okOnSelect) {
		// Maps each entry to its name for display, keeping list order so row positions index
		// dialogEntries directly.
		this(context, title, CollectionUtils.select(entries, new CollectionUtils.IFunc<DialogSingleChoiceEntry, String>() {

			@Override
			public String run(DialogSingleChoiceEntry entry) {
				return entry.getName();
			}
		}).toArray(new String[entries.size()]), selectedIndex, okOnSelect);
		this.dialogEntries=entries;
	}

	
	public DialogSingleChoice(Context context, String title, String[] entries, boolean okOnSelect) {
		this(context, title, entries, 0, okOnSelect);
	}
	
	public void show(final Action<String> onOk) {
		show(onOk, null);
	}

	public void show(final Action<String> onOk, final Runnable onCancel) {
		this.onOk = onOk;
		// With okOnSelect there is no Ok button, because onClick already finishes the choice.
		if (!okOnSelect) {
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					selectAndDismiss();
				}
			});
		}
		if (onCancel != null) {
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					onCancel.run();
				}
			});
		}
		
		// The dialog is kept so selectAndDismiss can close it; a tapped row alone does not close
		// it.
		dialog=builder.show();
		dialog.setCancelable(true);
		// The cancel listener is set only when there is a cancel action.
		if (onCancel!=null)
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					onCancel.run();
				}
			});
	}
	
	private void selectAndDismiss() {
		if (onOk!=null)
		{
			// For example, with entries {"a","b","c"} and a tap on row 2, onOk gets "c"; with
			// dialogEntries it gets the id of the third entry instead.
			if (dialogEntries==null)
				onOk.run(entries[selectedIndex]);
			else
				onOk.run(dialogEntries.get(selectedIndex).getId());
		}
		Util.dismissDialog(dialog);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every tap records the row, so Ok later uses the last one tapped.
		selectedIndex=which;
		if (okOnSelect)
		{
			selectAndDismiss();
		}
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

}
