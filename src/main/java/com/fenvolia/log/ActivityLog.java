/*
 * Shows stored log rows in a single list screen and lets other code add rows. insertLog writes a
 * timestamped row through LogDB inside a runnable handed to Util.tryToRun, then sends a
 * BROADCAST_NEW_LOG broadcast. The screen's receiver is registered from onCreate and onResume and
 * removed in onStop, and it reloads the whole list whenever that broadcast arrives. The registered
 * flag keeps the register and unregister calls paired across those lifecycle steps.
 */
package com.fenvolia.log;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityLog extends ListActivity {
	
	public static String EXTRA_THEME = "theme";
	public static String BROADCAST_NEW_LOG = "broadcastnewlog";
	private IntentFilter intentToReceiveFilter;

	private BroadcastReceiver receiver;
	private Handler mHandler;
	private boolean registered = false;

	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate so that the views built afterwards use
		// it.
		if (getIntent().hasExtra(EXTRA_THEME))
			setTheme(getIntent().getIntExtra(EXTRA_THEME, android.R.style.Theme_Black));
		super.onCreate(savedInstanceState);
		this.setLogs();		

		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				ActivityLog.this.setLogs();
			}
		};
		mHandler = new Handler();
		intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST_NEW_LOG);
		registerReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (receiver != null && registered) {
			unregisterReceiver(receiver);
			registered = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registerReceiver();
		this.setLogs();
	}

	/**
	 * The registered flag guards this call, so the call from onCreate followed by the one in
	 * onResume registers only once. Passing mHandler makes onReceive run on the thread that
	 * created the activity.
	 */
	public void registerReceiver() {
		if (receiver != null && !registered) {
			registered = true;
			registerReceiver(receiver, intentToReceiveFilter, null, mHandler);
		}
	}

	/**
	 * Loads at most the 100 newest rows and replaces the adapter. An empty result gets one
	 * placeholder row with an empty date, so the list never shows up blank.
	 */
	public void setLogs() {
		LogDB logdb = LogDB.getHelper(this);
		final Logs logs=new Logs();
		logs.addAll(logdb.getLogs());
		if (logs.size() == 0) {
			Log log = new Log();
			log.setDate("");
			log.setMessage("No Logs.");
			logs.add(log);
		}
		this.setListAdapter(new LogAdapter(this, logs, new LogControlFactory(), getListView()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;
		if (item.getItemId() == R.id.config_clear) {
			LogDB logdb = LogDB.getHelper(this);
			logdb.clear();
			this.setLogs();
			toReturn = true;
		}
		return toReturn;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_log, menu);
		return true;
	}

	/**
	 * With debug set, the message is dropped unless the boolean preference at debugActiveResKey is
	 * true, and that preference defaults to false.
	 */
	public static void insertLog(final Context context, final String message, boolean debug, int debugActiveResKey) {
		if (debug) {
			if (!Preferences.getScreenPreferenceBoolean(context, debugActiveResKey, false))
				return;
		}
		insertLog(context, message);
	}

	public static void insertLog(final Context context, final String message) {
		try {
			// The date is captured here rather than inside the runnable, so the stamp records when
			// insertLog was called, not when the write runs.
			final Date date = new Date();
			Util.tryToRun(new Runnable() {

				@Override
				public void run() {
					LogDB logdb = LogDB.getHelper(context);
					// The stamp is fixed-width, zero-padded text, so sorting the strings in LogDB
					// also puts the rows in time order.
					logdb.insertLog(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date), message);
					Intent intentNewLog = new Intent(BROADCAST_NEW_LOG);
					context.sendBroadcast(intentNewLog);
				}
			}, 10, 1000);
		} catch (Exception e) {
		}
	}
}
