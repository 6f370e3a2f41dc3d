/*
 * Describes one app by package name, optionally paired with a lite package, and answers questions
 * about it through the PackageManager: which package stands for it, whether it is installed, and
 * its name, launch activity, icon, version and launch intent. Values read from the target's
 * resources or the package manager are cached in transient fields on first use and never cleared,
 * so a context must be set first and later install changes are not seen. getPackage picks which of
 * the two packages most lookups use.
 */
package com.fenvolia.autoapps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Advertisement;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.web.ImageManager;

public class AutoApp {
	public static final String STARTING_APP_ANALYTICS = "StartingApp";

	private transient Drawable iconDrawable = null;
	/**
	 * Null until isInstalledFull first probes packageName; after that it stays fixed for the
	 * object's lifetime.
	 */
	private transient Boolean isAppInstalled = null;
	private transient Context context;
	private transient Resources resources = null;
	private transient String packageUnderscores;
	private transient PackageInfo packageInfo = null;
	/**
	 * Same caching scheme as isAppInstalled, but for litePackage; cached as false when there is no
	 * lite package.
	 */
	private transient Boolean isAppInstalledLite = null;
	private transient boolean isAutoAppsCompatible;
	private transient boolean isUnlockedByItself;
	private transient String activity;
	
	private String packageName;
	private String name;
	private String description;
	/**
	 * When non-null, getPackage returns this instead of packageName unless the full package is
	 * installed.
	 */
	private String litePackage;
	private boolean alphaFromResource;
	

	/**
	 * Every lazy lookup goes through this context, so instances built with the no-argument
	 * constructor need this call before use.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	public AutoApp(){
		
	}
	
	/**
	 * Describes the running app itself: the package comes from the context, and the name and
	 * launch activity come from its own string resources.
	 */
	public AutoApp(Context context){
		setContext(context);
		String name = getContext().getString(R.string.app_name);
		String packageName = getContext().getPackageName();
    	String activity = getContext().getString(R.string.launch_activity_class);
    	setPackage(packageName).setName(name).setActivity(activity);		
	}
	
	public AutoApp(Context context, String packageName){
		setContext(context);
		setPackage(packageName);
	}
	
	public AutoApp(Context context, String packageName, String activity, String name){
		this(context, packageName);
		setActivity(activity).setName(name);
	}
	
	/**
	 * Zero saturation turns every color gray; the filter is set on the passed drawable itself,
	 * which is returned rather than a copy.
	 */
	protected Drawable convertToGrayscale(Drawable drawable) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);

		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		drawable.setColorFilter(cf);
		return drawable;
	}
	
	/**
	 * Does nothing unless the app is installed; otherwise it broadcasts to that app's receiver,
	 * whose matching action switches its ActivityLaunchApp component on or off.
	 */
	public void enableDisableApp(Activity activity, boolean enable){
		if(isInstalled()){
			BroadcastReceiverAutoAppsActionEnableDisableApp enableDisable = new BroadcastReceiverAutoAppsActionEnableDisableApp(activity);
			enableDisable.request(new BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp(this, enable));
		}
	}
	 
	/**
	 * Equality and hashCode are both keyed on getPackage, not packageName, so an entry stands for
	 * whichever package is currently chosen.
	 */
	@Override
	public boolean equals(Object o) {
	  return ((AutoApp)o).getPackage().equals(getPackage());
	}

	/**
	 * When nothing is set, falls back to the target package's launch_activity_class string. Any
	 * failure, such as a missing package or resource, is printed and the old value (possibly null
	 * or empty) is returned, and the lookup is retried on the next call.
	 */
	public String getActivity() {
		if("".equals(activity) || activity == null)
    		try{
    			Resources resources1 = getResourcesForPackage();
		    	int resId = getResId("launch_activity_class", "string");
		    	activity = resources1.getString(resId);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	return activity;
	}

	/**
	 * Null makes getLaunchIntent use the package manager's launch intent instead of an explicit
	 * component.
	 */
	public ComponentName getComponent() {
		String activity = getActivity();
		if(activity == null || "".equals(activity)) return null;
		return new ComponentName(getPackage(), activity);
	}

	public Context getContext() {
		return context;
	}
	/**
	 * Prefers an icon bundled in this app, named after the package with dots as underscores
	 * (com.x.y becomes com_x_y), else the target's ic_launcher; icons for uninstalled apps are
	 * grayed. Only NameNotFoundException is caught; it leaves the cache null, so the next call
	 * retries.
	 */
	public Drawable getDrawable(){
		if(iconDrawable == null)
        	try {
        		Drawable drawable;
        		int id = 0;
        		getPackage();
        		id = getContext().getResources().getIdentifier(getPackage().replace(".", "_"), "drawable", getContext().getPackageName());
            	if(id == 0){
            		id = getResId("ic_launcher", "drawable");
            		drawable = getResourcesForPackage().getDrawable(id);
            	}else{
            		drawable = getContext().getResources().getDrawable(id);
            	}
				if(!isInstalled())drawable = convertToGrayscale(drawable);
				iconDrawable = drawable;
			}  catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
    	return iconDrawable;
	}
	
	/**
	 * Without a local icon, asks ImageManager for a remote PNG named after getPackage, passing a
	 * callback that grays the image it receives.
	 */
	public void setDrawableOnImageView(ImageView imageView){
		Drawable drawable = getDrawable();
		if(drawable == null){
			String url = "http://icons.example/AutoApps/" + getPackage() + ".png";
			ImageManager.getCacheImage(context, url, getPackage(), imageView, new Func2<Drawable,Drawable>(){

				@Override
				public Drawable call(Drawable d) throws Exception {
					return convertToGrayscale(d);
				}
				
			});	
		}
		else
			imageView.setImageDrawable(drawable);
	}

	/**
	 * If neither package is installed, opens the market page for getPackage; with packageName
	 * x.pro and litePackage x.free both absent, that is x.free. Installed apps get an explicit
	 * component when an activity is known, else the package manager's launch intent, which can be
	 * null.
	 */
	public Intent getLaunchIntent() {
		String packageName = getPackage();

    	Intent launchAppIntent = null;
    	if(!isInstalled()){
    		launchAppIntent = Advertisement.getFullVersionFromMarketIntent(packageName);
    	}else{
    		ComponentName component = getComponent();
			if(component != null){
            	launchAppIntent = new Intent();
            	launchAppIntent.setComponent(getComponent());
			}else{
				launchAppIntent = getPackageManagerLaunchIntent();
			}
    	}
		return launchAppIntent;
	}
	
	/**
	 * The analytics event is logged before starting; any exception from starting is then shown as
	 * an error dialog rather than thrown.
	 */
	public void launch(){
		Intent launchAppIntent = getLaunchIntent();
    	try{
    		Analytics.trackEvent(getContext(), STARTING_APP_ANALYTICS, getPackage());
    		getContext().startActivity(launchAppIntent);
    	}catch(Exception e){
    		DialogOk.show(getContext(), "Error", "Couldn't launch " + getName() + ". Make sure you have the latest version installed");
    	}
	}

	public String getName() {
		if("".equals(name) || name == null)
    		try{
    			Resources resources1 = getResourcesForPackage();
		    	int resId = getResId("app_name", "string");
		    	name = resources1.getString(resId);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	return name;
	}
	

	/**
	 * Returns the full package when there is no lite package or the full one is installed;
	 * otherwise returns the lite package, installed or not.
	 */
	public String getPackage() {
		if(getLitePackage() ==  null)
			return packageName;
		else if(isInstalledFull())
			return packageName;
		else if (isInstalledLite())
			return litePackage;
		else
			return litePackage;
	}
	
	private String getLitePackage(){
		return litePackage;
	}

	private Intent getPackageManagerLaunchIntent(){
    	PackageManager manager = context.getPackageManager();
    	Intent launchAppIntent = manager.getLaunchIntentForPackage(getPackage());
    	
    	return launchAppIntent;
	}
	
	/**
	 * Built from packageName, not getPackage, and cached on the first call.
	 */
	public String getPackageUnderscores() {
		if(packageUnderscores == null) packageUnderscores = packageName.replace(".", "_");
		return packageUnderscores;
	}
	
	/**
	 * Resolves a resource name in the target package; 0 means the name does not exist there.
	 */
	private int getResId(String string, String type) throws PackageManager.NameNotFoundException {
		int resId = getResourcesForPackage().getIdentifier(string, type, getPackage());
		return resId;
	}

    /**
     * Throws NameNotFoundException when getPackage is not installed; only a successful load is
     * cached.
     */
    public Resources getResourcesForPackage() throws PackageManager.NameNotFoundException{
    	if(resources == null){
    		String pkg = getPackage();
        	PackageManager manager = getContext().getPackageManager();
        	resources = manager.getResourcesForApplication(pkg);
    	}
		return resources;
	}

    /**
     * Returns null without asking the package manager when neither package is installed.
     */
    public PackageInfo getInfoForPackage() throws PackageManager.NameNotFoundException{
    	if(isInstalled() && packageInfo == null){
    		String pkg = getPackage();
    		PackageManager manager = getContext().getPackageManager();
        	packageInfo = manager.getPackageInfo(pkg, 0);
        	
    	}
		return packageInfo;
	}

	/**
	 * Only null counts as missing, so an empty activity still yields true while getComponent
	 * returns null.
	 */
	public boolean hasActivity(){
		return getActivity() != null;
	}

	/**
	 * alphaFromResource forces true; otherwise the version suffix decides, e.g. "1.4a" is alpha
	 * while "1.4" or a null version is not.
	 */
	public boolean isAlpha() {
		boolean isAlpha;
		if(!isAlphaFromResource()){
			String versionName = getVersion();
			isAlpha = AutoApps.isAlpha(versionName);
		}else{
			isAlpha = true;
		}
		return isAlpha;
	}
	
	public boolean isBeta() {
		String versionName = getVersion();
		return AutoApps.isBeta(versionName);
	}

	/**
	 * Null when the app is not installed, or after a failed lookup has been reported through
	 * Util.notifyException.
	 */
	public String getVersion() {
		try {
			PackageInfo packageInfo = getInfoForPackage();
			if(packageInfo != null){
				String versionName = packageInfo.versionName;
				return versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Util.notifyException(getContext(), e);
		}
		return null;
	}
	
	@Override
	public int hashCode() {
		return getPackage().hashCode();
	}
	
	/**
	 * Uninstalled apps count as enabled; installed ones only while the package manager returns a
	 * launch intent for getPackage.
	 */
	public boolean isEnabled(){
		return !isInstalled() || getPackageManagerLaunchIntent() != null;
	}
	
	public boolean isInstalled() {
		return isInstalledFull() || isInstalledLite();
	}
	
	/**
	 * Checks packageName only, never the lite package, and asks the package manager just once.
	 */
	public boolean isInstalledFull() {
		boolean app_installed = false;
		if(isAppInstalled == null){
			PackageManager pm = getContext().getPackageManager();
			try
			{
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				app_installed = true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				app_installed = false;
			}
			isAppInstalled = app_installed;
		}
		return isAppInstalled;
	}
	
	public boolean isInstalledLite() {
		boolean isAppInstalledLite = false;
		if(this.isAppInstalledLite == null){
			String packageName = litePackage;
			if(packageName != null){
				PackageManager pm = getContext().getPackageManager();
				try
				{
					pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
					isAppInstalledLite = true;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					isAppInstalledLite = false;
				}
			}
			this.isAppInstalledLite = isAppInstalledLite;
		}
		return this.isAppInstalledLite;
	}

	public AutoApp setActivity(String activity) {
		this.activity = activity;
		return this;
	}


	public AutoApp setName(String name) {
		this.name = name;
		return this;
	}


	/**
	 * Leaves cached install state, resources, name, activity and icon untouched, so call it before
	 * any lookup.
	 */
	public AutoApp setPackage(String packageName) {
		this.packageName = packageName;
		return this;
	}
	
	@Override
	public String toString() {
		return getName();
	}

	public boolean isAutoAppsCompatible() {
		return isAutoAppsCompatible;
	}

	public void setAutoAppsCompatible(boolean isAutoAppsCompatible) {
		this.isAutoAppsCompatible = isAutoAppsCompatible;
	}

	public boolean isUnlockedByItself() {
		return isUnlockedByItself;
	}

	public void setUnlockedByItself(boolean isUnlockedByItself) {
		this.isUnlockedByItself = isUnlockedByItself;
	}

	public boolean isAlphaFromResource() {
		return alphaFromResource;
	}

	public String getDescription() {
		return description;
	}


	
}
