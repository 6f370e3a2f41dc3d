/*
 * Runs the license handshake between a lite app and a full app that both include this service. A
 * requesting app starts the other app's service with its own package name and a public key. That
 * side runs a License check with three retries and answers by starting the requester's service
 * with IS_LICENSED or IS_NOT_LICENSED holding its own package name. The answer is stored per
 * package as a boolean plus a licensed time, which checkLicences uses to decide when to ask again.
 * isLiteWithUnlocker caches its own answer for three seconds.
 */
package com.fenvolia.common.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.log.ActivityLogTabs;

public class ServiceCheckLicense extends Service {
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public static final String IS_LICENSED = "islicensed";
	public static final String IS_NOT_LICENSED = "isnotlicensed";
	private static final String LICENSE = "License";
	public static final String LICENSED_APP_PUBLIC_KEY = "blaslsi";
	public static final String CALLBACK_SERVICE_PACKAGE = "callbackservice";
	public static final String CALLBACK_SERVICE_CLASS = "com.fenvolia.common.license.ServiceCheckLicense";
	public static final String LICENSE_TIME = "licenseTime";
	public static final int LITE_VERSION_NOTIFICATION_ID = 12321;
	
	/**
	 * The three extras are checked independently, so one intent could both request a check and
	 * carry an answer; the service stops itself after handling them, while the check's answer
	 * comes later through its runnables.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String publicKey;
		if(intent.hasExtra(CALLBACK_SERVICE_PACKAGE) && intent.hasExtra(LICENSED_APP_PUBLIC_KEY))
		{
			Log.v(LICENSE, "Received request from lite app");
			publicKey = intent.getStringExtra(LICENSED_APP_PUBLIC_KEY);
			License license = new License(this, publicKey);
			final String serviceToCallForResult = intent.getStringExtra(CALLBACK_SERVICE_PACKAGE);
			// Three retries, so the requester hears "not licensed" only after four refusals in a
			// row, each retry three seconds after the last refusal.
			license.check(new Runnable() {
				
				@Override
				public void run() {
					Intent intentCallback = new Intent();
					intentCallback.setClassName(serviceToCallForResult, CALLBACK_SERVICE_CLASS);
					intentCallback.putExtra(IS_LICENSED, getPackageName());
					startService(intentCallback);
				}
				
			}, new Runnable() {
				
				@Override
				public void run() {
					Intent intentCallback = new Intent();
					intentCallback.setClassName(serviceToCallForResult, CALLBACK_SERVICE_CLASS);
					intentCallback.putExtra(IS_NOT_LICENSED, getPackageName());
					startService(intentCallback);
					
				}
				
			},3);
		}
		if(intent.hasExtra(IS_LICENSED))
		{
			Log.v(LICENSE, "Received response from full version app");
			// Checked before storing true, so the unlock broadcast and notification cancel happen
			// only when the stored value was false or absent.
			if(!ServiceCheckLicense.isLicensedDefaultFalse(this, intent.getStringExtra(IS_LICENSED)))
			{
				ServiceCheckLicense.broadcastFullUnlocked(this);
				Util.cancelNotification(this, LITE_VERSION_NOTIFICATION_ID);
			}
			setLicensed(this, intent.getStringExtra(IS_LICENSED), true);
		}
		if(intent.hasExtra(IS_NOT_LICENSED))
		{
			setLicensed(this, intent.getStringExtra(IS_NOT_LICENSED), false);
		}
		this.stopSelf();
	}

	/**
	 * Sends the unlock signal twice: once through the local broadcast manager inside this app, and
	 * once as a system broadcast carrying this app's package name.
	 */
	public static void broadcastFullUnlocked(Context context) {
		LocalBroadcastManager.getInstance(context)
			.sendBroadcast(new Intent(IS_LICENSED));
		Intent intentIsLicensed = new Intent(IS_LICENSED);
		intentIsLicensed.putExtra(IS_LICENSED, context.getPackageName());
		context.sendBroadcast(intentIsLicensed);
	}
	
	private static void setLicensed(Context context, String packageName, boolean licensed)
	{
		Preferences.setScreenPreference(context, getLicensedPref(packageName), licensed);
		if(licensed)
		{
			Preferences.setScreenPreferenceNow(context, getLicensedTimePref(packageName));
		}
	}
	
	public static boolean isLicensedDefaultFalse(Context context, String packageName)
	{
		return Preferences.getScreenPreferenceBoolean(context, getLicensedPref(packageName), false);
	}
	
	public static boolean isLicensedDefaultTrue(Context context, String packageName)
	{
		return Preferences.getScreenPreferenceBoolean(context, getLicensedPref(packageName), true);
	}

	public static boolean isLicensed(Context context, String packageName, boolean defaultValue) {
		return Preferences.getScreenPreferenceBoolean(context, getLicensedPref(packageName), defaultValue);
	}

	public static void checkLicences(Context context, String packageName, String publicKey)
	{
		boolean licensed = isLicensedDefaultFalse(context, packageName);
		// The license is asked again when it is not stored as true, or once hasPassedDays reports
		// that 7 days have gone by on the stored licensed time.
		boolean needToCheckLicense = Preferences.hasPassedDays(context, getLicensedTimePref(packageName), 7, false);
		if(!licensed || needToCheckLicense)
		{
			// An uninstalled package is marked unlicensed at once; with no internet connection
			// nothing is sent and the stored value stays.
			if(!doesPackageExists(context, packageName))
			{
				setLicensed(context, packageName, false);
			}
			else
			{
				boolean internetTest = Util.isThereInternetConnection(context);
				if(internetTest)
				{
					Intent intentCheckLicense = new Intent();
					// Targets the same service class inside the other package, passing this
					// package so the answer comes back here.
					intentCheckLicense.setClassName(packageName, CALLBACK_SERVICE_CLASS);
					intentCheckLicense.putExtra(CALLBACK_SERVICE_PACKAGE, context.getPackageName());
					intentCheckLicense.putExtra(LICENSED_APP_PUBLIC_KEY, publicKey);
					try
					{
						context.startService(intentCheckLicense);
						Log.v(LICENSE, "Started License Checking service");
					}
					catch(SecurityException ex)
					{
						String error = "Cant' verify license: "+ex.toString();
						ActivityLogTabs.insertLog(context, error, LICENSE);
						Log.v(LICENSE, error);	
					}
				}
			}
		}
	}
	
	public static boolean doesPackageExists(Context context, String targetPackage) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	    return true;
	}
	
	private static String getLicensedPref(String packageName)
	{
		// One key per package, e.g. "com.example.full" gives "islicensedcom.example.full".
		return IS_LICENSED + packageName;
	}
	
	private static String getLicensedTimePref(String packageName)
	{
		return LICENSE_TIME + packageName;
	}
	
	private static final String LITE_CHECKING_BABY = "liteCheckingBaby";
	private static final String LITE_CACHED = "liteCached";
	
	/**
	 * Answers from LITE_CACHED when fewer than 3 seconds have passed since LITE_CHECKING_BABY was
	 * stamped; otherwise asks Util.otherAppLicensed, stores the negated result and stamps the
	 * time. synchronized keeps concurrent callers from racing on the two preferences.
	 */
	public static synchronized boolean isLiteWithUnlocker(Context context, String unlockerPackage, String unlockerPublicKey)
	{
		boolean isLiteWithUnlocker;
		boolean hasPassed3Seconds = Preferences.hasPassedSeconds(context, LITE_CHECKING_BABY, 3);
		if(!hasPassed3Seconds)
		{
			isLiteWithUnlocker = Preferences.getScreenPreferenceBoolean(context, LITE_CACHED);
		}
		else
		{
			boolean liteCheckOnline = !(Util.otherAppLicensed(context, unlockerPackage, false, unlockerPublicKey));
			
			isLiteWithUnlocker =liteCheckOnline;
			Preferences.setScreenPreference(context, LITE_CACHED, liteCheckOnline);
			Preferences.setScreenPreferenceNow(context, LITE_CHECKING_BABY);
		}
		return isLiteWithUnlocker;
	}
}
