package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks with "Ok" and "Cancel" buttons; either runnable may be null, and tapping that button then
 * only closes the dialog.
 */
public class DialogOkCancel {
	public static void show(Context context, String title, String question, Runnable onOk) {
		show(context, title, question, onOk, null);
	}

	public static void show(Context context, String title, String question,
			final Runnable onOk, final Runnable onCancel) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(question);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (onOk!=null)
					onOk.run();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (onCancel!=null)
					onCancel.run();
			}
		});

		alert.show();

	}
}
