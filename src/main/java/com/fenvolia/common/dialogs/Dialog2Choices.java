package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a two-button alert; either runnable may be null, and tapping that button then only closes
 * the dialog.
 */
public class Dialog2Choices {
	public static void show(Context context, String title, String question,
			String choiceOne, String choiceTwo,
			final Runnable onOne, final Runnable onTwo) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(question);

		alert.setPositiveButton(choiceOne, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (onOne!=null)
					onOne.run();
			}
		});
		alert.setNegativeButton(choiceTwo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (onTwo!=null)
					onTwo.run();
			}
		});

		alert.show();

	}
}
