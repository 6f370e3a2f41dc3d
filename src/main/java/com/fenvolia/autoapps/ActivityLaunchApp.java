/*
 * Builds an AutoApp for the running app, starts that app's launch intent, and finishes at once so
 * this activity never stays on screen.
 */
package com.fenvolia.autoapps;

import android.app.Activity;
import android.os.Bundle;

public class ActivityLaunchApp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AutoApp autoApp = new AutoApp(this);
		startActivity(autoApp.getLaunchIntent());
		finish();
	}

}
