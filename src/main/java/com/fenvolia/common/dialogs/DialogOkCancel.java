package com.fenvolia.common.dialogs;

import android.content.Context;

/**
 * Asks with "Ok" and "Cancel" buttons; either runnable may be null, and tapping that button then
 * only closes the dialog.
 */
public class DialogOkCancel {
	/**
	 * Cancel only closes the dialog.
	 */
	public static void show(Context context, String title, String question, Runnable onOk) {
		show(context, title, question, onOk, null);
	}

	public static void show(Context context, String title, String question,
			final Runnable onOk, final Runnable onCancel) {
		// Ok is the first choice and Cancel the second; both labels are fixed text.
		Dialog2Choices.show(context, title, question, "Ok", "Cancel", onOk, onCancel);
	}
}
