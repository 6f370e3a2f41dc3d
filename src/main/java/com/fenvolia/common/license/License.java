/*
 * Wraps the Play licensing checker: it builds one shared checker, runs checks on demand or on a
 * background thread, and lets the callback object store the outcome in the "islicensed" preference
 * and run the caller's runnables. Because checkAccess answers later through the callback, each
 * check method returns the preference value stored by earlier checks. The retrying check replaces
 * the don't-allow runnable with one that runs the check again after a pause, and hands the
 * caller's runnable in only for the last attempt.
 */
package com.fenvolia.common.license;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;
import com.fenvolia.common.CallableWithCallbacks;
import com.fenvolia.common.Preferences;
import com.fenvolia.log.ActivityLogTabs;

public class License  implements CallableWithCallbacks {
	private static final String LICENSE = "License";
	public static final String IS_LICENSED = "islicensed";
	
	/**
	 * Static, so every instance shares the checker built first, together with that first public
	 * key.
	 */
	private static LicenseChecker mChecker;
	private LicenseCheckerCallbackFenvolia mLicenseCheckerCallback;

	private Context context;
	private static byte[] SALT = new byte[] { 0, 0, 0,
		    0, 0, 0, 0, 0 };
	private String publicKey;
	private String packageName;
	/**
	 * Retry limit and progress for the retrying check; retryCount goes back to 0 once the limit is
	 * reached.
	 */
	private int timesToRetyIfDontAllow=0;
	private int retryCount=0;
	
	/**
	 * init and the optional first check run in the thread body; with newThread false, calling run
	 * directly does that work on the caller's thread before the constructor returns.
	 */
	public License(Context context, String packageName, boolean newThread, boolean checkRightAway, String publicKey) {
		super();
		initContext(context);
		final String packageNameFinal = packageName;
		final boolean checkRightAwayFinal = checkRightAway;
		final String publicKeyFinal = publicKey;
		final Context contextFinal = context;
		
		Thread threadLicense = new Thread(){
			@Override
			public void run() {
				init(contextFinal, packageNameFinal, publicKeyFinal);
				if(checkRightAwayFinal)
				{
					check();
				}
			}
			
		};
		if(newThread)
		{
			threadLicense.start();
		}
		else
		{
			threadLicense.run();
		}
	}
	
	//Initialize context only
	private void initContext(Context context)
	{
		this.context = context;
	}
	
	private void init(Context context, String packageName, String publicKey)
	{
		initContext(context);
		this.packageName = packageName;
		this.publicKey = publicKey;
		// packageName is set above because initChecker passes that field to the checker.
		initChecker(context, publicKey);
		
		mLicenseCheckerCallback = new LicenseCheckerCallbackFenvolia(context);
	}
		
	public void initChecker(Context context, String publicKey)
	{
		if(mChecker==null)
		{
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			mChecker = new LicenseChecker(context, new ServerManagedPolicy(context, new AESObfuscator(SALT,
	                context.getPackageName(), deviceId)), publicKey, packageName);
		}	
	}
	
	public License(Context context, String publicKey)
	{
		this(context, context.getPackageName(), publicKey);
	}
	
	public License(Context context, boolean newThread, boolean checkRightAway, String publicKey)
	{
		this(context, context.getPackageName(), newThread, checkRightAway, publicKey);
	}
	
	private License(Context context, String packageName, String publicKey) {
		super();
		init(context, packageName, publicKey);
	}
	
	public void checkNewThread()
	{
		Thread threadLicense = new Thread() {
			@Override
			public void run() {
				check();
			}
			
		};
		threadLicense.start();
	}
	
	public boolean check(Runnable runOnAllow, Runnable runOnDontAllow) {
		return this.check(runOnAllow, runOnDontAllow, 0);
	}
	public boolean check(Runnable runOnAllow, Runnable runOnDontAllow, int timesToRetyIfDontAllow) {
		this.timesToRetyIfDontAllow = timesToRetyIfDontAllow; 
		mLicenseCheckerCallback.setRunOnAllow(runOnAllow);
		if(timesToRetyIfDontAllow==0)
		{
			mLicenseCheckerCallback.setRunOnDontAllow(runOnDontAllow);
		}
		else
		{
			Runnable runnableRetries =new Runnable() {
				
				@Override
				public void run() {
					// With a limit of 3, the first two refusals raise retryCount to 1 and 2 and
					// retry; the third swaps in the caller's runnable and retries once more, so
					// that runnable runs on the fourth refusal.
					if(retryCount<License.this.timesToRetyIfDontAllow-1)
					{
						retryCount++;
						ActivityLogTabs.insertLicenseLog(context, "Retrying check license for " + context.getPackageName() + ". count " + retryCount);						
					}
					else
					{
						ActivityLogTabs.insertLicenseLog(context, "Retried too many times for " + context.getPackageName() + ". setting to not allowed.");
						retryCount = 0;
						mLicenseCheckerCallback.setRunOnDontAllow(runOnDontAllow);
					}
					
					Thread threadTryAgain = new Thread() {
						public void run() {
							try {
								// Waits three seconds before checking again; an interrupt just
								// ends the wait early.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								
							}
							initChecker(context, publicKey);
							mChecker.checkAccess(mLicenseCheckerCallback);
						};
					};
					threadTryAgain.start();
				}
			};
			mLicenseCheckerCallback.setRunOnDontAllow(runnableRetries);
		}
		mChecker.checkAccess(mLicenseCheckerCallback);
		return isLicensed();
	}
	
	public boolean check() {
		mChecker.checkAccess(mLicenseCheckerCallback);	
		return isLicensed();
	}
	
	public boolean isLicensed()
	{
		// Default true means that with no stored result the app counts as licensed.
		return Preferences.getScreenPreferenceBoolean(context, IS_LICENSED, true);
	}
	
	public static boolean isLicensed(Context context)
	{
		return Preferences.getScreenPreferenceBoolean(context, IS_LICENSED, true);
	}
	
	@Override
	public void call(Runnable runOnSuccess, Runnable runOnFailure)
			throws Exception {
		check(runOnSuccess, runOnFailure);
	}

	
}
