/*
 * Handles a plugin action broadcast by building the action object from the intent through the
 * factory, then either handing the work to a long-running service or activity, or running it
 * inline. For an ordered broadcast, the inline path reports success or failure through the result
 * code once fireBase calls back, and attaches variables first. For an unordered broadcast, the
 * action object can demand ordering by returning a timeout other than -1000. In that case nothing
 * runs and a notification asks the user to raise the timeout; otherwise the same dispatch runs
 * with no result reported. Each path that runs records one analytics event naming how it ran.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.NotificationInfo;

public abstract class BroadcastReceiverFire extends BroadcastReceiverTasker<IntentTaskerActionPlugin> {

	@Override
	public void onReceive(final Context context, final Intent intent) {
	    // Must run first, because the base stores the application context that
	    // getIntentFactoryNotNull needs to build the factory.
	    super.onReceive(context, intent);
		final IntentTaskerActionPlugin taskerIntent = getIntentFactoryNotNull().get(intent);
		Class<?> clsSvc = taskerIntent.getLongRunningServiceClass();
		final boolean orderedBroadcast = isOrderedBroadcast();
		if (orderedBroadcast) {
			if (taskerIntent.isLongRunning()) {
				setResultCode(3);
				Class<?> clsAct = taskerIntent.getLongRunningActivityClass();
				// The service class wins when both classes are given; the activity is started only
				// when getLongRunningServiceClass returns null.
				if (clsSvc != null) {
					startLongRunningService(context, intent, clsSvc);
					trackService(context, taskerIntent);
				} else {
					// Reuses the incoming intent so the activity receives the broadcast's extras;
					// a receiver context has no activity task, hence FLAG_ACTIVITY_NEW_TASK.
					intent.setClass(context, clsAct);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					trackActivity(context, taskerIntent);
				}
			} else {
				trackDirect(context, taskerIntent);
				taskerIntent.fireBase(new Action<Boolean>() {
					@Override
					public void run(Boolean boolResult) {
						int resultCode = boolResult ? Activity.RESULT_OK : TaskerPlugin.Setting.RESULT_CODE_FAILED;
						// Variables are attached only on this ordered path, since only an ordered
						// broadcast carries result extras back.
						setVars(context, taskerIntent);
						setResultCode(resultCode);
					}
				});
			}
		} else {
			int timeout = taskerIntent.isOrderedBroadcastRequired();
			// Any value other than -1000 means ordering is required and is read as milliseconds;
			// 5500 shows as 5 seconds through integer division.
			if (timeout != -1000) {
				NotificationInfo notification = new NotificationInfo(context);
				notification.setTitle("Can't run " + context.getString(R.string.app_name) + " action").setText("Please set timeout to more than " + (timeout / 1000) + " seconds in the Tasker configuration.")
						.notifyAutomaticType();
			} else {
				if (taskerIntent.isLongRunning()) {
					setResultCode(3);
					Class<?> clsAct = taskerIntent.getLongRunningActivityClass();
					if (clsSvc != null) {
						startLongRunningService(context, intent, clsSvc);
						trackService(context, taskerIntent);
					} else {
						intent.setClass(context, clsAct);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						trackActivity(context, taskerIntent);
					}
				} else {
					trackDirect(context, taskerIntent);
					taskerIntent.fireBase(new Action<Boolean>() {
						@Override
						public void run(Boolean boolResult) {
							// Unordered broadcast: there is no result to report back.
						}
					});
				}
			}
		}
	}

	public void trackDirect(Context context, IntentTaskerActionPlugin taskerIntent) {
		Analytics.trackBroadcastReceiverTasker(context, this, taskerIntent, "direct");
	}

	public void trackActivity(Context context, IntentTaskerActionPlugin taskerIntent) {
		Analytics.trackBroadcastReceiverTasker(context, this, taskerIntent, "activity");
	}

	public void trackService(Context context, IntentTaskerActionPlugin taskerIntent) {
		Analytics.trackBroadcastReceiverTasker(context, this, taskerIntent, "service");
	}

	/**
	 * Retargets the same intent object at the service, so the service gets the original extras.
	 */
	public void startLongRunningService(final Context context, final Intent intent, Class<?> clsSvc) {
		intent.setClass(context, clsSvc);
		context.startService(intent);
	}
}
