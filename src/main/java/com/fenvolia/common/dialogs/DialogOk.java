package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message with a single "Ok" button; the runnable, if any, runs when it is tapped.
 */
public class DialogOk {
	public static void show(Context context, String title, String message) {
		show(context, title, message, null);
	}

	public static void show(Context context, String title, String message, final Runnable onOk) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(message);

		// The label is the fixed text "Ok", not a string resource.
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// With no runnable, the tap only closes the dialog.
				if (onOk!=null)
					onOk.run();
			}
		});

		// show returns at once; onOk runs later, when the button is tapped.
		alert.show();

	}
}
