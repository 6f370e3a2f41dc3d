/*
 * Downloads the URL carried as an intent's data, on a new thread for each start, and can cut the
 * body down to one regex match or group. Every outcome is reported twice: as a broadcast limited
 * to this app's package, with the result text and the caller's id, and as a DownloadStringDone
 * passed to the handler stored on the shared binder, when one is set. The handler runs on the
 * download thread, not the main thread. On both the success path and the error path, stopSelf is
 * called after reporting.
 */
package com.fenvolia.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenvolia.common.web.HttpRequest;
import com.fenvolia.common.web.HttpResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceDownloadString extends Service{
	/**
	 * DOWNLOAD_DONE and DOWNLOAD_ERROR are broadcast actions; the other strings are extra keys,
	 * read from the request intent or written to the result broadcast.
	 */
	public static String DOWNLOAD_DONE = "com.fenvolia.intents.downloaddone";
	public static String DOWNLOAD_ERROR = "com.fenvolia.intents.downloaderror";
	public static String DOWNLOAD_RESULT = "com.fenvolia.intents.downloadresult";
	public static String DOWNLOAD_ID = "com.fenvolia.intents.downloadID";
	public static String DOWNLOAD_PATTERN = "com.fenvolia.intents.downloadpattern";
	public static String DOWNLOAD_PATTERN_GROUP = "com.fenvolia.intents.downloadpatterngroup";
	/**
	 * Sent to the handler: on success the downloaded or matched text, on failure the error
	 * message.
	 */
	public static class DownloadStringDone {
		private String downloadResult;
		private boolean success;
		public String getDownloadResult() {
			return downloadResult;
		}
		public void setDownloadResult(String downloadResult) {
			this.downloadResult = downloadResult;
		}
		public boolean isSuccess() {
			return success;
		}
		public void setSuccess(boolean success) {
			this.success = success;
		}
	}

	/**
	 * Invoked on the download thread, so implementations must move UI work to the main thread
	 * themselves.
	 */
	public interface IDownloadStringDoneHandler {
		public void downloadDone(DownloadStringDone downloadDone);
	}

	/**
	 * Returns at once; the download and all of its reporting happen on the new thread.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Thread t = getDownloadThread(intent);
		t.start();
	}

	/**
	 * Reports the failure by broadcast and through the handler with success false, then stops the
	 * service.
	 */
	private void exitInError(String errorMessage, String downloadId) {
		Intent intentDone = new Intent(DOWNLOAD_ERROR);
		intentDone.setPackage(getPackageName());
		intentDone.putExtra(DOWNLOAD_RESULT, errorMessage);
		intentDone.putExtra(DOWNLOAD_ID, downloadId);
		getBaseContext().sendBroadcast(intentDone);
		if (binder.getDownloadDoneHandler()!=null){
			DownloadStringDone dd=new DownloadStringDone();
			dd.setSuccess(false);
			dd.setDownloadResult(errorMessage);
			binder.getDownloadDoneHandler().downloadDone(dd);
		}
		stopSelf();
	}
	/**
	 * Throwable.getMessage may be null, so the error result can be null.
	 */
	private void exitInError(Throwable ex, String downloadId) {
		exitInError(ex.getMessage(), downloadId);
	}
	private Thread getDownloadThread(final Intent downloadIntent) {
	    
		Thread t= new Thread() {
		public void run() {
			// Each download reports under its own id, also when the request itself throws.
			final String downloadId = downloadIntent != null ? downloadIntent.getStringExtra(DOWNLOAD_ID) : null;
			// The try below catches only Exception, so this handler still reports any Error that
			// escapes run under the same id.
			setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
				
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					exitInError(ex, downloadId);
					
				}
			});
		    try
		    {
		        // With a null intent nothing is downloaded and nothing is reported.
		        if (downloadIntent != null)
		        {
		            String url = downloadIntent.getDataString();
		    		HttpRequest req = new HttpRequest();
		    		HttpResult res = req.sendGet(url);
		    		if (res.isSuccess()) {
		    			final Intent intentDone = new Intent(DOWNLOAD_DONE);
		    			intentDone.setPackage(getPackageName());
		    			String downloadPattern=downloadIntent.getStringExtra(DOWNLOAD_PATTERN);
		    			String downloadResult;
		    			// Example: pattern "id=(\d+)" on the body "x id=42 y" gives "42" when the
		    			// group extra is 1, and "id=42" when no group is given (default -1). If
		    			// find fails, group throws IllegalStateException, which the catch turns
		    			// into an error report.
		    			if (downloadPattern!=null){
		    				Pattern pattern = Pattern.compile(downloadPattern);
		    				Matcher matcher = pattern.matcher(res.getResult());
		    				matcher.find();
		    				int downloadGroup=downloadIntent.getIntExtra(DOWNLOAD_PATTERN_GROUP, -1);
		    				if (downloadGroup!=-1)
		    					downloadResult=matcher.group(downloadGroup);
		    				else
		    					downloadResult=matcher.group();
		    			}
		    			else
		    				downloadResult=res.getResult();
		                intentDone.putExtra(DOWNLOAD_RESULT,downloadResult);
		                intentDone.putExtra(DOWNLOAD_ID, downloadId);
		                getBaseContext().sendBroadcast(intentDone);	
		                // The handler is read from the binder at report time, so one set by a
		                // bound client after the download started is still called.
		                if (binder.getDownloadDoneHandler()!=null){
		        			DownloadStringDone dd=new DownloadStringDone();
		        			dd.setSuccess(true);
		        			dd.setDownloadResult(downloadResult);
		        			binder.getDownloadDoneHandler().downloadDone(dd);
		        		}
		    		} else {
		    			exitInError(res.getErrorMessage(), downloadId);
		    		}	            
		            // Reached after a success or a reported HTTP failure.
		            stopSelf();
		        }
		    }
		    catch (final Exception ex)
		    {
		        exitInError(ex, downloadId);
		    }
		}
		};
		return t;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public static class DownloadStringBinder extends Binder{
		private IDownloadStringDoneHandler downloadDoneHandler;

		public IDownloadStringDoneHandler getDownloadDoneHandler() {
			return downloadDoneHandler;
		}

		public void setDownloadDoneHandler(IDownloadStringDoneHandler downloadDoneHandler) {
			this.downloadDoneHandler = downloadDoneHandler;
		}
	}
	/**
	 * One binder per service instance, so a single handler receives the results of every download
	 * this instance runs.
	 */
	private DownloadStringBinder binder=new DownloadStringBinder();
}
