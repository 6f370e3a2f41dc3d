package com.fenvolia.common.dialogs;

import android.content.Context;

/**
 * Shows a two-button alert; either runnable may be null, and tapping that button then only closes
 * the dialog.
 */
public class Dialog2Choices {
	/**
	 * onOne goes with the first button and onTwo with the second, in that order.
	 */
	public static void show(Context context, String title, String question,
			String choiceOne, String choiceTwo,
			final Runnable onOne, final Runnable onTwo) {
		// A button without text is not shown, so the three-button alert has just these two.
		Dialog3Choices.show(context, title, question, choiceOne, choiceTwo, null, onOne, onTwo, null);
	}
}
