package com.fenvolia.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.common.web.ImageManager;

/**
 * Deletes one cached picture, named by the DELETE_IMAGE extra, from ImageManager's cache, then
 * stops; a notification starts it when its picture is dismissed.
 */
public class ServiceDeletePicture extends Service {
	public static final String DELETE_IMAGE = "com.fenvolia.intents.deleteimage";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String fileName = intent.getStringExtra(DELETE_IMAGE);
		// Without the extra, nothing is deleted, but the service still stops.
		if (fileName != null)
			ImageManager.getCacheFile(this, fileName).delete();
		// Stopping by startId lets a later start that has already arrived still be handled.
		stopSelf(startId);
		// Not restarted if the process is killed; a lost delete just leaves the picture cached.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
