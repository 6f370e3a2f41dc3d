/*
 * Registers the app's default shared-preferences file, named as the package name plus
 * _preferences, with the Android backup service under the key prefs.
 */
package com.fenvolia.common8;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

public class PrefsBackupAgent extends BackupAgentHelper {
	static final String PREFS_BACKUP_KEY = "prefs";
	private Context context;

	/**
	 * The agent is itself a Context and is used only for its package name.
	 */
	public PrefsBackupAgent() {
		this.context = this;
	}
	
	@Override
	public void onCreate() {
    SharedPreferencesBackupHelper helper =
            new SharedPreferencesBackupHelper(this, context.getPackageName() + "_preferences");
    addHelper(PREFS_BACKUP_KEY, helper);
	}

}
