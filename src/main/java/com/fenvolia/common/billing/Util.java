/*
 * Decides whether the app runs in its limited ("lite") mode and caches that answer in screen
 * preferences. The cached flag is recomputed only once a timed check entry has expired. The
 * recheck tries the auto-apps license first, then optionally an in-app billing query, then
 * optionally another package's license. The billing path sets up the helper, queries the
 * inventory, stores the full-purchase flag and reports to an optional callback. The shorter
 * readers skip all checks and just negate that stored full flag.
 */
package com.fenvolia.common.billing;

import android.content.Context;

import com.fenvolia.autoapps.BroadcastReceiverAutoApps;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.fenvolia.log.ActivityLogTabs;

public class Util {
	private static final String LITE_CACHED = "liteCached";
	private static final String LITE_CHECKING_BABY = "liteCheckingBaby";
	private static String IS_FULL = "isfull";
	private static String TRANSACTIONS_RESTORED = "transrestored";

	public static synchronized boolean isLiteAutoApps(Context context) {
		return isLite(context, false, null,null,null);
	}
	public static synchronized boolean isLite(Context context, boolean hasInAppUnlock, String publicKey, String otherPackage, String otherPackagePublicKey) {
		// With nothing cached yet, the app is treated as lite.
		boolean liteCached = Preferences.getScreenPreferenceBoolean(context,
				LITE_CACHED, true);
		int timeout;
		// Recheck interval in seconds: a lite result is rechecked after 10 seconds, while a full
		// result is kept for 86400 seconds (one day).
		if (liteCached) {
			timeout = 10;
		} else {
			timeout = 60 * 60 * 24;
		}
		// The result is recomputed only when the preference helper reports that the interval has
		// passed for this key; otherwise the cached value is returned unchanged.
		if (Preferences.hasPassedSeconds(context, LITE_CHECKING_BABY, timeout,
				false, false)) {
			boolean isLite = true;
			if (isLite) {
				isLite = !BroadcastReceiverAutoApps.checkAutoAppsLicense(context);
			}
			if (isLite && hasInAppUnlock) {
				// This call starts an asynchronous billing query and returns the full flag as
				// currently stored, so a purchase made just now is seen only on a later recheck.
				isLite = isLite(context, publicKey);
			}
			if (isLite && otherPackage!=null){
				isLite = !com.fenvolia.common.Util.otherAppLicensed(context, otherPackage, false, otherPackagePublicKey);
			}
			Preferences.setScreenPreference(context, LITE_CACHED, isLite);
			// The check time is stamped after the result is stored, so calls inside the interval
			// return this value without redoing any checks.
			Preferences.setScreenPreferenceNow(context, LITE_CHECKING_BABY);
			liteCached = isLite;
		}
		return liteCached;
	}

	static boolean isLite(Context context) {
		return !Preferences.getScreenPreferenceBoolean(context, IS_FULL);
	}
	
	public static boolean isLiteDirect(Context context) {
		return !Preferences.getScreenPreferenceBoolean(context, IS_FULL);
	}

	/**
	 * Starts the asynchronous check and returns immediately with the stored flag, before the check
	 * has finished.
	 */
	public static boolean isLite(Context context, String publicKey) {
		isLiteWithCheck(context, publicKey, null);
		return isLite(context);
	}
	
	public static boolean isLite(Context context, String publicKey, final Action<Boolean> action) {
		isLiteWithCheck(context, publicKey, action);
		return !Preferences.getScreenPreferenceBoolean(context, IS_FULL);
	}
	
	/**
	 * When publicKey is null nothing happens at all, and action is never run.
	 */
	public static void isLiteWithCheck(final Context context,
			String publicKey, final Action<Boolean> action) {
		if (publicKey != null) {
			final IabHelper mHelper = new IabHelper(context, publicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
								if (result.isFailure()) {
									if (result != null) {
										ActivityLogTabs.insertLicenseLog(context, "In-app licence failed: " + result.getMessage());
									}
									// When the query fails, the stored state is left as it is and
									// reported unchanged.
									if (action != null)
										action.run(isLite(context));
								} else {
									// Either of the two product ids counts as a full purchase.
									final boolean purchasedFull = inventory
											.hasPurchase("full")
											|| inventory.hasPurchase("fullsub");
									// The lite flag is read before setFullBought overwrites it, so
									// the unlock is broadcast only on a change from lite to full.
									if (purchasedFull && isLite(context)) {
										ServiceCheckLicense
												.broadcastFullUnlocked(context);
									}
									// The flag is stored in both cases, so an inventory without a
									// purchase also clears a previous full flag.
									setFullBought(context, purchasedFull);
									if (action != null)
										action.run(!purchasedFull);
								}
							}
						});
					} else if (action != null) {
						action.run(isLite(context));
					}
				}
			});
		}
	}

	public static void setFullBought(Context context, boolean isFull) {
		Preferences.setScreenPreference(context, IS_FULL, isFull);
	}
	public static void setTransactionsRestored(Context context,
			boolean didRestore) {
		Preferences.setScreenPreference(context, TRANSACTIONS_RESTORED, didRestore);
	}
	public static boolean isTransactionsRestored(Context context) {
		return Preferences.getScreenPreferenceBoolean(context, TRANSACTIONS_RESTORED);
	}
}
