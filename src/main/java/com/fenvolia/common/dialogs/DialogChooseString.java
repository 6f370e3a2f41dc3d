/*
 * Lets the user pick one string from a list and passes it to onChosen. A null or empty list
 * returns without calling back. With one entry it skips the dialog and passes that entry straight
 * on. With several entries it shows a dialog ListView, and the text of the tapped row is passed
 * on.
 */
package com.fenvolia.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;

import java.util.ArrayList;

public class DialogChooseString {
	public static void show(final Context context, final ArrayList<String> results, final Action<String> onChosen){
			// Uses a fixed default title for choosing voice commands.
			show(context, "Choose Voice Command", results, onChosen);
	}
	public static void show(final Context context, String title, final ArrayList<String> results, final Action<String> onChosen){
		if (results==null || results.size()<=0) return;
		if (results.size()>1){
			final Dialog dlg = new Dialog(context);
			dlg.setTitle(title);
		    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = li.inflate(R.layout.listview_dialog, null, false);
		    ListView lv=(ListView)v.findViewById(R.id.listViewDialog);
		    lv.setAdapter(new ArrayAdapter<String>(context,
	                R.layout.list_item, results));
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> arg0, View arg1,
	                    int arg2, long arg3) {
	            	// The value comes from the row's text rather than its position, which needs
	            	// list_item's root to be a TextView, as ArrayAdapter requires for this
	            	// constructor.
	            	TextView text=(TextView) arg1;
	            	String result = text.getText().toString();
	            	onChosen.run(result);
	            	// The callback runs before the dialog is dismissed.
	            	dlg.dismiss();
	            }
	        });
	        dlg.setContentView(v);
	        dlg.show();
		}
		else{
        	onChosen.run(results.get(0));
		}
	}
}
