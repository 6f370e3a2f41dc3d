package com.fenvolia.common;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.fenvolia.common.action.Action;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.fenvolia.log.ActivityLogTabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the apps: parsing, notifications, dialogs, threads and small
 * conversions.
 */
public class Util {
	private static final String TAG = "Fenvolia";
	private static final String ERROR_LOG_CATEGORY = "Errors";
	/**
	 * This is used both as the on and off time of the LED blink and as getLedTime's fallback.
	 */
	private static final int DEFAULT_LED_TIME = 1000;
	/**
	 * The prefix keeps these flags apart from the other keys in the shared default preferences.
	 */
	private static final String DO_ONCE_PREFIX = "doOnceForAppLifetime_";

	/**
	 * The default for null, empty or non-numeric text, such as a Tasker variable that was not
	 * resolved; surrounding blanks are ignored.
	 */
	public static int parseInt(String text, int defaultValue) {
		if (text == null)
			return defaultValue;
		try {
			// For example, " 42 " gives 42. "4.2", "%abrssi" and "3000000000", which exceeds the
			// int range, all give the default.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Dismisses only a showing dialog; a dialog whose window is already gone is ignored.
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog == null || !dialog.isShowing())
			return;
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// the window was detached, for example after the activity was destroyed
		}
	}

	/**
	 * Writes the error to logcat and the app's log, and shows it as a notification.
	 */
	public static void notifyException(Context context, Throwable exception) {
		// The logs are written before the notification, so the trace is kept even if posting the
		// notification fails.
		Log.e(TAG, exception.toString(), exception);
		ActivityLogTabs.insertLog(context, Log.getStackTraceString(exception), ERROR_LOG_CATEGORY);
		notifyError(context, R.drawable.ic_launcher, getErrorText(exception), null);
	}

	/**
	 * Shows the exception's message as an error notification with the given icon and LED colour
	 * (#RRGGBB). The map, the flag, the intent and the package are taken for the callers'
	 * signature; the only caller passes them empty, false, null and its own package.
	 */
	public static void notifyExceptionByMessage(Context context, HashMap<String, Integer> messages, Exception exception,
			boolean flag, int iconRes, Intent intent, String colorHex, String packageName) {
		Log.e(TAG, exception.toString(), exception);
		// The LED is white when colorHex is null, empty or unreadable.
		notifyError(context, iconRes, getErrorText(exception), getLedColor(colorHex, Color.WHITE));
	}

	private static String getErrorText(Throwable exception) {
		String message = exception.getMessage();
		// An exception without a message, such as a bare NullPointerException, shows its class
		// name instead.
		return message != null ? message : exception.toString();
	}

	/**
	 * One notification per distinct text, so a repeated error replaces its earlier notification.
	 */
	private static void notifyError(Context context, int iconRes, String text, Integer ledColor) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(iconRes)
				.setContentTitle("Error")
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true);
		// Without a colour, the notification keeps the default lights.
		if (ledColor != null)
			builder.setLights(ledColor, DEFAULT_LED_TIME, DEFAULT_LED_TIME);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(("error" + text).hashCode(), builder.build());
	}

	/**
	 * Installs a default handler that runs the action and then hands the exception to the handler
	 * that was there before, so the usual crash handling still happens.
	 */
	public static void setUncaughtExceptionHandler(final Action<Throwable> action) {
		// The old handler is captured before the new one is installed. Calling this twice chains
		// both actions in front of the old handler.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable exception) {
				try {
					action.run(exception);
				} finally {
					if (previous != null)
						previous.uncaughtException(thread, exception);
				}
			}
		});
	}

	/**
	 * Appends "label: text" (text in quotes if asked), on a new line unless it is the first entry.
	 * Only a null text is skipped; an empty one is appended.
	 */
	public static void appendIfNotNull(StringBuilder blurb, String label, String text, boolean addQuotes) {
		if (text == null)
			return;
		// For example, label "Name", text "x" and quotes on an empty builder give Name: "x".
		if (blurb.length() > 0)
			blurb.append("\n");
		blurb.append(label).append(": ");
		if (addQuotes)
			blurb.append("\"").append(text).append("\"");
		else
			blurb.append(text);
	}

	public static String getNullIfEmpty(String text) {
		// Only exactly empty text becomes null; a blank " " is kept.
		if (text == null || text.equals(""))
			return null;
		return text;
	}

	public static String join(String[] values, String separator) {
		StringBuilder joined = new StringBuilder();
		// No separator follows the last value. An empty array gives "", and a null element is
		// written as "null".
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				joined.append(separator);
			joined.append(values[i]);
		}
		return joined.toString();
	}

	/**
	 * A colour such as "#RRGGBB"; the default for null, empty or unreadable text.
	 */
	public static int getLedColor(String color, int defaultColor) {
		if (color == null || color.equals(""))
			return defaultColor;
		try {
			// parseColor also accepts #AARRGGBB and colour names such as "red".
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			return defaultColor;
		}
	}

	/**
	 * Milliseconds from text, or 1000 when the text is not a number.
	 */
	public static int getLedTime(String milliseconds) {
		return parseInt(milliseconds, DEFAULT_LED_TIME);
	}

	/**
	 * Runs the runnable after the given seconds, on the main thread if asked, otherwise on a new
	 * thread.
	 */
	public static void doAfterSeconds(final int seconds, final Runnable runnable, boolean onUiThread) {
		if (onUiThread) {
			// The long multiplication keeps large delays from overflowing an int.
			new UIHandler().postDelayed(runnable, seconds * 1000L);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(seconds * 1000L);
					} catch (InterruptedException e) {
						// An interrupted wait drops the runnable instead of running it early.
						return;
					}
					runnable.run();
				}
			}.start();
		}
	}

	/**
	 * Never matches a null message or the invalid marker. Otherwise the pattern is a regular
	 * expression (whole message if exact, else any part), or plain text that must equal the
	 * message if exact, else be contained in it. A null pattern counts as empty.
	 */
	public static boolean isMessageMatch(Context context, String lastMessage, String pattern, String invalidMessage,
			boolean exact, boolean ignoreCase, boolean regex) {
		if (lastMessage == null || lastMessage.equals(invalidMessage))
			return false;
		if (pattern == null)
			pattern = "";
		if (regex) {
			// An invalid expression throws PatternSyntaxException to the caller. An empty pattern
			// is found in any message, but with exact it matches only an empty message.
			Matcher matcher = Pattern.compile(pattern, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(lastMessage);
			return exact ? matcher.matches() : matcher.find();
		}
		if (ignoreCase) {
			// For example, with ignoreCase, "Hello World" contains "WORLD".
			lastMessage = lastMessage.toLowerCase();
			pattern = pattern.toLowerCase();
		}
		return exact ? lastMessage.equals(pattern) : lastMessage.contains(pattern);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra details, because only whether the package exists matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts a licence check with the other app when one is due, and answers from the last stored
	 * result, or the default when there is none yet.
	 */
	public static boolean otherAppLicensed(Context context, String packageName, boolean defaultValue, String publicKey) {
		// The check is started first, so a due check begins even though this answer comes from
		// what is already stored.
		ServiceCheckLicense.checkLicences(context, packageName, publicKey);
		return ServiceCheckLicense.isLicensed(context, packageName, defaultValue);
	}

	public static void cancelNotification(Context context, int id) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	/**
	 * A string id is posted under its hashCode, so that is what is cancelled; a null id names no
	 * notification and nothing is cancelled.
	 */
	public static void cancelNotification(Context context, String id) {
		if (id == null)
			return;
		// This matches notify(), which posts under title.hashCode(), so passing the title cancels
		// that notification.
		cancelNotification(context, id.hashCode());
	}

	public static boolean isThereInternetConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the info is null, which counts as no connection.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static String getCsvFromArrayList(ArrayList<String> values) {
		return getCsvFromArrayList(values, ",");
	}

	public static String getCsvFromArrayList(ArrayList<String> values, String separator) {
		return join(values.toArray(new String[values.size()]), separator);
	}

	/**
	 * The separator is literal text, not a pattern. Null or empty text gives an empty list; the
	 * list can be added to.
	 */
	public static ArrayList<String> getArrayListFromCsv(String csv, String separator) {
		ArrayList<String> values = new ArrayList<String>();
		if (csv == null || csv.equals(""))
			return values;
		// split drops trailing empty strings, so "a,b," gives [a, b] while ",a" gives ["", a].
		for (String value : csv.split(Pattern.quote(separator))) {
			values.add(value);
		}
		return values;
	}

	public static Intent getGooglePlayFileBrowserIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/search?q=file%20browser"));
		return intent;
	}

	/**
	 * Runs at once on the calling thread; if that throws, a new thread retries after delayMs,
	 * until the runnable completes or tries runs in all have failed.
	 */
	public static void tryToRun(final Runnable runnable, final int tries, final int delayMs) {
		try {
			runnable.run();
		} catch (Exception firstError) {
			new Thread() {
				@Override
				public void run() {
					// i starts at 1 because the first try already ran, so tries of 1 or less means
					// no retry. For example, tries 3 gives the first call plus up to two retries.
					for (int i = 1; i < tries; i++) {
						try {
							Thread.sleep(delayMs);
						} catch (InterruptedException interrupted) {
							// An interrupt ends the retries without running the runnable again.
							return;
						}
						try {
							runnable.run();
							return;
						} catch (Exception retryError) {
							// i + 1 counts the first try, so the logged number runs up to tries.
							Log.w(TAG, "Try " + (i + 1) + " of " + tries + " failed", retryError);
						}
					}
				}
			}.start();
		}
	}

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * An email with the subject and body filled in and no recipient, so the user picks one.
	 */
	public static Intent generateEmailIntent(Context context, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 limits the chooser to apps that send email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	/**
	 * Vibrates once with the pattern (off and on times in ms); a null pattern does nothing.
	 */
	public static void vibrate(Context context, Long[] pattern) {
		if (pattern == null)
			return;
		long[] times = new long[pattern.length];
		for (int i = 0; i < pattern.length; i++) {
			// Each element is unboxed, so a null entry throws NullPointerException.
			times[i] = pattern[i];
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(times, -1);
	}

	/**
	 * The first value that is not null, or the default when all are.
	 */
	public static String getFirstExisting(String defaultValue, String[] values) {
		for (String value : values) {
			if (value != null)
				return value;
		}
		return defaultValue;
	}

	/**
	 * Posts a notification that opens the intent when tapped; ongoing keeps it from being swiped
	 * away, otherwise a tap removes it.
	 */
	public static void notify(Context context, int iconRes, String title, String text, Intent intent, boolean ongoing) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(iconRes)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the title's hashCode, so a notification with the same title replaces the
		// earlier one, and cancelNotification(context, title) removes it.
		notificationManager.notify(title.hashCode(), builder.build());
	}

	/**
	 * Sends the action as an in-app broadcast.
	 */
	public static void reportAction(Context context, String action) {
		// The broadcast is delivered only inside this app, to receivers such as
		// LocalBroadcastManagerActivity that are registered for the action.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
	}

	/**
	 * Runs the runnable the first time it is called with this key after install; the flag is kept
	 * in Preferences.
	 */
	public static void doOnceForAppLifetime(Context context, String key, Runnable runnable) {
		String prefKey = DO_ONCE_PREFIX + key;
		if (Preferences.getScreenPreferenceBoolean(context, prefKey))
			return;
		// The flag is stored before the run, so a runnable that throws is still never run again.
		Preferences.setScreenPreference(context, prefKey, true);
		runnable.run();
	}
}
