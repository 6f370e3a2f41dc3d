/*
 * Long-running service that keeps a Tasker background-service intent active. A starting intent
 * resolves the plugin, creates a partial wake lock, shows a foreground notification built from the
 * intent's settings, logs, sends a local broadcast and fires the plugin. A start that arrives
 * while already running only refreshes the notification and calls fireWhenAlreadyRunningBase. A
 * STOP action or a non-starting intent stops the service, and onDestroy runs the plugin's destroy
 * action, removes the notification, releases the wake lock and broadcasts the change.
 */
package com.fenvolia.common.tasker;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolia.common.UtilFile;
import com.fenvolia.common.action.Action;

public abstract class BackgroundServiceBase extends
		ServiceLongRunningTaskerAction {
	/**
	 * Action set on the notification's content intent; tapping the notification stops the service.
	 */
	public static final String STOP = "com.fenvolia.common.tasker.STOP";
	private boolean hasForegroundNotification = false;
	PowerManager.WakeLock wl;
	IntentBackgroundServiceBase taskerIntentBackground = null;
	private NotificationCompat.Builder builder;
	/**
	 * Kept from the last intent that supplied one, so it still runs in onDestroy after later
	 * intents without one.
	 */
	private Action<Action<Boolean>> taskerIntentDestroyAction = null;
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		context = this;
		// A null intent returns START_STICKY without doing any work.
		if (intent == null)
			return Service.START_STICKY;

		if (intent == null || intent.getAction() == null || !intent.getAction().equals(STOP)) {
			originalIntent = intent;

			setTaskerIntents(intent);
			// A non-starting intent stops the service.
			if (taskerIntentBackground.isStarting()) {
				// A non-null wl marks the service as already running, since it is only set on the
				// first start and cleared in onDestroy.
				if (intent == null || wl != null) {
					if (intent != null && taskerIntentBackground != null) {
						createNotificationIfNeeded(flags);
						taskerIntentBackground.fireWhenAlreadyRunningBase(getResultCallback());
					}
					return Service.START_STICKY;
				}
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// The wake lock object is created even when useWakeLock is false, so wl still
				// marks the running state.
				if (wl == null || !wl.isHeld()) {
					wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, taskerIntentBackground.getDefaultNotificationTitle()+"Wakelock");
					if (useWakeLock()) {
						wl.acquire();
					}
				}
				createNotificationIfNeeded(flags);
				taskerIntentBackground.insertLogBackgroundService("Service started");
				notifyBackgroundServiceChanged(true);
				fireTaskerIntent();
			}
			else
				stopSelf();
		} else {
			stopSelf();
		}
		return Service.START_STICKY;
	}

	/**
	 * Subclasses return false to run without holding the wake lock.
	 */
	protected boolean useWakeLock() {
		return true;
	}

	/**
	 * Builds the notification only when persistent notification is on; custom text and icon fall
	 * back to the intent's defaults. The flags argument is used as the PendingIntent flags.
	 */
	public void createNotificationIfNeeded(int flags) {
		boolean createNotification = true;
		
		String notificationTitle = null;
		String notificationText = null;
		builder = new NotificationCompat.Builder(context);

		if (taskerIntent != null) {
			if (taskerIntentBackground.getPersistentNotification()) {

				notificationTitle = taskerIntentBackground.getNotificationTitle();
				notificationText = taskerIntentBackground.getNotificationText();
				String notificationIconFile = taskerIntentBackground.getNotificationIcon();
				Bitmap largeIcon;
				// A configured icon file is loaded from disk; otherwise the default drawable is
				// used.
				if (notificationIconFile!=null && !notificationIconFile.equals(""))
				{
					largeIcon=UtilFile.getBitmapFromFile(notificationIconFile);			
				}
				else
				{
					largeIcon=UtilFile.getBitmapFromDrawable(this, taskerIntentBackground.getDefaultNotificationIcon());
					builder.setLargeIcon(largeIcon);
				}
				builder.setLargeIcon(largeIcon);
				
				if (taskerIntentBackground.getLedColor() != null) {
					builder.setLights(taskerIntentBackground.getLedColorInt(),taskerIntentBackground.getLedOnInt(),taskerIntentBackground.getLedOffInt());
				}
			}
			else
				createNotification = false;
		}
		if (createNotification){
			Intent intentToStopService=new Intent(context,getClass());
			intentToStopService.setAction(STOP);
			builder.setContentIntent(PendingIntent.getService(context, 1, intentToStopService, flags));
			if (notificationTitle == null)
				notificationTitle = taskerIntentBackground.getDefaultNotificationTitle();
			if (notificationText == null)
				notificationText = taskerIntentBackground.getDefaultNotificationText();
			builder.setSmallIcon(taskerIntentBackground.getDefaultNotificationIcon())
			        .setContentTitle(notificationTitle)
			        .setContentText(notificationText);
			builder.setPriority(Notification.PRIORITY_MIN);
			Notification notificationForeground = builder.build();
			startForeground(getForegroundId(), notificationForeground);
			
			// Enables updateForegroundNotification, which does nothing until this is set.
			hasForegroundNotification=true;
		}
	}

	/**
	 * A null title or text keeps the current value on the builder.
	 */
	public void updateForegroundNotification(String title, String text) {
		if (hasForegroundNotification) {
			if (title != null)
				builder.setContentTitle(title);
			if (text != null)
				builder.setContentText(text);
			Notification notificationForeground = builder.build();
			startForeground(getForegroundId(), notificationForeground);
		}
	}

	@Override
	protected boolean shouldStopOnSignalFinish() {
		return false;
	}

	public void setTaskerIntents(Intent intent) {
		// The same plugin instance is reused when the new intent is of its type, with only its
		// extras refreshed; otherwise the factory builds a new one.
		if (taskerIntent==null || !IntentTaskerPlugin.isOfType(context, intent,taskerIntent.getClass())){
			taskerIntent=getIntentFactoryNotNull().get(intent);
		}
		else {
			taskerIntent.setExtraBundle(intent);
		}
		taskerIntentBackground = (IntentBackgroundServiceBase) taskerIntent;
		taskerIntentBackground.setBackgroundServiceBase(this);
		if (taskerIntentBackground.getDestroyAction()!=null){
			taskerIntentDestroyAction=taskerIntentBackground.getDestroyAction();
		}
	}

	private void notifyBackgroundServiceChanged(boolean on) {
		if (taskerIntentBackground != null) {
			Intent intent = new Intent(taskerIntentBackground.getNotifierAction());
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
			manager.sendBroadcast(intent);
		}
	}

	/**
	 * The id is derived from the default title, so repeated starts replace the same notification,
	 * e.g. "Sync" gives "SyncForeground".hashCode().
	 */
	private int getForegroundId() {
		return (taskerIntentBackground.getDefaultNotificationTitle() + "Foreground").hashCode();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (taskerIntentDestroyAction!=null) {
			// The destroy action gets the result callback so it can report to Tasker.
			taskerIntentDestroyAction.run(getResultCallback());
		}
		stopForeground(true);
		if (wl != null) {
			if (wl.isHeld()) {
				wl.release();
				taskerIntentBackground.insertLogBackgroundService("Wakelock Released");
			}
			wl = null;
		}
		notifyBackgroundServiceChanged(false);

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
