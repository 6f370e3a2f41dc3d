/*
 * Makes one LogControl for each Log whenever the adapter needs a row view. The activity and
 * adapter are passed straight through, and the factory holds no state.
 */
package com.fenvolia.log;

import android.app.Activity;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class LogControlFactory implements ArrayListAdapterControlFactory<LogControl, Log, Logs> {
	public LogControlFactory() {

	}

	@Override
	public LogControl create(Activity context, Log log, IArrayListAdapter<Logs, Log> iArrayListAdapter) {
		return new LogControl(context, log, iArrayListAdapter);
	}
}
