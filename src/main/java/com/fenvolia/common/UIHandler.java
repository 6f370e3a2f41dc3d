package com.fenvolia.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper, so it can be built on any thread and what it posts runs on the UI
 * thread.
 */
public class UIHandler extends Handler {
	/**
	 * Without this looper, a Handler binds to the calling thread's looper and fails on a thread
	 * that has none.
	 */
	public UIHandler() {
		super(Looper.getMainLooper());
	}
}
