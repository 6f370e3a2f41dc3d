/*
 * Sends Google Analytics screen views and events through two lazily created trackers that share
 * one GoogleAnalytics instance. One tracker is configured from the global_tracker XML resource;
 * the other uses a fixed property id and is labelled with the app's name and version. All getters
 * are synchronized, so each object is created once and then reused. Every hit carries custom
 * dimension 1, set to "lite" or "full" from three licence checks. Screen views and Tasker
 * broadcasts go to both trackers, while trackEvent and trackEventGlobal each feed only one.
 */
package com.fenvolia.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenvolia.common.R;
import com.fenvolia.common.billing.Util;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.fenvolia.common.tasker.BroadcastReceiverTasker;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.Map;

public class Analytics {
	/**
	 * These stay null until the first call to their getter and are then kept in static fields for
	 * every later call.
	 */
	private static GoogleAnalytics googleAnalytics;
	private static Tracker tracker;
	private static Tracker trackerGlobal;
	public static final String CATEGORY_ALPHA = "Alpha";

	public static synchronized Tracker getTracker(Context context) {
		if (tracker == null) {
			int trackerResourceId = R.xml.global_tracker;
			tracker = getGoogleAnalytics(context).newTracker(trackerResourceId);
		}
		return tracker;
	}

	public static synchronized GoogleAnalytics getGoogleAnalytics(Context context) {
		if (googleAnalytics == null) {
			googleAnalytics = GoogleAnalytics.getInstance(context);
			// With a debugger attached, hits are built but not sent (dry run) and local dispatch
			// runs every second, so debug sessions stay out of reports.
			if (Debug.isDebuggerConnected()) {
				googleAnalytics.setDryRun(true);
				googleAnalytics.setLocalDispatchPeriod(1);
			}
		}
		return googleAnalytics;
	}

	public static synchronized Tracker getTrackerGlobal(Context context) {
		if (trackerGlobal == null) {
			String globalTrackerId = "UA-XXXXXXXX-X";
			trackerGlobal = getGoogleAnalytics(context).newTracker(globalTrackerId);
			// The app version is set only once, at creation. For example, label "Notes" with
			// versionName "2.1" gives "Notes 2.1". If the package lookup fails, the tracker is
			// still returned, just without a version.
			String appVersion;
			try {
				appVersion = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
				ApplicationInfo applicationInfo = context.getApplicationInfo();
				String appName = context.getString(applicationInfo.labelRes);
				appName += (" " + appVersion);
				trackerGlobal.setAppVersion(appName);
			} catch (PackageManager.NameNotFoundException e) {
				// Do nothing
			}
		}
		return trackerGlobal;
	}
	
	public static void trackActivity(Activity activity) {
		trackActivity(activity, null);
	}
	
	/**
	 * A non-null subTracker is appended to both names. MainActivity with "settings" yields
	 * "MainActivity.settings" and the fully qualified class name plus ".settings".
	 */
	public static void trackActivity(Activity activity, String subTracker) {
		Class<? extends Activity> activityClass = activity.getClass();
		String simpleName = activityClass.getSimpleName();
		String name = activityClass.getName();
		if(subTracker!=null) {
			String subTrackAppender = "." + subTracker;
			simpleName+=subTrackAppender;
			name+=subTrackAppender;
		}
		trackActivity(activity, simpleName, name);
	}
	
	/**
	 * The category becomes the screen name on the per-app tracker and name becomes it on the
	 * global one. setScreenName stays on each tracker, so later hits from it carry that screen
	 * too. Both trackers get the same built hit map.
	 */
	public static void trackActivity(Activity activity, String category, String name) {
		Tracker tracker = getTracker(activity);
		Tracker trackerGlobal = getTrackerGlobal(activity);
		tracker.setScreenName(category);
		trackerGlobal.setScreenName(name);
		String customDimension = getCustomDimension(activity);
		Map<String, String> eventMap = new HitBuilders.AppViewBuilder()
				.setCustomDimension(1, customDimension).build();
		tracker.send(eventMap);
		trackerGlobal.send(eventMap);
	}

	public static void trackEvent(Context context, String category,
			String action) {
		trackEvent(context, category, action, null);
	}

	/**
	 * The label may be null, as the three-argument overload passes it. Only the per-app tracker
	 * receives the hit.
	 */
	public static void trackEvent(Context context, String category,
			String action, String label) {
		Tracker tracker = getTracker(context);
		String customDimension = getCustomDimension(context);
		Map<String, String> eventMap = new HitBuilders.EventBuilder()
				.setCategory(category).setAction(action).setLabel(label)
				.setCustomDimension(1, customDimension).build();	
		tracker.send(eventMap);
	}
	
	public static void trackEventGlobal(Context context, String category,
			String action) {
		trackEventGlobal(context, category, action, null);
	}

	/**
	 * Builds the same hit as trackEvent but sends it only to the global tracker.
	 */
	public static void trackEventGlobal(Context context, String category,
			String action, String label) {
		Tracker tracker = getTrackerGlobal(context);
		String customDimension = getCustomDimension(context);
		Map<String, String> eventMap = new HitBuilders.EventBuilder()
				.setCategory(category).setAction(action).setLabel(label)
				.setCustomDimension(1, customDimension).build();	
		tracker.send(eventMap);
	}

	public static void trackBroadcastReceiverTasker(Context context,
			BroadcastReceiverTasker broadcastReceiver,
			IntentTaskerPlugin taskerIntent, String info) {
		Tracker tracker = getTracker(context);
		Tracker trackerGlobal = getTrackerGlobal(context);
		// The receiver's class name is the category, the intent's class name is the action and
		// info is the label. The hit goes to both trackers.
		String category = broadcastReceiver.getClass().getName();
		String intentName = taskerIntent.getClass().getName();
		String customDimension = getCustomDimension(context);
		Map<String, String> eventMap = new HitBuilders.EventBuilder().setCategory(category)
				.setAction(intentName).setLabel(info)
				.setCustomDimension(1, customDimension).build();
		tracker.send(eventMap);
		trackerGlobal.send(eventMap);
	}
	
	/**
	 * Reports lite only when all three agree: the billing check says lite, and
	 * isLicensedDefaultFalse returns false both for the package name and for the package name plus
	 * ".unlock". Any one licence makes the dimension "full".
	 */
	private static boolean isLite(Context context) {
		String packageName = context.getPackageName();
		boolean isLiteInApp = Util.isLiteDirect(context);
		boolean isLibBillingFull = !ServiceCheckLicense.isLicensedDefaultFalse(context, packageName);
		boolean isUnlockFull = !ServiceCheckLicense.isLicensedDefaultFalse(context, packageName + ".unlock");
		boolean allSaysLite = isLiteInApp && isLibBillingFull
				&& isUnlockFull;
		return allSaysLite;
	}

	private static String getCustomDimension(Context context) {
		return isLite(context) ? "lite" : "full";
	}
}
