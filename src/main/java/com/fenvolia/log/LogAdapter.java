/*
 * Binds a Logs list to a ListView through the shared ArrayListAdapter base, with the given factory
 * making one LogControl for each Log row.
 */
package com.fenvolia.log;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class LogAdapter extends ArrayListAdapter<Logs, Log, LogControl> {

	public LogAdapter(Activity context, Logs logs, ArrayListAdapterControlFactory<LogControl, Log, Logs> logControlFactory, ListView listView) {
		super(context, logs, logControlFactory, listView);
	}

}
