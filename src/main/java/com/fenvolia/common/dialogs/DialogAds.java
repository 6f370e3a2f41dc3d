/*
 * Dialog that lists promoted apps from a JSON ad list. It first shows the list cached in
 * preferences, or a built-in default that it then stores. It then fetches a fresh list on a
 * background thread; a non-empty download replaces the cache and redraws the list. Tapping a row
 * opens that package's store page and records an analytics event, and dismissing the dialog runs
 * the caller's callback.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.analytics.Analytics;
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

public class DialogAds extends Dialog {
	public static final int REQUEST_FORWARDED = 312;
	private Activity activity;
	private ListView listView;
	private static final String ADS_JSON = "adsjsonpref";

	/**
	 * Returns null without showing anything when showAd is false.
	 */
	public static DialogAds show(Activity context, boolean showAd,
			final Runnable callback) {
		DialogAds ads = null;
		if (showAd) {
			ads = new DialogAds(context, showAd, callback);
			ads.show();
		}
		return ads;

	}

	/**
	 * When showAd is false, no content, listeners or dismiss callback are set. When it is true,
	 * callback must be non-null because the dismiss listener calls it without checking.
	 */
	public DialogAds(final Activity context, boolean showAd,
			final Runnable callback) {
		super(context);
		activity = context;
		if (showAd) {
			setContentView(R.layout.activity_ad);
			setTitle("exampledev Apps");

			listView = (ListView) findViewById(R.id.listViewAds);

			// The cached list is drawn first so the dialog has content while the download runs.
			setAdsFromPreferences();
			getAdsFromWeb();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The tapped row view is expected to be an AdControl built by
					// AdControlFactory.
					AdControl control = (AdControl) arg1;
					String packageName = control.getItem().getPackageName();
					activity.startActivity(Advertisement
							.getFullVersionFromMarketIntent(packageName));
					Analytics.trackEventGlobal(context, "ExampledevAds",
							"Clicked", packageName);
				}
			});
			findViewById(R.id.buttonOk).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dismiss();
						}
					});
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					callback.run();
				}
			});
		}
	}

	public void getAdsFromWeb() {
		// The request runs on its own thread because Android does not allow network access on the
		// main thread.
		new Thread() {

			@Override
			public void run() {
				HttpRequest request = new HttpRequest();
				try {
					HttpResult res = request
							.sendGet("https://files.exampledev.example/ads/autoremote.json");
					String resString = res.getResult();
					Ads ads = Ads.fromJson(resString);
					// A download that parses to an empty list leaves the cached list in place.
					if (ads.size() > 0) {
						Preferences.setScreenPreference(activity, ADS_JSON,
								resString);
						setAdsFromPreferences();
					}
				} catch (ParseException e) {
					// Parse and I/O errors end the thread quietly, so the cached list stays on
					// screen.
					return;
				} catch (IOException e) {
					return;
				}

			}

		}.start();

	}

	public void setAdsFromPreferences() {
		// The body runs on the UI thread because it touches views and is also called from the
		// download thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String jsonAds = Preferences.getScreenPreference(activity,
						ADS_JSON);
				// On first use nothing is cached, so the built-in default list is used and saved
				// under the same key.
				if (jsonAds == null) {
					jsonAds = "{"
							+ "\t\"header\": \"These are not generic ads. These are other Tasker plugins that I think you might find useful.\","
							+ "\t\"ads\" :["
							+ "\t\t{"
							+ "\t\t\t\"name\": \"AutoRemote\","
							+ "\t\t\t\"desc\": \"Remotely control Tasker from any webrowser: from your PC or another device!\","
							+ "\t\t\t\"package\": \"com.fenvolia.autoremote\","
							+ "\t\t\t\"icon\": \"https://files.exampledev.example/ads/autoremote.png\""
							+ "\t\t},"
							+ "{"
							+ "\t\t\t\"name\": \"AutoBarcode\","
							+ "\t\t\t\"desc\": \"Control Tasker with QR-Codes\","
							+ "\t\t\t\"package\": \"com.fenvolia.autobarcode\","
							+ "\t\t\t\"icon\": \"https://files.exampledev.example/ads/autobarcode.png\""
							+ "\t\t}" + "\t]}";
					Preferences.setScreenPreference(activity, ADS_JSON, jsonAds);
				}
				Ads ads = Ads.fromJson(jsonAds);
				TextView textHeader = (TextView) findViewById(R.id.textViewHeader);
				textHeader.setText(ads.getHeader());
				// A new adapter is set each time, replacing the whole list.
				listView.setAdapter(new AdAdapter(activity, ads,
						new AdControlFactory(), listView));
			}
		});
	}
}
