/*
 * Shows an alert with a dropdown of the given strings and hands the chosen string to onOk when Ok
 * is pressed. The shorter overloads pass null for the preselected value, the cancel action, or
 * both, and all of them end in the seven-argument version.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenvolia.common.action.Action;

public class DialogInputCombo {

	public static void show(Context context, String title, String message, String[] entries, Action<String> onOk) {
		show(context, title, message, entries, null, onOk);
	}
	
	public static void show(Context context, String title, String message, String[] entries, String selectedValue, Action<String> onOk) {
		show(context, title, message, entries, selectedValue, onOk, null);
	}
	
	public static void show(Context context, String title, String message, String[] entries, Action<String> onOk, final Runnable onCancel) {
		show(context, title, message, entries, null, onOk, onCancel);
	}
	
	public static void show(Context context, String title, String message, String[] entries, String selectedValue, final Action<String> onOk, final Runnable onCancel) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		final Spinner spinner = new Spinner(context);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, entries);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		// getPosition returns -1 when selectedValue is null or not among the entries; the first
		// entry then stays selected.
		int selectedPosition = spinnerArrayAdapter.getPosition(selectedValue);
		if (selectedPosition >= 0)
			spinner.setSelection(selectedPosition);
		alert.setView(spinner);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// getSelectedItem is null when entries is empty, so onOk then receives null
				// instead of a string.
				Object item = spinner.getSelectedItem();
				String value = null;
				if (item != null)
					value = item.toString();
				onOk.run(value);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The Cancel button dismisses the dialog whether or not an action is given, so
				// onCancel is optional.
				if (onCancel != null)
					onCancel.run();
			}
		});

		alert.show();
	}

}
