/*
 * Subclasses answer, through the abstract methods, whether the app is lite and which unlock routes
 * exist, and supply the preference resource. While lite, the unlock entry's click goes to
 * offerFullVersion, which picks the in-app purchase screen, a choice dialog or the separate
 * package's market page; when full, the entry is removed. The logs entry opens ActivityLogTabs
 * with the lite flag.
 */
package com.fenvolia.common.billing;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fenvolia.common.Advertisement;
import com.fenvolia.common.R;
import com.fenvolia.log.ActivityLogTabs;

/**
 * Main settings screen base: shows the subclass's preferences, offers the unlock while the app is
 * lite and opens the log screen.
 */
public abstract class ActivityMainWithFullVersion extends PreferenceActivity {

	public abstract int getLayoutResId();

	public abstract boolean isLite();

	public abstract String getFullVersionPackage();

	public abstract String getPublicKey();

	public abstract boolean hasTrial();

	public abstract boolean hasInAppFull();

	public abstract boolean hasSeperateFullVersion();

	/**
	 * Passed unchanged to both ActivityBuyFullVersion calls; subclasses override it to change
	 * that.
	 */
	protected boolean shouldPurchaseThroughAutoApps() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findPreference calls, which expect this resource to contain the
		// config_full_version and config_logs entries.
		addPreferencesFromResource(getLayoutResId());

		Preference fullVersionPref = findPreference(getString(R.string.config_full_version));
		if (isLite()) {
			fullVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					offerFullVersion();
					return true;
				}
			});
		} else {
			getPreferenceScreen().removePreference(fullVersionPref);
		}

		findPreference(getString(R.string.config_logs)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intentLogs = new Intent(ActivityMainWithFullVersion.this, ActivityLogTabs.class);
				intentLogs.putExtra("EXTRA_IS_LITE", isLite());
				startActivity(intentLogs);
				return true;
			}
		});
	}

	/**
	 * In-app and separate: the choice dialog; only one of them: straight to it.
	 */
	private void offerFullVersion() {
		// With neither in-app nor separate unlock, the click does nothing but is still reported as
		// handled.
		if (hasInAppFull() && hasSeperateFullVersion())
			ActivityBuyFullVersion.showDialogInAppOrSeparate(this, getFullVersionPackage(), getPublicKey(), hasTrial(), null, shouldPurchaseThroughAutoApps());
		else if (hasInAppFull())
			ActivityBuyFullVersion.startBuyFullVersionActivity(this, getPublicKey(), hasTrial(), null, shouldPurchaseThroughAutoApps());
		else if (hasSeperateFullVersion())
			startActivity(Advertisement.getFullVersionFromMarketIntent(getFullVersionPackage()));
	}
}
