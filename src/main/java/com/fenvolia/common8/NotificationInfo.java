/*
 * Holds the settings for one Android notification and posts it in a basic, big-text, inbox-list or
 * big-picture layout. Settings come from the long constructor or from chained setters that each
 * return the same instance, and notifyAutomaticType is the entry point that picks the layout. On
 * Jelly Bean and later, each layout first gets a large icon through ImageManager, then
 * getNotificationBuilderAction fills a Notification.Builder and hands it to a layout-specific
 * callback, so posting happens inside nested Action callbacks. Older platforms fall back to a
 * NotificationCompat builder in notifyBasic. PendingIntent request codes come from a counter saved
 * in preferences, while notification ids come from the string id's hash or a static counter.
 */
package com.fenvolia.common8;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.widget.Toast;

import com.fenvolia.common.Advertisement;
import com.fenvolia.common.FileImage;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.services.ServiceDeletePicture;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.systemicons.SystemIcon;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class NotificationInfo {

	/**
	 * Counter for notification ids when no string id is set. It is pre-incremented, so the first
	 * such notification gets 2. It is not persisted, so it starts again at 1 in a new process.
	 */
	private static int VARIABLE_AUTO_ID = 1;
	/**
	 * Extra keys read from the action1 to action3 intents when picking button labels. A non-empty
	 * ACTIONNAME is preferred over ACTIONTITLE.
	 */
	public static final String ACTIONNAME = "actionname";
	public static final String ACTIONTITLE = "actiontitle";

	/**
	 * Selects which PendingIntent factory getActionPendingIntent uses to wrap an intent.
	 */
	public static enum NotificationInfoActionType {
		Activity, Service, BroadcastReceiver
	}

	private String textExpanded;
	private String titleExpanded;
	private String iconUrlExpanded;
	
	private String iconUrl;
	private Drawable iconDrawable;
	private String pictureUrl;
	private String title;
	private Intent action;
	private String touchUrl;
	private boolean hasShare;
	/**
	 * Blink durations for the LED. -1 means unset, and both become 500 once a ledColor is applied.
	 */
	private int ledOn = -1;
	private int ledOff = -1;
	private String ledColor;
	private Intent action1;
	private Intent action2;
	private Intent action3;
	private Intent actionDelete;
	/**
	 * Every intent type defaults to Service, so an intent meant for an activity or receiver needs
	 * its type set explicitly.
	 */
	private NotificationInfoActionType actionIntentType = NotificationInfoActionType.Service;
	private NotificationInfoActionType deleteIntentType = NotificationInfoActionType.Service;
	private NotificationInfoActionType action1IntentType = NotificationInfoActionType.Service;
	private NotificationInfoActionType action2IntentType = NotificationInfoActionType.Service;
	private NotificationInfoActionType action3IntentType = NotificationInfoActionType.Service;
	private String action1Label;
	private String action2Label;
	private String action3Label;
	private String[] texts;
	private int iconResource;
	private String id;
	private String pictureFileName;
	private String contentInfo;
	private String number;
	private String ticker;
	private String maxProgress;
	private String progress;
	private String subText;
	/**
	 * Filled only by parsing the constructor's pattern string or by setVibrationPattern. It stays
	 * null when parsing fails.
	 */
	private Long[] vibrationPattern;
	/**
	 * Alias of this, set in the first constructor and read by the anonymous Action callbacks.
	 */
	private NotificationInfo me;
	private Context context;
	/**
	 * Number of buttons already added to a builder. addAction stops adding once it reaches 3, and
	 * nothing resets it between posts.
	 */
	private int countActions;
	private int priority;
	private boolean persistent;
	private boolean dismissOnTouch;
	private boolean indeterminateProgress;
	private Uri sound;
	/**
	 * Cached pixel size of a 64dp icon. It is null until getNotificationIconSize first computes
	 * it.
	 */
	private Integer notificationIconSize = null;
	private SystemIcon statusBarIcon;
	private SystemIcon action1Icon;
	private SystemIcon action2Icon;
	private SystemIcon action3Icon;
	
	public NotificationInfoActionType getAction1IntentType() {
		return action1IntentType;
	}
	public NotificationInfo setAction1IntentType(NotificationInfoActionType action1IntentType) {
		this.action1IntentType = action1IntentType;
		return this;
	}
	public NotificationInfoActionType getAction2IntentType() {
		return action2IntentType;
	}
	public NotificationInfo setAction2IntentType(NotificationInfoActionType action2IntentType) {
		this.action2IntentType = action2IntentType;
		return this;
	}
	public NotificationInfoActionType getAction3IntentType() {
		return action3IntentType;
	}
	public NotificationInfo setAction3IntentType(NotificationInfoActionType action3IntentType) {
		this.action3IntentType = action3IntentType;
		return this;
	}
	public String getAction1Label() {
		return action1Label;
	}
	public NotificationInfo setAction1Label(String action1Label) {
		this.action1Label = action1Label;
		return this;
	}
	public String getAction2Label() {
		return action2Label;
	}
	public NotificationInfo setAction2Label(String action2Label) {
		this.action2Label = action2Label;
		return this;
	}
	public String getAction3Label() {
		return action3Label;
	}
	public NotificationInfo setAction3Label(String action3Label) {
		this.action3Label = action3Label;
		return this;
	}
	/**
	 * Leaves every other field at its default, including texts, so setText or setTexts must be
	 * called before notifyAutomaticType reads the texts.
	 */
	public NotificationInfo(Context context) {
		this.context = context;
		me = this;
	}

	public NotificationInfoActionType getActionIntentType() {
		return actionIntentType;
	}

	public NotificationInfo setActionIntentType(NotificationInfoActionType actionIntentType) {
		this.actionIntentType = actionIntentType;
		return this;
	}

	public NotificationInfoActionType getDeleteIntentType() {
		return deleteIntentType;
	}

	public NotificationInfo setDeleteIntentType(NotificationInfoActionType deleteIntentType) {
		this.deleteIntentType = deleteIntentType;
		return this;
	}

	public String getTextExpanded() {
		return textExpanded;
	}

	public NotificationInfo setTextExpanded(String textExpanded) {
		this.textExpanded = textExpanded;
		return this;
	}

	public String getIconUrlExpanded() {
		return iconUrlExpanded;
	}

	public NotificationInfo setIconUrlExpanded(String iconUrlExpanded) {
		this.iconUrlExpanded = iconUrlExpanded;
		return this;
	}

	public String getTitleExpanded() {
		return titleExpanded;
	}

	public NotificationInfo setTitleExpanded(String titleExpanded) {
		this.titleExpanded = titleExpanded;
		return this;
	}

	/**
	 * Maps "" to null and returns any other value unchanged.
	 */
	private String getNullIfEmpty(String original){
		return original == null || original.equals("") ? null : original;
	}

	/**
	 * Empty id, iconUrl and pictureUrl are stored as null, while title, touchUrl and the other
	 * strings are kept as given.
	 */
	public NotificationInfo(Context context, String id, String sound, String notificationTitle, String iconUrl, String pictureUrl,
			String touchUrl, boolean hasShare, int iconResource, String vibratePattern, boolean persistent, SystemIcon statusIcon, 
			SystemIcon action1Icon, SystemIcon action2Icon, SystemIcon action3Icon, String ticker, boolean dismissOnTouch, int priority, String number, 
			String contentInfo, String subText, String maxProgress, String progress, boolean indeterminate, String... texts) {
		this(context);
		this.id = getNullIfEmpty(id);
		this.title = notificationTitle;
		this.ticker = ticker;
		this.subText = subText;
		this.priority = priority;
		this.maxProgress = maxProgress;
		this.progress = progress;
		this.indeterminateProgress = indeterminate;
		this.contentInfo = contentInfo;
		this.number = number;
		this.iconUrl = getNullIfEmpty(iconUrl);
		this.pictureUrl = getNullIfEmpty(pictureUrl);
		// Must follow the pictureUrl assignment because getUrlFileName reads that field. A later
		// setPictureUrl does not refresh pictureFileName.
		pictureFileName = getUrlFileName();
		this.touchUrl = touchUrl;
		this.hasShare = hasShare;
		this.persistent = persistent;
		this.dismissOnTouch = dismissOnTouch;
		this.texts = texts;
		if (sound!=null)
			this.sound = Uri.parse(sound);

		// A missing or empty text list becomes a single empty string, so getText can index element
		// 0.
		if (this.texts == null || this.texts.length == 0) {
			this.texts = new String[] { "" };
		}
		// Rewrites the caller's array in place. Null entries become "", and each two-character
		// sequence of a backslash followed by n becomes a real line break.
		for (int i = 0; i < texts.length; i++) {
			if (texts[i]==null){
				texts[i] = "";
			} else {
				texts[i] = texts[i].replace("\\n", "\n");
			}
		}

		// Splits on commas and parses each token as a long, e.g. "0,300,200,300" gives {0, 300,
		// 200, 300}. The field is assigned only after every token has parsed.
		try {
			if (vibratePattern != null && !vibratePattern.equals("")) {
				StringTokenizer st = new StringTokenizer(vibratePattern, ",");
				ArrayList<Long> patternList = new ArrayList<Long>();
				while (st.hasMoreElements()) {
					patternList.add(Long.parseLong(st.nextToken()));
				}
				vibrationPattern = new Long[patternList.size()];
				vibrationPattern = patternList.toArray(vibrationPattern);
			}
		} catch (Exception e) {
			// Any parse error, such as a token "abc", shows a toast and leaves vibrationPattern
			// unchanged, which is null for a new instance.
			Toast.makeText(context, "Can't parse vibration pattern",
					Toast.LENGTH_SHORT).show();
		}

		this.context = context;
		this.statusBarIcon = statusIcon;
		this.action1Icon = action1Icon;
		this.action2Icon = action2Icon;
		this.action3Icon = action3Icon;
		this.iconResource = iconResource;
	}

	
	
	public String getIconUrl() {
		return iconUrl;
	}
	public NotificationInfo setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		return this;
	}
	public Drawable getIconDrawable() {
		return iconDrawable;
	}
	public NotificationInfo setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
		return this;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}

	public NotificationInfo setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
		return this;
	}

	/**
	 * Only the first entry serves as the content text. The remaining entries appear only in the
	 * inbox layout.
	 */
	public String getText() {
		return texts[0];
	}

	public String[] getTexts() {
		return texts;
	}
	public NotificationInfo setTexts(String[] texts) {
		this.texts = texts;
		return this;
	}

	/**
	 * Replaces all texts with a one-element array, so notifyAutomaticType will not pick the list
	 * layout afterwards.
	 */
	public NotificationInfo setText(String text) {
		return setTexts(new String[]{text});
	}

	/**
	 * A zero resource id falls back to the launcher icon.
	 */
	public int getIconResource() {
		return iconResource == 0 ? R.drawable.ic_launcher : iconResource;
	}


	public NotificationInfo setIconResource(int iconResource) {
		this.iconResource = iconResource;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public NotificationInfo setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * The first matching rule wins. A picture URL gives big picture. More than one text gives the
	 * inbox list. A first text over 30 characters, containing a line break, or any expanded title
	 * or text gives big text. Otherwise the layout is basic. Example: texts {"Hi"} with no picture
	 * and no expanded fields posts basic, while a 31-character text posts big text. Returns this
	 * right after starting the chosen path.
	 */
	public NotificationInfo notifyAutomaticType(){
		if (getPictureUrl()!=null)
			notifyBigPicture();
		else if (getTexts().length>1)
			notifyList();
		else if (getText().length()>30||getText().contains("\n")||getTextExpanded()!=null||getTitleExpanded()!=null)
			notifyBigText();
		else
			notifyBasic();
		
		return this;
	}

	/**
	 * Posts under the id from getNewOrGivenId, then plays vibrationPattern through Util.vibrate.
	 */
	private void notify(Notification notification){
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(getNewOrGivenId(), notification);
		Util.vibrate(context, vibrationPattern);
	}
	
	/**
	 * Builds the Action that receives the loaded large icon, which may be null. It applies every
	 * setting the layouts share and passes the builder to callback, leaving style and posting to
	 * the caller.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Action<Bitmap> getNotificationBuilderAction(final Action<Builder> callback){
		return new Action<Bitmap> (){

			@Override
			public void run(Bitmap largeIcon) {
				int iconResId = me.getStatusBarIcon().getResId();
				String ticker;
				if (me.getTicker()!=null){
					ticker = me.getTicker();
				} else {
					ticker = me.getText();
				}
				 
				Notification.Builder builder = new Notification.Builder(context);
				builder = builder 
				        .setContentTitle(me.getTitle())
				        .setTicker(ticker)
				        .setContentText(me.getText())
				        .setSmallIcon(iconResId)
				        .setAutoCancel(dismissOnTouch);
				// Priority is always applied. With the field's default of 0 this is the platform's
				// default priority.
				builder = builder.setPriority(priority);
				// Each optional field is applied only when non-empty, because isNotNull treats ""
				// as absent.
				if (isNotNull(contentInfo))
					builder = builder.setContentInfo(contentInfo);
				if (isNotNull(subText))
					builder = builder.setSubText(subText);
				if (isNotNull(number))
					builder = builder.setNumber(Util.parseInt(number, 0));
				// A progress bar is added when progress is non-empty or indeterminate is set.
				// maxProgress and progress go through Util.parseInt, with 100 and 0 passed as
				// their second arguments.
				if (isNotNull(progress)||indeterminateProgress)
					builder = builder.setProgress(Util.parseInt(maxProgress, 100), Util.parseInt(progress, 0), indeterminateProgress);
				
				if (sound!=null)
					builder = builder.setSound(sound);

				// The large icon is skipped when ImageManager delivered null.
				if (Api.isMin(Api.HONEYCOMB)&&largeIcon!=null)
					builder = builder.setLargeIcon(largeIcon);
				// Unset durations become 500 ms on and 500 ms off, and these values are written
				// back to the fields. A string Color.parseColor rejects, such as "reddish",
				// throws, and the lights are then left unset.
				if (ledColor!=null){
					if (ledOff==-1)
						ledOff = 500;
					if (ledOn==-1)
						ledOn = 500;
					
					try {
						builder = builder.setLights(Color.parseColor(ledColor), ledOn, ledOff);
					} catch (Exception e) {
					}
				}
				
				// An explicit delete intent takes the builder's single delete slot. For that
				// reason notifyBigPicture adds its picture intent only when actionDelete is null.
				if (actionDelete!=null){
					builder.setDeleteIntent(getActionPendingIntent(actionDelete, getDeleteIntentType()));
				}
				// Without an action, the tap opens touchUrl in a view activity. When touchUrl is
				// also null, the content intent is null.
				if (action!=null)
					builder = builder.setContentIntent(getActionPendingIntent(action, getActionIntentType()));
				else
					builder = builder.setContentIntent(getOpenTouchUrlPendingIntent());
				
				// Button labels come from Util.getFirstExisting, given in this order: the
				// ACTIONNAME extra (empty treated as null), the ACTIONTITLE extra, then the label
				// set by the matching setter. A missing SystemIcon gives icon id 0.
				if (action1!=null){
					String label = Util.getFirstExisting(null, new String[]{getNullIfEmpty(action1.getStringExtra(NotificationInfo.ACTIONNAME)), action1.getStringExtra(NotificationInfo.ACTIONTITLE), getAction1Label()});
					addAction(builder, me.action1Icon==null?0:me.action1Icon.getResId(),label, action1, getAction1IntentType());
				}
				if (action2!=null){
					String label = Util.getFirstExisting(null, new String[]{getNullIfEmpty(action2.getStringExtra(NotificationInfo.ACTIONNAME)), action2.getStringExtra(NotificationInfo.ACTIONTITLE), getAction2Label()});
					addAction(builder, me.action2Icon==null?0:me.action2Icon.getResId(),label, action2, getAction2IntentType());
				}
				if (action3!=null){
					String label = Util.getFirstExisting(null, new String[]{getNullIfEmpty(action3.getStringExtra(NotificationInfo.ACTIONNAME)), action3.getStringExtra(NotificationInfo.ACTIONTITLE), getAction3Label()});
					addAction(builder, me.action3Icon==null?0:me.action3Icon.getResId(), label, action3, getAction3IntentType());
				}
				// Goes through the same three-button cap, so when action1 to action3 are all set
				// the Share button is not added.
				if (hasShare){
					builder = addAction(builder, android.R.drawable.ic_menu_share, "Share", getSharePendingIntent());		
				}
				// Ongoing is applied only when a string id exists, so persistent alone has no
				// effect here.
				if (persistent && id!=null)
					builder.setOngoing(true);
				
				// The builder is handed over without a style, so each notify method applies its
				// own style before building.
				callback.run(builder);
			}
		};
	}

	/**
	 * Wraps the intent with the factory chosen by type, then delegates to the capped overload.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Notification.Builder addAction(Notification.Builder builder, int icon, String title, Intent intent, NotificationInfoActionType type){
		PendingIntent pendingIntent = getActionPendingIntent(intent, type);
		return addAction(builder, icon, title, pendingIntent);
	}

	/**
	 * Adds a button only while countActions is below 3. Any later call returns the builder
	 * unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Notification.Builder addAction(Notification.Builder builder, int icon, String title, PendingIntent pendingIntent){
		if (countActions<3)
		{
			builder = builder.addAction(icon, title, pendingIntent);
			countActions++;
		}
		
		return builder;
	}

	/**
	 * Returns null when hasShare is false. Otherwise it returns a plain-text ACTION_SEND whose
	 * text is the first text, plus a space and touchUrl when one is set, with the title as
	 * subject.
	 */
	private PendingIntent getSharePendingIntent() {
		PendingIntent sharePendingIntent = null;
		if (hasShare) {
			Intent notificationIntent = new Intent(Intent.ACTION_SEND);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String shareText = getText();
			if (touchUrl != null)
				shareText += " " + touchUrl;
			notificationIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			notificationIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			notificationIntent.setType("text/plain");
			// A fresh request code stops this PendingIntent from matching an earlier one for an
			// equal intent. With flags 0, such a match would return the older PendingIntent and
			// its old extras.
			int notId = getAutoId();
			sharePendingIntent = PendingIntent.getActivity(this.context,
					notId, notificationIntent, 0);
		}
		return sharePendingIntent;
	}

	/**
	 * Sends pictureFileName under DELETE_IMAGE to ServiceDeletePicture. notifyBigPicture uses it
	 * as the delete intent when none was set.
	 */
	private PendingIntent getDeletePicturePendingIntent(){
		final Intent intentServiceDeletePicture = new Intent(context, ServiceDeletePicture.class);
		intentServiceDeletePicture.putExtra(ServiceDeletePicture.DELETE_IMAGE, pictureFileName);
		PendingIntent pendingIntentDeletePicture = PendingIntent.getService(context, getAutoId(),	intentServiceDeletePicture, 0);
		return pendingIntentDeletePicture;
	}
	
	/**
	 * Every branch ends by calling callback. It passes a share PendingIntent when hasShare is set
	 * and ImageManager returns a content Uri for the cached picture, and null otherwise.
	 */
	private void getSharePicturePendingIntent(final Action<PendingIntent> callback) {
		if (hasShare) {
			ImageManager.getCacheImageContent(context, pictureUrl, pictureFileName, new Action<Uri>() {

				@Override
				public void run(Uri fileName) {
					if (fileName!=null){
						Intent intentShare = new Intent(Intent.ACTION_SEND);
						intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentShare.setType("image/*");
						intentShare.putExtra(Intent.EXTRA_STREAM, fileName);
						intentShare.putExtra(Intent.EXTRA_TITLE, NotificationInfo.this.getTitle());
						intentShare.putExtra(Intent.EXTRA_SUBJECT, NotificationInfo.this.getTitle());
						intentShare.putExtra(Intent.EXTRA_TEXT, NotificationInfo.this.getTitle() + ": " + getText());
						PendingIntent pendingShare = PendingIntent.getActivity(context, getAutoId(), intentShare, 0);
						callback.run(pendingShare);
					} else callback.run(null);
				}
			});
		} else callback.run(null);
	}

	/**
	 * Returns null when touchUrl is null. Otherwise it returns a view activity for the URL under a
	 * new request code.
	 */
	private PendingIntent getOpenTouchUrlPendingIntent(){
		PendingIntent touchUrlPendingIntent = null;
		if (touchUrl != null) {
			int notId = getAutoId();
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setData(Uri.parse(touchUrl));
			touchUrlPendingIntent = PendingIntent.getActivity(this.context,	notId, notificationIntent, 0);
		}
		return touchUrlPendingIntent;
	}

	/**
	 * Reads the "autoid" screen preference (1 when absent), increments it and stores it back, so
	 * request codes keep growing across restarts. The first call on a fresh install returns 2.
	 */
	private int getAutoId() {
		int notId = Preferences.getScreenPreferenceInt(context, "autoid", 1);
		notId++;
		Preferences.setScreenPreference(context, "autoid", notId);
		return notId;
	}

	/**
	 * A string id maps to its hashCode, so posting twice with id "news" replaces the same
	 * notification. Without an id, each post gets a new number and they stack.
	 */
	private int getNewOrGivenId(){
		int notId;
		if (id == null) {
			notId = ++VARIABLE_AUTO_ID;
		} else {
			notId = id.hashCode();
		}
		return notId;
	}

	/**
	 * Converts 64dp to pixels once per instance, e.g. 128 at density 2.0. The int cast drops any
	 * fraction.
	 */
	private int getNotificationIconSize(){
		if (notificationIconSize==null)
			notificationIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
		return notificationIconSize;
	}
	
	/**
	 * When an icon drawable is set, the builder action runs at once on its bitmap. Otherwise the
	 * icon URL is requested at 64dp square and the action is handed to ImageManager.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void getNotificationBuilder(final  Action<Builder> callback){
		if (getIconDrawable()==null)
			ImageManager.getImage(context, getIconUrl(), getNotificationBuilderAction(callback), getNotificationIconSize(), getNotificationIconSize());
		else
			getNotificationBuilderAction(callback).run(ImageManager.drawableToBitmap(getIconDrawable()));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void notifyBasic() {
		// Jelly Bean and later post the shared builder with no style.
		if (Api.isMin(Api.JELLYBEAN))
		{
			getNotificationBuilder(new Action<Builder>() {
				
				@Override
				public void run(Builder builder) {
					Notification n = builder.build();
					me.notify(n);
				}
			});
			
		} else {
			// Uses the action if set, else a view intent for touchUrl, else an empty Intent. The
			// type only separates Service from everything else, so Activity and BroadcastReceiver
			// both become activity PendingIntents here.
			boolean isServiceIntent;
			Intent i = new Intent();
			isServiceIntent = getActionIntentType()==NotificationInfoActionType.Service;
			if (action != null) {
				i = action;
			} else if (touchUrl != null) {
				try {
					i = new Intent(Intent.ACTION_VIEW, Uri.parse(touchUrl));
				} catch (Exception e) {
				}
			}
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			PendingIntent pendingIntent;
			if (isServiceIntent)
				pendingIntent = getActionPendingIntent(i, NotificationInfoActionType.Service);
			else
				pendingIntent = getActionPendingIntent(i, NotificationInfoActionType.Activity);		
			
			builder.setContentText(getText()).setContentTitle(getTitle())
			.setSmallIcon(getStatusBarIcon().getResId()).setOngoing(persistent).setContentIntent(pendingIntent);
			

			// Posting waits for the large icon. Unlike notify(Notification), a missing string id
			// takes a getAutoId value instead of the static counter.
			ImageManager.getImage(context, getIconUrl(), new Action<Bitmap>() {
				
				@Override
				public void run(Bitmap bitmap) {
					builder.setLargeIcon(bitmap);
					NotificationManager mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					if (id == null)
						mNotificationManager.notify(getAutoId(),
								builder.build());
					else
						mNotificationManager.notify(id.hashCode(),
								builder.build());

					Util.vibrate(context, vibrationPattern);
				}
			}, getNotificationIconSize(), getNotificationIconSize());
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void notifyBigText() {
		// On older platforms big text degrades to notifyBasic.
		if (Api.isMin(Api.JELLYBEAN))
		{
			getNotificationBuilder(new Action<Builder>() {
				
				@Override
				public void run(Builder builder) {
					// The expanded view prefers titleExpanded and textExpanded, falling back to
					// the first text for the body. The collapsed view keeps the title and text set
					// on the shared builder.
					Notification.BigTextStyle big = new Notification.BigTextStyle(builder);
		            if (getTitleExpanded()!=null)
		            	big.setBigContentTitle(getTitleExpanded());
		            if (getTextExpanded()!=null)
		            	big.bigText(getTextExpanded());
		            else
		            	big.bigText(getText());
		            
		            me.notify(big.build());
				}
			});
			
		} else 
			notifyBasic();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void notifyBigPicture() {
		// Order of callbacks: the cached picture (requested with size arguments 512 and 288), then
		// the shared builder, then the optional share PendingIntent, then the expanded icon, and
		// only then the post. Each step has its result before the next one starts.
		if (Api.isMin(Api.JELLYBEAN)) {
			ImageManager.getCacheImageBitmap(context, getPictureUrl(), pictureFileName, new Action<Bitmap>() {

				@Override
				public void run(final Bitmap image) {
					getNotificationBuilder(new Action<Builder>() {
						
						@Override
						public void run(final Builder builder) {
							NotificationInfo.this.getSharePicturePendingIntent(new Action<PendingIntent>() {
								
								@Override
								public void run(PendingIntent pendingIntent) {
									// Only one delete intent fits, so the picture intent is used
									// only when no explicit delete action exists.
									if (actionDelete==null)
										builder.setDeleteIntent(getDeletePicturePendingIntent());
									final Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(builder);
									if (pendingIntent!=null){
										// Counts toward the three-button cap. With hasShare set,
										// the text Share button was already added in the builder,
										// so both share buttons appear only when there is at most
										// one action button.
										addAction(builder, android.R.drawable.ic_menu_share, "Share picture", pendingIntent);		
									}
									if (getTextExpanded()!=null)
										bigPictureStyle.setSummaryText(getTextExpanded());
									else
										bigPictureStyle.setSummaryText(getText());
									if (getTitleExpanded()!=null)
										bigPictureStyle.setBigContentTitle(getTitleExpanded());
									
									// When this load yields null, no separate expanded large icon
									// is set.
									ImageManager.getImage(context, getIconUrlExpanded(), new Action<Bitmap>() {
										
										@Override
										public void run(final Bitmap bigLargeIcon) {
											if (bigLargeIcon!=null)
												bigPictureStyle.bigLargeIcon(bigLargeIcon);
											builder.setStyle(bigPictureStyle);
											// The picture from the outermost callback is attached
											// just before building and posting.
											Notification n = bigPictureStyle.bigPicture(image).build();
								            me.notify(n);
										}
									}, getNotificationIconSize(), getNotificationIconSize());
								}
							});
							
						}
					});
				}
			}, true,	512, 288);

		} else 
			notifyBasic();
	}

	/**
	 * Delegates to FileImage with the current pictureUrl. The constructor stores the result in
	 * pictureFileName.
	 */
	private String getUrlFileName(){
		return FileImage.getUrlFileName(pictureUrl);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void notifyList() {
		if (getTexts()!=null&&getTexts().length>0)
		{
			// Older platforms fall back to notifyBasic, which shows only the first text.
			if (Api.isMin(Api.JELLYBEAN))
			{
				getNotificationBuilder(new Action<Builder>() {
					
					@Override
					public void run(Builder builder) {
						Notification.InboxStyle inboxStyle = new Notification.InboxStyle(
								builder);

						if (getTitleExpanded()!=null)
							inboxStyle.setBigContentTitle(getTitleExpanded());

						// at most 7 lines are shown in the expanded layout
						for (int i = 0; i < 7 &&  i<me.getTexts().length; i++) {
							String text = me.getTexts()[i];
							inboxStyle = inboxStyle.addLine(text);
						}
						
						// Example: ten texts show the first seven lines with the summary "10
						// lines". The flag makes the notification dismiss on touch whatever
						// dismissOnTouch says. Posting goes straight to NotificationManager, so
						// Util.vibrate is not called on this path.
						Notification n = inboxStyle.setSummaryText(me.getTexts().length + " lines").build();
						n.flags |= Notification.FLAG_AUTO_CANCEL;

						NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.notify(getNewOrGivenId(), n);
					}
				});
				
			} else 
				notifyBasic();
		}

	}

	public String getTouchUrl() {
		return touchUrl;
	}

	public NotificationInfo setTouchUrl(String touchUrl) {
		this.touchUrl = touchUrl;
		return this;
	}

	public boolean isHasShare() {
		return hasShare;
	}

	public NotificationInfo setHasShare(boolean hasShare) {
		this.hasShare = hasShare;
		return this;
	}

	public String getLedColor() {
		return ledColor;
	}

	public NotificationInfo setLedColor(String ledColor) {
		this.ledColor = ledColor;
		return this;
	}

	public int getLedOn() {
		return ledOn;
	}

	public NotificationInfo setLedOn(int ledOn) {
		this.ledOn = ledOn;
		return this;
	}

	public int getLedOff() {
		return ledOff;
	}

	public NotificationInfo setLedOff(int ledOff) {
		this.ledOff = ledOff;
		return this;
	}

	public Intent getAction1() {
		return action1;
	}

	public NotificationInfo setAction1(Intent action1) {
		this.action1 = action1;
		return this;
	}

	public Intent getAction2() {
		return action2;
	}

	public NotificationInfo setAction2(Intent action2) {
		this.action2 = action2;
		return this;
	}

	public Intent getAction3() {
		return action3;
	}

	public NotificationInfo setAction3(Intent action3) {
		this.action3 = action3;
		return this;
	}

	public Intent getAction() {
		return action;
	}

	public NotificationInfo setAction(Intent action) {
		this.action = action;
		return this;
	}

	/**
	 * Passes the string id, which is null when none was set, to Util.cancelNotification.
	 */
	public void cancel() {
		cancelNotification(context, getId());
	}

	public static void cancelNotification(Context context, String notificationId) {
		Util.cancelNotification(context, notificationId);
	}

	/**
	 * An empty or null ticker falls back to the first text, then to the title when that text is
	 * null. Example: ticker "" with text "Done" returns "Done".
	 */
	public String getTicker() {
		if (ticker == null || "".equals(ticker)) {
			String text = getText();
			if (text == null)
				text = getTitle();
			return text;
		} else if (ticker != null && !ticker.equals(""))
			return ticker;
		return null;
	}

	public NotificationInfo setTicker(String ticker) {
		this.ticker = ticker;
		return this;
	}

	public Intent getActionDelete() {
		return actionDelete;
	}

	public NotificationInfo setActionDelete(Intent actionDelete) {
		this.actionDelete = actionDelete;
		return this;
	}

	/**
	 * Service maps to getService and Activity to getActivity. Any other type, including
	 * BroadcastReceiver, uses getBroadcast. Each call takes a new getAutoId request code.
	 */
	private PendingIntent getActionPendingIntent(Intent action, NotificationInfoActionType type){
		return type==NotificationInfoActionType.Service 
				? 	PendingIntent.getService(context, getAutoId(), action, 0) 
				: (type == NotificationInfoActionType.Activity 
					? PendingIntent.getActivity(context, getAutoId(), action, 0)
					: PendingIntent.getBroadcast(context, getAutoId(), action, 0));
	}

	/**
	 * Returns false for null and also for the empty string.
	 */
	private boolean isNotNull(String value) {
		return value!=null&&!value.equals("");
	}

	public String getPictureFileName() {
		return pictureFileName;
	}

	public NotificationInfo setPictureFileName(String pictureFileName) {
		this.pictureFileName = pictureFileName;
		return this;
	}

	public String getId() {
		return id;
	}
	/**
	 * Unlike the constructor, keeps "" as is rather than turning it into null, so an empty id is
	 * hashed instead of using the counter.
	 */
	public NotificationInfo setId(String id) {
		this.id = id;
		return this;
	}

	public String getContentInfo() {
		return contentInfo;
	}

	public NotificationInfo setContentInfo(String contentInfo) {
		this.contentInfo = contentInfo;
		return this;
	}

	public String getSubText() {
		return subText;
	}

	public NotificationInfo setSubText(String subText) {
		this.subText = subText;
		return this;
	}

	public String getNumber() {
		return number;
	}

	public NotificationInfo setNumber(String number) {
		this.number = number;
		return this;
	}

	public String getMaxProgress() {
		return maxProgress;
	}

	public NotificationInfo setMaxProgress(String maxProgress) {
		this.maxProgress = maxProgress;
		return this;
	}

	public String getProgress() {
		return progress;
	}

	public NotificationInfo setProgress(String progress) {
		this.progress = progress;
		return this;
	}

	public Long[] getVibrationPattern() {
		return vibrationPattern;
	}

	public NotificationInfo setVibrationPattern(Long[] vibrationPattern) {
		this.vibrationPattern = vibrationPattern;
		return this;
	}

	public int getCountActions() {
		return countActions;
	}

	/**
	 * Presetting countActions reduces how many buttons the next post can add. For example, 2
	 * leaves room for one.
	 */
	public NotificationInfo setCountActions(int countActions) {
		this.countActions = countActions;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public NotificationInfo setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public NotificationInfo setPersistent(boolean persistent) {
		this.persistent = persistent;
		return this;
	}

	public boolean isDismissOnTouch() {
		return dismissOnTouch;
	}

	public NotificationInfo setDismissOnTouch(boolean dismissOnTouch) {
		this.dismissOnTouch = dismissOnTouch;
		return this;
	}

	public boolean isIndeterminateProgress() {
		return indeterminateProgress;
	}

	public NotificationInfo setIndeterminateProgress(boolean indeterminateProgress) {
		this.indeterminateProgress = indeterminateProgress;
		return this;
	}

	public Context getContext() {
		return context;
	}

	public NotificationInfo setContext(Context context) {
		this.context = context;
		return this;
	}

	public NotificationInfo getMe() {
		return me;
	}

	/**
	 * Replaces the instance the builder callback reads status icon, ticker, title, text and
	 * action1Icon to action3Icon from. Fields read directly, such as priority or sound, still come
	 * from this instance.
	 */
	public NotificationInfo setMe(NotificationInfo me) {
		this.me = me;
		return this;
	}

	public Uri getSound() {
		return sound;
	}

	public NotificationInfo setSound(Uri sound) {
		this.sound = sound;
		return this;
	}
	
	/**
	 * Creates and stores a launcher-icon SystemIcon on first use, so later calls return that same
	 * default.
	 */
	public SystemIcon getStatusBarIcon() {
		if (statusBarIcon == null) {
			statusBarIcon = new SystemIcon(R.drawable.ic_launcher,
					"Launcher Icon");
		}
		return statusBarIcon;
	}

	public NotificationInfo setStatusBarIcon(SystemIcon statusBarIcon) {
		this.statusBarIcon = statusBarIcon;
		return this;
	}

	public SystemIcon getAction1Icon() {
		return action1Icon;
	}

	public NotificationInfo setAction1Icon(SystemIcon action1Icon) {
		this.action1Icon = action1Icon;
		return this;
	}

	public SystemIcon getAction2Icon() {
		return action2Icon;
	}

	public NotificationInfo setAction2Icon(SystemIcon action2Icon) {
		this.action2Icon = action2Icon;
		return this;
	}

	public SystemIcon getAction3Icon() {
		return action3Icon;
	}

	public NotificationInfo setAction3Icon(SystemIcon action3Icon) {
		this.action3Icon = action3Icon;
		return this;
	}

	/**
	 * Posts a notification whose tap opens Advertisement's market intent as an activity. Since
	 * setText leaves one text, the layout is basic or big text, and the fixed id makes a repost
	 * replace the earlier one.
	 */
	public static void notifyGetFullVersion(Context c, String id, String title, String text, String fullVersionAPK){
		new NotificationInfo(c).
				setTitle(title).
				setText(text).
				setId(id).
				setAction(Advertisement.getFullVersionFromMarketIntent(fullVersionAPK)).
				setActionIntentType(NotificationInfoActionType.Activity).
				notifyAutomaticType();
	}
}
