/*
 * Base preference screen for configuring a background-service Tasker intent. It looks up its
 * preferences by string-resource keys, lets the "continuous" checkbox enable or disable the
 * notification and LED options, and resets those options' values when they are disabled. Tapping
 * the icon option opens an image picker, and the picked image is copied to a local file whose path
 * becomes the icon setting. Subclasses supply the service name, the local file name for the icon
 * and a log sink.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvolia.common.R;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.dialogs.DialogOk;

import java.io.IOException;
import java.util.ArrayList;

public abstract class ActivityConfigBackgroundServiceBase<TIntent extends IntentBackgroundServiceBase> extends PreferenceActivitySingleInAppFullVersion<TIntent> {
	/**
	 * Bound in onCreate; findPreference returns null for a key the layout lacks.
	 */
	CheckBoxPreference startPref, persistentnotificationPref;
	EditTextPreference notificationtitlePref, notificationtextPref, notificationiconPref, ledonPref, ledoffPref;
	ListPreference ledcolorPref;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.config_background_service;
	}

	/**
	 * Any configured intent is accepted as a result.
	 */
	@Override
	protected boolean isResultValid(TIntent intentTalk) {
		return true;
	}

	@Override
	protected boolean shouldCloseAfterAds() {
		return false;
	}

	@Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startPref = (CheckBoxPreference) findPreference(getString(R.string.config_continuous));
		persistentnotificationPref=(CheckBoxPreference) findPreference(getString(R.string.config_PersistentNotification));
		notificationtitlePref=(EditTextPreference) findPreference(getString(R.string.config_NotificationTitle));
		notificationtextPref=(EditTextPreference) findPreference(getString(R.string.config_NotificationText));
		notificationiconPref=(EditTextPreference) findPreference(getString(R.string.config_NotificationIcon));
		ledcolorPref=(ListPreference)findPreference(getString(R.string.config_LedColor));
		ledonPref=(EditTextPreference)findPreference(getString(R.string.config_LedOn));
		ledoffPref=(EditTextPreference)findPreference(getString(R.string.config_LedOff));


		// Only startPref is null-checked, and the other preferences are dereferenced inside this
		// block, so a layout with the continuous option must define all of them.
		if (startPref != null) {

			startPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The dependent options are switched before the new value is stored; returning
					// true lets the change be saved.
					Boolean newValueBool = (Boolean) newValue;
					enableStartOptions(newValueBool);
					return true;
				}

				
			});
			// For example, a service name "Sync" gives the title "Sync Service".
			startPref.setTitle(getServiceName()+" Service");

			// These listeners accept every value unchanged; returning true lets the preference
			// save it.
			persistentnotificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Boolean persistentNotification=(Boolean)newValue;
					return true;
				}
			});
			notificationtitlePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String notificationTitle=(String)newValue;
					return true;
				}
			});
			notificationtextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String notificationText=(String)newValue;
					return true;
				}
			});
			notificationiconPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String notificationIcon=(String)newValue;
					return true;
				}
			});

			persistentnotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					return true;
				}
			});
			notificationtitlePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					return true;
				}
			});
			notificationtextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					return true;
				}
			});
			// The picked image comes back to onActivityResult under PICK_FILE_REQ_PICTURE.
			notificationiconPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					  Intent pickFile = new Intent(Intent.ACTION_GET_CONTENT); 
					  pickFile.setType("image/*"); 
					  startActivityForResult(pickFile, PICK_FILE_REQ_PICTURE); 
					return true;
				}
			});
			// Brings the enabled state of the options in line with the stored checkbox value when
			// the screen opens.
			enableStartOptions(startPref.isChecked());
		}
	}
	/**
	 * Request code that tells the image picker's result apart in onActivityResult.
	 */
	private static final int PICK_FILE_REQ_PICTURE = 14111;
	
	protected abstract String getServiceName();
	
	
	/**
	 * File name under which the picked icon image is stored locally.
	 */
	protected abstract String getIconTempFileName();
	
	protected abstract void insertLogSystem(String log);
	
	/**
	 * A null data intent, such as a cancelled picker, is ignored. Copy errors go to
	 * insertLogSystem, and the copy returns the saved path or null.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Uri uri = data.getData();

			if (requestCode == PICK_FILE_REQ_PICTURE) {
				String file=UtilFile.savefileToLocalFolder(context, uri, getIconTempFileName(), new Action<IOException>() {
					
					@Override
					public void run(IOException e) {
						insertLogSystem(e.getMessage());
						
					}
				});
				if (file!=null) {
					
					// Only after the user confirms is the path written into the icon preference
					// and its edit dialog dismissed, so the new text shows at once.
					DialogOk.show(context, "Success", "Copied image to local directory to easily reuse it",new Runnable() {
						@Override
						public void run() {
							if (notificationiconPref!=null) {
								notificationiconPref.setText(file);
								com.fenvolia.common.Util.dismissDialog(notificationiconPref.getDialog());
							}
						}
					});
				}
				else
				{
					DialogOk.show(context, "Error", "Couldn't open file.");
				}

			}
		}
	}
	/**
	 * When disabling, each option's value is first reset on the Tasker intent by its key, so stale
	 * settings are not kept; enabling keeps the current values.
	 */
	protected void enableStartOptions(boolean enable) {
		for (Preference pref : getStartPrefs()) {
			if (!enable)
				doForPref(getDoDependingOnPrefTypeForReset(), getTaskerIntent(), pref.getKey());
			pref.setEnabled(enable);
		}
	}
	/**
	 * Options governed by the continuous checkbox; subclasses can extend the list by overriding
	 * this.
	 */
	protected ArrayList<Preference> getStartPrefs() {
		ArrayList<Preference> prefs=new ArrayList<Preference>();
		prefs.add(persistentnotificationPref);
		prefs.add(notificationtitlePref);
		prefs.add(notificationtextPref);
		prefs.add(notificationiconPref);
		prefs.add(ledcolorPref);
		prefs.add(ledonPref);
		prefs.add(ledoffPref);
		return prefs;
	}
}
