/*
 * Shows an alert with a title, a message and three buttons, mapped to the first, second and third
 * callbacks as the positive, negative and neutral buttons. A null callback just lets its button
 * close the dialog.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialog3Choices {
	public static void show(Context context, String title, String question,
			String choiceOne, String choiceTwo, String choiceThree,
			final Runnable onOne, final Runnable onTwo, final Runnable onThree) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(question);

		// Positive, negative and neutral are platform button roles, so their order on screen is
		// set by the platform and not by the argument order.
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
		alert.setNeutralButton(choiceThree, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (onThree!=null)
					onThree.run();
			}
		});

		alert.show();

	}
}
