/*
 * Shows a progress dialog through a UIHandler and dismisses it later through finished. One
 * overload first starts the given action on a new thread. The dialog's creation and its dismissal
 * are both posted to the same handler instead of running on the calling thread.
 */
package com.fenvolia.common.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;

public class DialogProgress {

	private ProgressDialog dialog;
	private UIHandler handler = new UIHandler();
	
	public static DialogProgress show(final Context context, final String title, final String text)
	{
		return new DialogProgress().showInternal(context, title, text);
	}
	
	public static DialogProgress show(final Context context, final String title, final String text, final Runnable actionToRunInNewThread)
	{
		// The worker thread starts before the dialog is posted. The action must call finished
		// itself; nothing here dismisses the dialog when the action ends.
		new Thread(){
			@Override
			public void run() {
				actionToRunInNewThread.run();
			}
		}.start();
		return new DialogProgress().showInternal(context, title, text);
	}
	
	private DialogProgress showInternal(final Context context, final String title, final String text)
	{
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				dialog = ProgressDialog.show(context, title, text);
			}
		});
		return this;
	}
	
	public void finished()
	{
		finished(null);
	}
	
	/**
	 * The optional runnable runs on the handler right after dismissal, so it can follow on from
	 * the closed dialog.
	 */
	public void finished(final Runnable runnable)
	{
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Util.dismissDialog(dialog);
				if (runnable!=null)
					runnable.run();
			}
		});
		
	}
}
