/*
 * Unlocks an app's full version, either through Google Play in-app billing via IabHelper or by
 * handing the user off to the AutoApps hub app. Static helpers put the public key, trial flag,
 * trial days and route flag into the Intent, and onCreate reads them back. On the billing route,
 * setup, an inventory query and then, if nothing is owned, a one-time or subscription purchase run
 * in nested callbacks. Most of these paths end in finish(). onActivityResult hands purchase
 * results back to the same helper.
 */
package com.fenvolia.common.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvolia.common.Advertisement;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogOkCancel;

public class ActivityBuyFullVersion extends Activity {
	/**
	 * Intent extra key: when true, the activity offers a subscription trial instead of the
	 * one-time purchase.
	 */
	private static final String SUBSCRIPTION_OPTION = "subscriptionoption";
	private static final String SUBSCRIPTION_OPTION_NUMBER_OF_DAYS = "subscriptionoptionnumberofdays";
	private Activity context;
	String publicKey;
	public static final String PUBLIC_KEY = "publickey";
	/**
	 * Intent extra key choosing the AutoApps route over in-app billing; it is read with a default
	 * of false, so billing is the default.
	 */
	private static final String BUY_THROUGH_AUTOAPPS = "buythroughautoapps";
	/**
	 * Owning either this SKU or FULL_VERSION_SUBSCRIPTION_SKU counts as the full version, both in
	 * the inventory check and in the purchase callback.
	 */
	public static final String FULL_VERSION_SKU = "full";
	public static final String FULL_VERSION_SUBSCRIPTION_SKU = "fullsub";
	/**
	 * Created only on the billing route, so it stays null when the AutoApps route is taken.
	 */
	IabHelper mHelper;
	/**
	 * Shown as soon as the activity starts, and dismissed when billing setup fails or the
	 * inventory query returns.
	 */
	ProgressDialog progressPurchase = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		progressPurchase = new ProgressDialog(context);
		progressPurchase.setTitle("Checking purchase...");
		progressPurchase.show();
		publicKey = getIntent().getStringExtra(PUBLIC_KEY);
		boolean shouldUseAutoApps = getIntent().getBooleanExtra(BUY_THROUGH_AUTOAPPS, false);
		if (!shouldUseAutoApps) {
			mHelper = new IabHelper(this, publicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {

					if (!result.isSuccess()) {
						DialogOk.show(context, "Billing not supported",
								"Can't do in app purchases on this device... Sorry!");
						com.fenvolia.common.Util.dismissDialog(progressPurchase);
						finish();

					} else {
						try {
							// Purchases are checked first, so a user who already owns either SKU
							// is unlocked without paying again.
							mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

								public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
									com.fenvolia.common.Util.dismissDialog(progressPurchase);
									if (result.isFailure()) {
										Toast.makeText(context, "Purchase not successful... " + result.getMessage(),
												Toast.LENGTH_SHORT).show();
										finish();
									} else {
										boolean purchasedFull = inventory.hasPurchase(FULL_VERSION_SKU)
												|| inventory.hasPurchase(FULL_VERSION_SUBSCRIPTION_SKU);
										// Writes the stored flag in both directions: it becomes
										// false when neither SKU is in the inventory.
										Util.setFullBought(context, purchasedFull);
										if (purchasedFull) {
											Toast.makeText(context, "Full version already bought. Unlocking...",
													Toast.LENGTH_LONG).show();
											finish();
										} else {
											final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
												public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
													// A failed or cancelled purchase only shows a toast;
													// the finish() below still closes the activity.
													if (result.isFailure()) {
														Toast.makeText(
																context,
																"Purchase not successful... "
																		+ result.getMessage(), Toast.LENGTH_SHORT)
																.show();

													} else if (purchase.getSku().equals(FULL_VERSION_SKU)
															|| purchase.getSku().equals(FULL_VERSION_SUBSCRIPTION_SKU)) {
														// Only reached for one of the two known SKUs; any
														// other SKU sets no flag and just finishes.
														DialogOk.show(context, "Success!",
																"You are now running the full version!");
														Util.setFullBought(context, true);
													}
													finish();
												}
											};
											// The subscription flag comes from the trial argument
											// of showDialogInAppOrSeparate or
											// startBuyFullVersionActivity.
											if (getIntent().getBooleanExtra(SUBSCRIPTION_OPTION, false)) {
												// With no day count supplied this is 7, so the
												// dialog reads "unlock it for free for 7 days", the
												// same default that showDialogInAppOrSeparate shows.
												final int numberOfDays = getIntent().getIntExtra(
														SUBSCRIPTION_OPTION_NUMBER_OF_DAYS, 7);
												DialogOkCancel
														.show(context,
																"Trial",
																"Would you like to trial the app and unlock it for free for "
																		+ numberOfDays
																		+ " days?\n\nAfter the "
																		+ numberOfDays
																		+ " days are up you can either subscribe to the app for a monthly fee, or simply buy the unlock key to activate it permanently.",
																new Runnable() {

																	@Override
																	public void run() {
																		// Accepting the trial starts the subscription flow
																		// for "fullsub" with the same request code 10001 as
																		// the one-time flow, and an empty developer payload.
																		mHelper.launchSubscriptionPurchaseFlow(
																				context, FULL_VERSION_SUBSCRIPTION_SKU,
																				10001, purchaseFinishedListener, "");
																	}
																}, new Runnable() {

																	@Override
																	public void run() {
																		finish();
																	}
																});
											} else {
												mHelper.launchPurchaseFlow(context, FULL_VERSION_SKU, 10001,
														purchaseFinishedListener, "");
											}
										}
									}
								}
							});
						} catch (IllegalStateException e) {
							// Raised when the helper refuses the query. The activity is not
							// finished here, so the user stays on it after the dialog.
							new UIHandler().post(new Runnable() {
								@Override
								public void run() {
									DialogOk.show(
											context,
											"In Progress...",
											"Another operation is in progress.\n\nPlease try again and if it strill doesn't work please contact me.\n\nThank you.");

								}
							});

						}
					}
				}
			});
		} else {
			// AutoApps route: no billing helper is created and purchases are made inside the hub
			// app instead.
			DialogOkCancel.show(context, "Unlock", "Unlock app now?", new Runnable() {

				@Override
				public void run() {
					// Decides whether to open the hub directly or send the user to its store page.
					boolean isAutoAppsInstalled = com.fenvolia.common.Util.isAppInstalled(context,
							"com.fenvolia.autoappshub");
					if (isAutoAppsInstalled)
						DialogOk.show(context, "Unlock", "Opening 'AutoApps' app so you can unlock this app there.",
								new Runnable() {

									@Override
									public void run() {
										Intent autoAppsIntent = new Intent();
										// Explicit component, so the hub's main screen opens
										// rather than any activity that matches an action.
										ComponentName comp = new ComponentName("com.fenvolia.autoappshub",
												"com.fenvolia.autoappshub.activity.ActivityMain");
										autoAppsIntent.setComponent(comp);
										startActivity(autoAppsIntent);
										finish();
									}

								});
					else {
						DialogOk.show(
								context,
								"Unlock",
								"To unlock this app, get the AutoApps there where you can unlock every Tasker Plugin by this developer and access other cool AutoApps related features!",
								new Runnable() {

									@Override
									public void run() {
										// Hub not installed: opens its store listing through the
										// shared Advertisement helper, then closes.
										startActivity(Advertisement
												.getFullVersionFromMarketIntent("com.fenvolia.autoappshub"));
										finish();
									}
								});

					}
				}
			});
		}
	}

	/**
	 * Purchase flows started above with request code 10001 report back here; results the helper
	 * does not consume go to the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper, so let the activity handle it
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * For lite builds, replaces the click action of each listed preference (given as string
	 * resource ids of preference keys) with a "Buy now?" prompt. Full builds return at once and
	 * the preferences keep their normal behaviour.
	 */
	public static void setFullVersionClickHandlers(final PreferenceActivity context, final String publicKey,
			int[] fullVersionPreferences, final boolean isLite, final boolean shouldBuyThroughAutoApps) {
		if (!isLite)
			return;
		for (int fullVersionPreference : fullVersionPreferences) {
			Preference pref = context.findPreference(context.getString(fullVersionPreference));
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Always true here, because the method returned early when isLite was false.
					if (isLite) {
						DialogOkCancel.show(context, "Not supported",
								"Can only be used in the full version. Buy now?", new Runnable() {

									@Override
									public void run() {
										startBuyFullVersionActivity(context, publicKey, shouldBuyThroughAutoApps);
									}
								});
					}
					// Returning true marks the click as handled, so the preference's own action
					// does not run.
					return true;
				}
			});
		}
	}

	public static void startBuyFullVersionActivity(final Context context, String publicKey, boolean shouldBuyThroughAutoApps) {
		// One-time purchase with no trial: the activity then reads subscriptionOption false and
		// calls launchPurchaseFlow for "full".
		startBuyFullVersionActivity(context, publicKey, false, null, shouldBuyThroughAutoApps);
	}

	public static void startBuyFullVersionActivity(final Context context, String publicKey, boolean subscriptionOption,
			Integer numberOfTrialDays, boolean shouldBuyThroughAutoApps) {
		Intent intentBuyFull = getBuyFullVersionActivityIntent(context, publicKey, subscriptionOption,
				numberOfTrialDays, shouldBuyThroughAutoApps);
		context.startActivity(intentBuyFull);
	}

	public static Intent getBuyFullVersionActivityIntent(final Context context, String publicKey,
			boolean subscriptionOption, Integer numberOfTrialDays, boolean shouldBuyThroughAutoApps) {
		Intent intentBuyFull = new Intent(context, ActivityBuyFullVersion.class);
		intentBuyFull.putExtra(PUBLIC_KEY, publicKey);
		intentBuyFull.putExtra(SUBSCRIPTION_OPTION, subscriptionOption);
		// Stored as a possibly null Integer; the activity reads it with getIntExtra and a default
		// of 7.
		intentBuyFull.putExtra(SUBSCRIPTION_OPTION_NUMBER_OF_DAYS, numberOfTrialDays);
		intentBuyFull.putExtra(BUY_THROUGH_AUTOAPPS, shouldBuyThroughAutoApps);
		return intentBuyFull;
	}

	/**
	 * Lets the user choose between an in-app unlock and another route, a separate full app or an
	 * unlock key, or goes straight to the purchase activity on the AutoApps route.
	 */
	public static void showDialogInAppOrSeparate(final Context context, final String seperateFullVersionPackage,
			final String publicKey, final boolean trial, final Integer numberOfTrialDays,
			final boolean shouldBuyThroughAutoApps) {
		try {
			String title = (trial ? "Unlock options" : "Full options");
			// Example: trial true with numberOfTrialDays null gives "Get free 7 day trial to
			// unlock the app or buy unlock key from Google Play?".
			String text = (trial ? "Get free "
					+ (numberOfTrialDays == null ? 7 : numberOfTrialDays)
					+ " day trial to unlock the app or buy unlock key from Google Play?"
					: "Get full version in-app, or get a separate app from Google Play?");
			String option1 = trial ? "Trial" : "In-App";
			String option2 = trial ? "Unlock Key" : "Separate";
			// On the AutoApps route no choice is offered, because the activity itself shows the
			// unlock prompt.
			if (!shouldBuyThroughAutoApps)
				Dialog2Choices.show(context, title, text, option1, option2, new Runnable() {
	
					@Override
					public void run() {
						// Passing trial as subscriptionOption makes the first choice lead to the
						// subscription trial dialog when trial is true.
						ActivityBuyFullVersion.startBuyFullVersionActivity(context, publicKey, trial, numberOfTrialDays, shouldBuyThroughAutoApps);
					}
				}, new Runnable() {
					@Override
					public void run() {
						// Opens the store listing for seperateFullVersionPackage.
						context.startActivity(Advertisement.getFullVersionFromMarketIntent(seperateFullVersionPackage));
					}
				});
			else {
				ActivityBuyFullVersion.startBuyFullVersionActivity(context, publicKey, trial, numberOfTrialDays, shouldBuyThroughAutoApps);
			}
		}
		catch (WindowManager.BadTokenException e) {
			Toast.makeText(context, "Buy full version cancelled", Toast.LENGTH_SHORT).show();
		}
	}

}
