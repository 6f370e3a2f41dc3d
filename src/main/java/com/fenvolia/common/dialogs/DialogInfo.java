/*
 * Help dialog that shows an HTML page for the current activity. The page name defaults to the
 * activity's fully qualified class name, which is also the preference key for the last fetched
 * HTML. show() loads the cached HTML at once and, when online, downloads the page on a background
 * thread. It then replaces the %EXTRA_TEXT% placeholder, displays the page and caches it.
 * Subclasses can override the three protected getters to change the URL, page name or cache key.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.web.HttpRequest;

public class DialogInfo extends Dialog {
	protected String activityName;
	protected String extraText;
	protected Activity activity;
	
	protected String getHelpUrl(Activity activity){
		String url = "https://files.exampledev.example/Help/"+getHelpFileName(activity)+".html";
		return url;
	}
	
	protected String getHelpFileName(Activity activity){
		return activity.getClass().getName();
	}
	
	/**
	 * The cache key defaults to the page name, so activities of the same class share one cached
	 * page.
	 */
	protected String getHelpPreference(Activity activity){
		return getHelpFileName(activity);
	}
	public DialogInfo(Activity activity) {
		this(activity, "About this Screen");
	}
	
	public DialogInfo(Activity activity, String title) {
		this(activity, title, null);
	}
	public DialogInfo(Activity activity, String title, String extraText) {
		super(activity);
		this.activity = activity;
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_info);
        setTitle(title);
        
        
        WebView view = (WebView) findViewById(R.id.webViewInfo);
        activityName = activity.getClass().getName();
        // Null extra text becomes an empty string, because String.replace throws on a null
        // replacement.
        this.extraText = extraText==null?"":extraText;
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Util.dismissDialog(DialogInfo.this);
            }
        });
        
        activity.getClass().getSimpleName();
        activity.getClass().getName();
        
        
        Analytics.trackActivity(activity, "DialogInfo");
	}
	
	@Override
	public void show() {
		super.show();
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.action_about);
		final WebView webView = (WebView) findViewById(R.id.webViewInfo);
		// With nothing cached, the WebView stays blank until the download finishes.
		final String html = Preferences.getScreenPreference(activity, getHelpPreference(activity));
		if (html!=null)
			webView.loadData(html, "text/html; charset=UTF-8", null);
		final String url = getHelpUrl(activity);
		if (Util.isThereInternetConnection(activity))
			new Thread(){
				public void run() {
							
					HttpRequest req = new HttpRequest();
					
					try {
						// The retry callback is empty, so retries happen without any visible
						// feedback.
						String html = req.sendGet(url,5,3,new HttpRequest.HttpRequestRetryAction(){
							
							public void doAction(int nrRetries) {
								
							}}).getResult().replace("%EXTRA_TEXT%", extraText);
						// loadData is posted to the UI thread; the cache write below runs on the
						// download thread right after posting.
						new UIHandler().post(new Runnable(){
							public void run()
							{
								webView.loadData(html, "text/html; charset=UTF-8", null);
						}});
				
						Preferences.setScreenPreference(activity, getHelpPreference(activity), html);
							
					} catch (Exception e) {
						// Any failure is only logged, and the cached page, if any, stays shown.
						Log.i("INFO", "Error retrieving info"+e.toString(),e);
					}   
				}
			}.start();
	}
}
