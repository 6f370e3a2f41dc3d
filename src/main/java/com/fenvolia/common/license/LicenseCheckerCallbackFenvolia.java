/*
 * Receives license check results, stores them in the "islicensed" preference, then runs whichever
 * runnable the License object set for that outcome; a null runnable is skipped.
 */
package com.fenvolia.common.license;

import android.content.Context;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;

import java.util.HashMap;

public class LicenseCheckerCallbackFenvolia implements LicenseCheckerCallback {

	private Runnable runOnAllow;
	private Runnable runOnDontAllow;
	private Context context;
	
	public LicenseCheckerCallbackFenvolia(Context context) {
		this.context = context;
	}
	
	@Override
	public void allow() {
		Preferences.setScreenPreference(context, License.IS_LICENSED, true);
		Runnable run = getRunOnAllow();
		if(run!=null)
		{
			run.run();
		}
	}

	@Override
	public void dontAllow() {
		Preferences.setScreenPreference(context, License.IS_LICENSED, false);
		Runnable run = getRunOnDontAllow();
		if(run!=null)
		{
			run.run();
		}
	}

	@Override
	public void applicationError(ApplicationErrorCode errorCode) {
		// CHECK_IN_PROGRESS is ignored, so an overlapping check leaves the stored value and
		// runnables untouched; any other error counts as not allowed and is reported with the
		// error code's name.
		if(!errorCode.equals(ApplicationErrorCode.CHECK_IN_PROGRESS))  {
			dontAllow();
			Util.notifyExceptionByMessage(context, new HashMap<String, Integer>(), new Exception(errorCode.name()), false, R.drawable.ic_launcher, null, "#FFFFFF", context.getPackageName());
	    }
	}
	
	public Runnable getRunOnAllow() {
		return runOnAllow;
	}
	/**
	 * Setters may be called while a check is pending; the callback runs whichever runnable is set
	 * when the answer arrives.
	 */
	public void setRunOnAllow(Runnable runOnAllow) {
		this.runOnAllow = runOnAllow;
	}
	public Runnable getRunOnDontAllow() {
		return runOnDontAllow;
	}
	public void setRunOnDontAllow(Runnable runOnDontAllow) {
		this.runOnDontAllow = runOnDontAllow;
	}
	
}
