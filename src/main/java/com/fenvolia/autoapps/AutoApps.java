/*
 * Holds a list of AutoApp entries, together with static helpers that classify version names by
 * their last character and read the running app's own version.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvolia.common.Util;

import java.util.ArrayList;

public class AutoApps  extends ArrayList<AutoApp> {
	/**
	 * Package of the hub app; app-to-hub requests are addressed to its receiver.
	 */
	public static final String AUTOAPPSHUB_PACKAGE = "com.fenvolia.autoappshub";
	private static final long serialVersionUID = -8900314706341624802L;
	/**
	 * A trailing 'a' marks alpha: "2.0a" gives true, while "2.0" and null give false.
	 */
	public synchronized static boolean isAlpha(String versionName){
		return versionName != null && versionName.endsWith("a");
	}
	public synchronized static boolean isBeta(String versionName){
		return versionName != null && versionName.endsWith("b");
	}
	public synchronized static boolean isAlpha(Context context){
		String versionName = getVersion(context);
		return isAlpha(versionName);	
	}
	/**
	 * Returns null when the lookup fails, after reporting it through Util.notifyException; isAlpha
	 * and isBeta then return false.
	 */
	public static String getVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionName = packageInfo.versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Util.notifyException(context, e);
		}
		return null;
	}
	public synchronized static boolean isBeta(Context context){
		String versionName = getVersion(context);
		return isBeta(versionName);		
	}

	/**
	 * Matches each entry's getPackage, so an app whose full version is missing is found by its
	 * lite package name; the first match wins, and null means none.
	 */
	public AutoApp getByPackage(String packageName) {
		for(AutoApp app:this){
			if(packageName.equals(app.getPackage()))return app;
		}
		return null;
	}

}
