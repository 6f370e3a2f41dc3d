/*
 * Fetches an update list from a web service, caches it in preferences and hands the last remaining
 * item to its executeUpdate. showAppUpdates limits fetching to a three-day interval and does the
 * work on a background thread. fromWeb reads the server's version number and downloads the content
 * only when that number is newer or nothing is cached. It then drops items at or below the
 * previously stored version and stores the JSON and the version. The parsed result runs its
 * updates from the callback on that same thread.
 */
package com.fenvolia.appupdates;

import android.content.Context;
import android.text.format.Time;

import com.google.gson.stream.MalformedJsonException;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.web.HttpRequest;
import com.fenvolia.common.web.HttpResult;

public class AppUpdates{
	private static final String SHOW_APP_UPDATES_PREF = "showAppUpdates";
	private static final String VERSION = "/version";
	private static final String CONTENT = "/content";
	private static final String UPDATES_URL_START = "https://updates.example/AppUpdates/";
	/**
	 * Filled by Gson when the content JSON is parsed. It may be null, which every method checks.
	 */
	private Updates updates;

	public Updates getUpdates() {
		return updates;
	}
	public void setUpdates(Updates updates) {
		this.updates = updates;
	}

	public void executeUpdates(Context context) {
		if(updates!=null) {
			updates.executeUpdates(context, getLatestVersion(context));
		}
		
	}

	public void discardOldUpdates(Context context, int lastVersion) {
		if(updates!=null) {
			updates.discardOldUpdates(context, lastVersion);
		}
	}
	
	/**
	 * The callback runs on the new thread, not the caller's. It receives null when nothing was
	 * fetched or parsed.
	 */
	private static void fromWeb(final Context context, final Action<AppUpdates> updatesCallback) {
		new Thread(){
			@Override
			public void run() {
				AppUpdates updates = fromWeb(context);
				updatesCallback.run(updates);
			}
		}.start();
	}
	
	public static void showAppUpdates(final Context context) {
		// A stored time reading year 1970 is treated as never set, so the first call records now
		// and the first fetch waits the full interval.
		if(Preferences.getScreenPreferenceTime(context, SHOW_APP_UPDATES_PREF).year==1970) {
			Preferences.setScreenPreferenceNow(context, SHOW_APP_UPDATES_PREF);
		}
		// When three days have not yet passed since the stored time, nothing is fetched.
		boolean showAppUpdates = Preferences.hasPassedDays(context, SHOW_APP_UPDATES_PREF, 3, false,true);
		if(showAppUpdates) {
			fromWeb(context, new Action<AppUpdates>() {
				
				@Override
				public void run(AppUpdates updates) {
					if(updates!=null) {
						updates.executeUpdates(context);
					}					
				}
			});
		}
		
	}
	
	/**
	 * Stores version 0 and backdates the timestamp by one year. The next showAppUpdates then
	 * passes the day check, and any server version above 0 counts as new and forces a download.
	 */
	public static void resetVersion(Context context) {
		storeLatestVersion(context, 0);
		Time oldTime = new Time();
		oldTime.setToNow();
		oldTime.year-=1;
		oldTime.normalize(false);
		Preferences.setScreenPreference(context, SHOW_APP_UPDATES_PREF, oldTime);
	}

	private static AppUpdates fromWeb(Context context) {
		AppUpdates appUpdates = null;		
		try {
			// -1 means "no version". A failed request or an unparsable body leaves it at -1, and
			// then nothing is read or stored and null is returned.
			int version = -1;
			try{
				version = Util.parseInt(new HttpRequest().sendGet(getVersionUrl(context)).getResult(),-1);
			}catch(Exception ex){
				
			}
			// Server 5 with stored 3: the content is downloaded, items at version 3 or lower are
			// dropped, and the content and 5 are stored. Server 3 with stored 3 and cached
			// content: the cached JSON is reused and the version is left unchanged.
			if(version!=-1){
				int oldVersion = getLatestVersion(context);
				String updatesJson = null;
				// Content is downloaded only when the server version is newer or none is cached;
				// otherwise the cached JSON is reused.
				if(version>oldVersion || getLatestUpdates(context)==null){
					String url = getUpdatesUrl(context);
					HttpRequest req = new HttpRequest();
					HttpResult result = req.sendGet(url);
					updatesJson = result.getResult();
				}else{
					updatesJson = getLatestUpdates(context);
				}
				
				appUpdates = UtilGson.getGson().fromJson(updatesJson,AppUpdates.class); 
				// Discards against the version stored before this fetch, so items handled on an
				// earlier run are not shown again.
				appUpdates.discardOldUpdates(context, oldVersion);
				storeLatestUpdates(context,updatesJson);
				// Stored only once the content was read, so a failed download is fetched again.
				if(version>oldVersion)
					storeLatestVersion(context, version);
			}
			
		} catch (MalformedJsonException e) {
			// Do nothing
		}catch(Exception ex){
			// Any other failure is reported through Util.notifyException and null is returned.
			Util.notifyException(context, ex);
		}

		return appUpdates;
	}

	private static void storeLatestVersion(Context context, int version) {
		Preferences.setScreenPreference(context, VERSION, version);
	}
	/**
	 * Returns -1 when nothing is stored, so any server version from 0 up counts as newer on the
	 * first run.
	 */
	private static int getLatestVersion(Context context) {
		return Preferences.getScreenPreferenceInt(context, VERSION, -1);
	}
	
	private static void storeLatestUpdates(Context context, String content) {
		Preferences.setScreenPreference(context, CONTENT, content);
	}
	private static String getLatestUpdates(Context context) {
		return Preferences.getScreenPreference(context, CONTENT);
	}

	private static String getUpdatesUrl(Context context) {
		return UPDATES_URL_START + context.getPackageName() + CONTENT;
	}
	private static String getVersionUrl(Context context) {
		return UPDATES_URL_START + context.getPackageName() + VERSION;
	}

	
}
