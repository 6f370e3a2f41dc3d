/*
 * Builds and shows an AlertDialog holding a single EditText and returns it already showing. The
 * shorter overloads fill in defaults (no prefilled text, no cancel callback, plain text) and all
 * end in the seven-argument version. Ok passes the current text to onOk; Cancel runs onCancel when
 * it is given.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.fenvolia.common.action.Action;

public class DialogInput {

	public static AlertDialog show(Context context, String title,
			String question, final Action<String> onOk) {
		return show(context, title, question, onOk, null);
	}

	public static AlertDialog show(Context context, String title,
			String question, String textViewText, final Action<String> onOk) {
		return show(context, title, question, textViewText, onOk, null);
	}

	public static AlertDialog show(Context context, String title,
			String question, final Action<String> onOk, final Runnable onCancel) {
		return show(context, title, question, null, onOk, onCancel);
	}

	public static AlertDialog show(Context context, String title,
			String question, String textViewText, final Action<String> onOk,
			final Runnable onCancel) {
		return show(context, title, question, textViewText, onOk, onCancel,
				false);
	}

	public static AlertDialog show(Context context, String title,
			String question, String textViewText, final Action<String> onOk,
			final Runnable onCancel, boolean isPassword) {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(question);

		// Set an EditText view to get user input
		final EditText input = new EditText(context);
		if (isPassword) {
			// The text class and the password variation are combined because a variation only
			// takes effect together with its class.
			input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		alert.setView(input);

		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						// onOk must be non-null, otherwise tapping Ok throws.
						onOk.run(value);
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (onCancel != null)
							onCancel.run();
					}
				});
		if (textViewText != null) {
			input.setText(textViewText);
			// Prefilled text is selected on focus, so typing replaces it.
			input.setSelectAllOnFocus(true);
		}
		final AlertDialog dialog = alert.create();
		// The listener is attached after create() because it needs the dialog's window. It forces
		// the soft keyboard visible whenever the field gains focus.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus)
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			}
		});
		dialog.show();
		return dialog;
	}

}
