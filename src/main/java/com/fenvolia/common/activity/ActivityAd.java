/*
 * Base activity that runs a subclass action and then, only if the subclass asks for it, shows a
 * list of promoted apps before moving on. onCreate calls executeMainActivityFunction first, then
 * either returns at once or builds the list: stored ad JSON is shown right away, and a background
 * download may replace it later. Tapping an ad opens its market page. The OK button either
 * finishes or forwards the launching intent to the class named by getActivityToCall. The forwarded
 * activity's result then comes back through onActivityResult, which passes it on and closes this
 * screen.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.common.Advertisement;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.adapter.AdAdapter;
import com.fenvolia.common.adapter.AdControl;
import com.fenvolia.common.adapter.AdControlFactory;
import com.fenvolia.common.adapter.Ads;
import com.fenvolia.common.web.HttpRequest;
import com.fenvolia.common.web.HttpResult;

import java.io.IOException;

import org.apache.http.ParseException;

public abstract class ActivityAd extends Activity {
	public static final int REQUEST_FORWARDED = 312;
	private static final String ADS_JSON = "adsjsonpref";

	/**
	 * Every returning result, not only REQUEST_FORWARDED, is handed on unchanged to this
	 * activity's caller, and then the activity finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode, data);
		finish();
	}
	
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent=getIntent();
		// This runs before the showAds check, so the subclass action happens even when no ads
		// screen is shown.
		executeMainActivityFunction();
		if (!showAds())
		{
			// Returning here skips setContentView and every listener below.
			return;
		}
		setContentView(R.layout.activity_ad);
		listView=(ListView)findViewById(R.id.listViewAds);
		
		// Cached or default ads appear at once, and the web fetch below may swap them for fresher
		// ones later.
		setAdsFromPreferences();
		getAdsFromWeb();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The cast holds only while the adapter built with AdControlFactory supplies
				// AdControl rows.
				AdControl item=(AdControl) view;
				startActivity(Advertisement.getFullVersionFromMarketIntent(item.getItem().getPackageName()));
			}
		});
		
		
		View okButton=findViewById(R.id.buttonOk);
        
        okButton.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View arg0) {
				if (getActivityToCall()!=null)
				{
					// The launching intent is reused with all its extras and only its target class
					// changed; the result arrives in onActivityResult.
					intent.setClassName(ActivityAd.this, getActivityToCall());
					startActivityForResult(intent, REQUEST_FORWARDED);
				}
				else
				{
					finish();
				}
			}
			
		});

	}
	
	
	protected abstract void executeMainActivityFunction();
	protected abstract String getActivityToCall();
	protected abstract boolean showAds();


	public void getAdsFromWeb() {
		new Thread() {
			public void run() {
				HttpRequest request = new HttpRequest();
				try {
					HttpResult res = request
							.sendGet("https://files.example/ads/autoremote.json");
					String resString = res.getResult();
					Ads ads = Ads.fromJson(resString);
					// An empty list, a ParseException or an IOException leaves the stored JSON and
					// the shown list as they are.
					if (ads.size() > 0) {
						Preferences.setScreenPreference(
								ActivityAd.this, ADS_JSON, resString);
						// This is called from the worker thread; setAdsFromPreferences moves its
						// work onto the UI thread itself.
						setAdsFromPreferences();
					}
				} catch (ParseException e) {
				} catch (IOException e) {
				}
			};
		}.start();
	}

	public void setAdsFromPreferences() 
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				String jsonAds=Preferences.getScreenPreference(ActivityAd.this, ADS_JSON);
				// With nothing stored yet, the built-in list is saved and used, so later runs read
				// it from preferences until a download replaces it.
				if (jsonAds==null)
				{
					jsonAds=
					"{"+
				"\t\"header\": \"These are not generic ads. These are other Tasker plugins that I think you might find useful.\","+
			    "\t\"ads\" :["+
			    "\t\t{"+
			    "\t\t\t\"name\": \"AutoRemote\","+
			    "\t\t\t\"desc\": \"Remotely control Tasker from any webrowser: from your PC or another device!\","+
			    "\t\t\t\"package\": \"com.fenvolia.autoremote\","+
			    "\t\t\t\"icon\": \"https://files.example/ads/autoremote.png\"" +
			    "\t\t},{"+
			    "\t\t\t\"name\": \"AutoBarcode\","+
			    "\t\t\t\"desc\": \"Control Tasker with QR-Codes\","+
			    "\t\t\t\"package\": \"com.fenvolia.autobarcode\","+
			    "\t\t\t\"icon\": \"https://files.example/ads/autobarcode.png\"" +
			    "\t\t}"+
			    "\t]"+
			    "}";
					Preferences.setScreenPreference(ActivityAd.this, ADS_JSON, jsonAds);
				}
				Ads ads = Ads.fromJson(jsonAds);
				TextView textHeader=(TextView) findViewById(R.id.textViewHeader);
				textHeader.setText(ads.getHeader());
				// A new adapter is set on each call, so a later refresh replaces the whole list.
				listView.setAdapter(new AdAdapter(ActivityAd.this,ads,new AdControlFactory(),listView));
			}
		});
	}

}
