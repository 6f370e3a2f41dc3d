/*
 * Holds the settings for starting or stopping a long-running background service from a Tasker
 * action: start/stop state, persistent notification, notification title, text and icon, and LED
 * color and timing, all kept as Tasker values on this intent. startService and stopService point
 * the intent at getLongRunningServiceClass, set the values the service reads, and send the intent
 * itself through context.startService. Once the running service is attached with
 * setBackgroundServiceBase, updateForegroundNotification and requestStop act on it. Subclasses
 * supply the service name, the default notification values, the notifier action and what to do
 * when the service is already running.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;

public abstract class IntentBackgroundServiceBase extends IntentTaskerActionPlugin{

	public IntentBackgroundServiceBase(Context context, Intent intent) {
		super(context, intent);
	}

	public IntentBackgroundServiceBase(Context context) {
		super(context);
	}

	@Override
	protected void appendToStringBlurb(StringBuilder sb) {
		sb.append("\n");
		if (isStarting())
			sb.append("Starting");
		else
			sb.append("Stopping");
		sb.append(" ");
        sb.append(getServiceName());
		appendIfNotNull(sb, "Persistent Notification", getPersistentNotification().booleanValue());
		appendIfNotNull(sb, "Notification Title", getNotificationTitle());
		appendIfNotNull(sb, "Notification Text", getNotificationText());
		appendIfNotNull(sb, "LED Color ", getLedColor());
		appendIfNotNull(sb, "Led On", getLedOn());
		appendIfNotNull(sb, "Led Off", getLedOff());
		super.appendToStringBlurb(sb);
	}

	@Override
	protected void addKeysToList() {
		// The parent's keys are registered first. Start/stop and persistent notification are
		// stored as booleans; every other setting, including LED times and color, is stored as a
		// string.
		super.addKeysToList();
		addBooleanKey(R.string.config_continuous);
		addBooleanKey(R.string.config_PersistentNotification);
		addStringKey(R.string.config_NotificationTitle);
		addStringKey(R.string.config_NotificationText);
		addStringKey(R.string.config_NotificationIcon);
		addStringKey(R.string.config_LedColor);
		addStringKey(R.string.config_LedOn);
		addStringKey(R.string.config_LedOff);
	}

	public String getLedColor() {
		return getTaskerValue(R.string.config_LedColor);
	}	
	public void setLedColor(String value) {
		setTaskerValue(R.string.config_LedColor, value);
	}
	public String getLedOn() {
		return getTaskerValue(R.string.config_LedOn);
	}
	public int getLedColorInt(){
		// The stored text is turned into a color by the shared utility, with Color.WHITE passed as
		// the fallback.
		return com.fenvolia.common.Util.getLedColor(getLedColor(), Color.WHITE);
	}
	public int getLedOnInt(){
		// LED on and off times are stored as text and converted only when an int is needed.
		return com.fenvolia.common.Util.getLedTime(getLedOn());
	}
	public int getLedOffInt(){
		return com.fenvolia.common.Util.getLedTime(getLedOff());

	}
	public void setLedOn(String value) {
		setTaskerValue(R.string.config_LedOn, value);
	}
	public String getLedOff() {
		return getTaskerValue(R.string.config_LedOff);
	}
	public void setLedOff(String value) {
		setTaskerValue(R.string.config_LedOff, value);
	}
	public boolean isStarting() {
		// Start/stop is kept under the continuous key. An unset key reads as false, so an
		// unconfigured intent counts as a stop request.
		return getTaskerValue(R.string.config_continuous, false);
	}	
	public void setStarting(Boolean value) {
		// The Boolean is unboxed, so passing null throws a NullPointerException.
		setTaskerValue(R.string.config_continuous, value.booleanValue());
	}	
	public Boolean getPersistentNotification() {
		return getTaskerValue(R.string.config_PersistentNotification, false);
	}	
	public void setPersistentNotification(Boolean value) {
		setTaskerValue(R.string.config_PersistentNotification, value.booleanValue());
	}	
	public String getNotificationTitle() {
		return getTaskerValue(R.string.config_NotificationTitle);
	}	
	public void setNotificationTitle(String value) {
		setTaskerValue(R.string.config_NotificationTitle, value);
	}	
	public String getNotificationText() {
		return getTaskerValue(R.string.config_NotificationText);
	}
	public void setNotificationText(String value) {
		setTaskerValue(R.string.config_NotificationText, value);
	}
	public String getNotificationIcon() {
		return getTaskerValue(R.string.config_NotificationIcon);
	}	
	public void setNotificationIcon(String value) {
		setTaskerValue(R.string.config_NotificationIcon, value);
	}	

	public void startService() {
		// The component and values must be set before startService, because the service receives
		// this same intent. A start always turns the persistent notification on.
		this.setClass(context, getLongRunningServiceClass());
		setStarting(true);
		setPersistentNotification(true);
		context.startService(this);
	}

	public void fireWhenAlreadyRunningBase(Action<Boolean> callback){
		// Unlike fireBase, the unlicensed path returns without calling the callback.
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			return;
		}
		fireWhenAlreadyRunning(callback);
	}

	public abstract void fireWhenAlreadyRunning(Action<Boolean> callback);

	protected abstract void insertLogBackgroundService(String log);

	protected abstract String getNotifierAction();

	/**
	 * Null until setBackgroundServiceBase is called by the running service.
	 */
	private BackgroundServiceBase backgroundService;
	protected void updateForegroundNotification(String title, String text){
		backgroundService.updateForegroundNotification(title, text);
	}
    public void setBackgroundServiceBase(BackgroundServiceBase backgroundService) {
        this.backgroundService = backgroundService;
    }

    protected abstract int getDefaultNotificationIcon();

	protected abstract String getDefaultNotificationTitle();

	protected abstract String getDefaultNotificationText();

	public abstract String getServiceName();

	public void stopService() {
		// Sends the intent to the same service class with the STOP action and the starting flag
		// cleared.
		this.setClass(context, getLongRunningServiceClass());
		setStarting(false);
		setAction(BackgroundServiceBase.STOP);
		context.startService(this);
	}

	protected void requestStop(){
		// Does nothing when no service has been attached.
		if (backgroundService != null) {
			backgroundService.stopSelf();
		}
	}
	
	public abstract Action<Action<Boolean>> getDestroyAction();
}
