/*
 * An instructions dialog that always shows the instructions_default_var text under the given
 * preference key.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

import com.fenvolia.common.R;

public class DialogInstructionsLocalVars extends DialogInstructions {

	
	public DialogInstructionsLocalVars(Context context, String showPref) {
		super(context, showPref, R.string.instructions_default_var);
	}
	
	

}
