/*
 * Shows stored log rows as one swipeable page per category and offers static helpers that write
 * rows, clear them, and switch logging on or off. insertLog stores a row through LogDB and
 * broadcasts BROADCAST_NEW_LOG with the row's category attached. The receiver set up in onCreate
 * then refreshes only that category's page, and rebuilds every tab through initTabs when the
 * category has no page yet. initTabs derives the tab list from the newest rows grouped by
 * category, and setLogs() walks the category names it remembers. The receiver is registered in
 * onCreate and onResume and removed in onStop, with the registered flag keeping those calls
 * paired.
 */
package com.fenvolia.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Ads;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.Dialog2Choices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityLogTabs extends FragmentActivity {
	/**
	 * These values match the ones in ActivityLog, so a broadcast sent by either class's insertLog
	 * reaches both screens.
	 */
	public static String EXTRA_THEME = "theme";
	public static String BROADCAST_NEW_LOG = "broadcastnewlog";
	private IntentFilter intentToReceiveFilter;
	private static final String LOG_CATEGORY = "category";

	private BroadcastReceiver receiver;
	private Handler mHandler;
	private boolean registered = false;
	/**
	 * Holds the category names in tab order. initTabs rebuilds this list, and setLogs() refreshes
	 * each name in it.
	 */
	ArrayList<String> categories = new ArrayList<String>();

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
		// ads is created at the end of onCreate, which runs before onResume.
		ads.resume();
	}

	@Override
	protected void onPause() {
		ads.pause();
		super.onPause();
	}

	public void registerReceiver() {
		if (receiver != null && !registered) {
			registered = true;
			registerReceiver(receiver, intentToReceiveFilter, null, mHandler);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra(EXTRA_THEME))
			setTheme(getIntent().getIntExtra(EXTRA_THEME, android.R.style.Theme_Black));
		super.onCreate(savedInstanceState);
		onBeforeSetContentView();
		setContentView(R.layout.activity_log_tabs);

		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// A broadcast with no category extra, such as the one ActivityLog.insertLog sends,
				// gives null here. No page matches null, so setLogs(null) falls through to a full
				// initTabs.
				String category = intent.getStringExtra(LOG_CATEGORY);
				ActivityLogTabs.this.setLogs(category);
			}
		};
		mHandler = new Handler();
		intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST_NEW_LOG);
		registerReceiver();

		initTabs();
		
		boolean isLite = getIntent().getBooleanExtra("EXTRA_IS_LITE", false);
		ads = new Ads(this, isLite, true);
	}

	Ads ads;

	/**
	 * Groups up to 100 of the newest rows by category in the order each name is first seen, then
	 * builds a fresh adapter with one page per group. For example, rows from newest to oldest in
	 * System, Licensing, System give the tabs System then Licensing. A brand-new category
	 * therefore gets a tab only when this method runs again.
	 */
	public void initTabs() {
		LogDB logdb = LogDB.getHelper(this);
		Logs logs = logdb.getLogs();
		final LogGroups groups = new LogGroups(logs);
		categories = new ArrayList<String>();
		for (LogGroup group : groups) {
			categories.add(group.getName());
		}
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), groups);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// A page whose fragment has no arguments yet skips the reload here and fills itself in
		// later, from onCreateView.
		setLogs();
	}

	/**
	 * This hook runs after super.onCreate and before the layout is set, and it is empty here.
	 */
	protected void onBeforeSetContentView() {

	}

	public void setLogs() {
		for (String category : categories) {
			setLogs(category);
		}
	}

	/**
	 * Refreshes one page, and an unknown category rebuilds all the tabs, which is how the first
	 * row in a new category gets its tab. Before initTabs has built the adapter, this does
	 * nothing.
	 */
	public void setLogs(String category) {
		if (mSectionsPagerAdapter != null) {
			DummySectionFragment setLogFragment = mSectionsPagerAdapter.getItem(category);
			if (setLogFragment != null)
				setLogFragment.setLogs();
			else
				initTabs();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_log, menu);
		return true;
	}

	public static void enableLogs(Context context, boolean enable) {
		Preferences.setScreenPreference(context, "ENABLE_LOGS", enable);
	}

	/**
	 * The value is stored under the ENABLE_LOGS screen preference, and logging stays on until
	 * something turns it off.
	 */
	public static boolean areLogsEnabled(Context context) {
		return Preferences.getScreenPreferenceBoolean(context, "ENABLE_LOGS", true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;
		if (item.getItemId() == R.id.config_clear) {
			clear(this);
			setLogs();
			toReturn = true;
		} else if (item.getItemId() == R.id.config_disable) {
			// This toggles the setting: the new value is the inverse of the current one, so the
			// default of enabled becomes disabled on the first tap.
			boolean enableLogs = !areLogsEnabled(this);
			enableLogs(this, enableLogs);
			if (enableLogs)
				Util.showToastShort(this, "Logs enabled");
			else
				Util.showToastShort(this, "Logs disabled");
			toReturn = true;
		} else if (item.getItemId() == R.id.config_copy) {
			// The text is built once before the dialog opens, so both choices use the same
			// content. Each line reads category - date - message, newest first, with at most 100
			// lines.
			final StringBuilder sb = new StringBuilder();
			LogDB logdb = LogDB.getHelper(this);
			for (Log log : logdb.getLogs()) {
				sb.append(String.format("%s - %s - %s\n", log.getCategory(), log.getDate(), log.getMessage()));
			}
			Dialog2Choices.show(this, "Copy Log", "Copy Log to clipboard or share it?", "Clipboard", "Share",
					new Runnable() {

						@Override
						public void run() {
							ClipboardManager clipboard = (ClipboardManager) ActivityLogTabs.this.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(sb.toString());
							Toast.makeText(ActivityLogTabs.this, "Copied logs to clipboard", Toast.LENGTH_SHORT).show();
						}
					}, new Runnable() {

						@Override
						public void run() {
							String activityName = ActivityLogTabs.this.getTitle().toString();
							startActivity(Util.generateEmailIntent(ActivityLogTabs.this, activityName, sb.toString()));
						}
					});
			toReturn = true;

		}
		return toReturn;
	}

	public static void clear(Context context) {
		LogDB logdb = LogDB.getHelper(context);
		logdb.clear();
	}

	public static void insertLog(final Context context, final String message, boolean debug, int debugActiveResKey) {
		insertLog(context, message, debug, debugActiveResKey, "System");
	}

	/**
	 * With debug set, the row is kept only when the boolean preference at debugActiveResKey is
	 * true, which defaults to false. Both paths still pass through the ENABLE_LOGS check in
	 * insertLog.
	 */
	public static void insertLog(final Context context, final String message, boolean debug, int debugActiveResKey, String category) {
		if (debug) {
			if (!Preferences.getScreenPreferenceBoolean(context, debugActiveResKey, false))
				return;
			insertLog(context, message, category);
		} else
			insertLog(context, message, category);
	}

	public static void insertLog(final Context context, final String message) {
		// A null category is stored as "No Category".
		insertLog(context, message, null);
	}

	/**
	 * This reads the same preference that insertLicenseLog uses as its debug switch.
	 */
	public static boolean isSystemLogsEnabled(Context context) {
		return Preferences.getScreenPreferenceBoolean(context, R.string.config_system_logs, false);
	}

	/**
	 * Returns at once while logging is disabled. The category is stored with the row and also sent
	 * as the broadcast extra. A null category is stored as No Category but broadcast as null,
	 * which makes the receiver rebuild all the tabs.
	 */
	public static void insertLog(final Context context, final String message, final String category) {
		if (!areLogsEnabled(context))
			return;
		try {
			final Date date = new Date();
			Util.tryToRun(new Runnable() {

				@Override
				public void run() {
					LogDB logdb = LogDB.getHelper(context);
					// The stamp uses the same fixed-width format as ActivityLog, so rows from both
					// writers sort together.
					logdb.insertLog(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date), message, category);
					Intent intentNewLog = new Intent(BROADCAST_NEW_LOG);
					intentNewLog.putExtra(LOG_CATEGORY, category);
					context.sendBroadcast(intentNewLog);
				}
			}, 10, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Licensing rows are kept only while the system-logs preference is on.
	 */
	public static void insertLicenseLog(final Context context, final String message) {
		insertLog(context, message, true, R.string.config_system_logs, "Licensing");
	}

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	/**
	 * One pager page that lists the rows of the category named in its arguments.
	 * SectionsPagerAdapter.getItem(int) sets those arguments, so a fragment that has not gone
	 * through it shows nothing.
	 */
	public static class DummySectionFragment extends Fragment {
		public static final String ARG_CATEGORYNAME = "categoryName";
		View rootView;

		public DummySectionFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LogDB.getHelper(getActivity());
			rootView = inflater.inflate(R.layout.fragment_activity_log_tabs_dummy, container, false);
			setLogs();
			return rootView;

		}

		/**
		 * Uses rootView, which onCreateView sets. Reads at most the 100 newest rows of the
		 * category and shows a No Logs. placeholder when there are none.
		 */
		public void setLogs() {
			Bundle args = getArguments();
			if (args != null) {
				String category = args.getString(ARG_CATEGORYNAME);
				LogDB logdb = LogDB.getHelper(getActivity());
				Logs logs = logdb.getLogsByCategory(category);
				if (logs.size() == 0) {
					Log log = new Log();
					log.setDate("");
					log.setMessage("No Logs.");
					logs.add(log);
				}
				final ListView listView = (ListView) rootView.findViewById(R.id.section_label);
				listView.setAdapter(new LogAdapter(getActivity(), logs, new LogControlFactory(), listView));
			}
		}
	}

	/**
	 * Keeps one LogCategory per group, pairing each tab name with the fragment that currently
	 * shows it, so setLogs(category) can find the page by name.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		private LogCategories logCategories = new LogCategories();

		public SectionsPagerAdapter(FragmentManager fm, LogGroups logGroups) {
			super(fm);
			for (LogGroup logGroup : logGroups) {
				logCategories.add(new LogCategory().setName(logGroup.getName()).setFragment(new DummySectionFragment()));
			}
		}

		public DummySectionFragment getItem(String category) {
			for (LogCategory logCategory : logCategories) {
				if (logCategory.getName().equals(category)) {
					return logCategory.getFragment();
				}
			}
			return null;
		}

		@Override
		public Fragment getItem(int position) {

			// Reuses the fragment made in the constructor and attaches the category name that
			// setLogs reads from it.
			LogCategory logCategory = logCategories.get(position);
			DummySectionFragment fragment = logCategory.getFragment();

			Bundle args = new Bundle();
			args.putString(DummySectionFragment.ARG_CATEGORYNAME, logCategory.getName());
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public long getItemId(int position) {
			// The pager keeps pages by this id: per category, so rebuilt tabs don't reuse another
			// category's page.
			return logCategories.get(position).getName().hashCode();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager may hand back the page it already holds; that is the one to refresh.
			DummySectionFragment fragment = (DummySectionFragment) super.instantiateItem(container, position);
			// Records the fragment that is actually in use, so getItem(String) refreshes the live
			// page instead of the unused one made in the constructor.
			logCategories.get(position).setFragment(fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return logCategories.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return logCategories.get(position).getName();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.trackActivity(this);
	}

}
