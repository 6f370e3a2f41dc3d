package com.fenvolia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Listens for one in-app broadcast action while the owning activity is resumed; the activity calls
 * onResume and onPause from its own.
 */
public class LocalBroadcastManagerActivity {
	private Context context;
	private String action;
	private Runnable runOnReceive;
	/**
	 * One receiver lives as long as this helper, so onPause unregisters exactly what onResume
	 * registered.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// LocalBroadcastManager delivers on the main thread, so this runs on the UI thread.
			runOnReceive.run();
		}
	};

	public LocalBroadcastManagerActivity(Context context, String action, Runnable onReceive) {
		this.context = context;
		this.action = action;
		this.runOnReceive = onReceive;
	}

	/**
	 * Pair each call with one onPause. Each registration adds another delivery.
	 */
	public void onResume() {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
	}

	public void onPause() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
