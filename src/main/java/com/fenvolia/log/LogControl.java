/*
 * Renders one Log as a list row. The base class uses the layout from getLayoutResId, and
 * populateControl fills the date and message views from the given Log. The No Logs. placeholder
 * row shows with an empty date, since its date is set to an empty string.
 */
package com.fenvolia.log;

import android.app.Activity;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;

public class LogControl extends ArrayListAdapterControl<Log, Logs, LogControl> {

	public LogControl(Activity context, Log log, IArrayListAdapter<Logs, Log> iArrayListAdapter) {
		super(context, log, iArrayListAdapter);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.control_log;
	}

	@Override
	public void populateControl(Log log) {
		TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
		TextView textViewMessage = (TextView) findViewById(R.id.textViewMessage);
		textViewDate.setText(log.getDate());
		textViewMessage.setText(log.getMessage());
	}
}
