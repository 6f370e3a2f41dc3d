/*
 * Builds instruction text by filling the instructions_global_var format string with two other
 * resource strings, the whatIsChecked text first and the instruction text second. Shows the result
 * in an instructions dialog titled "How to Use".
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

import com.fenvolia.common.R;

public class DialogInstructionsGlobalVars extends DialogInstructions {
	public DialogInstructionsGlobalVars(Context context, String showPref, int whatIsCheckedResId, int instructionTextResId) {
		super(context, showPref, formatInstructions(context, whatIsCheckedResId, instructionTextResId));
	}

	public static String formatInstructions(Context context, int whatIsCheckedResId, int instructionTextResId) {
		String unformatted = context.getString(R.string.instructions_global_var);
		String formatReplace1 = context.getString(whatIsCheckedResId);
		String formatReplace2 = context.getString(instructionTextResId);
		// The format string's placeholders take the two arguments in this order, so swapping the
		// resource ids swaps them in the text.
		String formatted = String.format(unformatted, formatReplace1, formatReplace2);
		return formatted;
	}

}
