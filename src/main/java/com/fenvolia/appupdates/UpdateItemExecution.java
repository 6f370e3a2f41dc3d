/*
 * Maps an update item's type key to the action that shows it as a notification. The constructor
 * registers two keys. execute looks up data.type and runs the match, ignoring unknown types. Both
 * actions start from getUpdatesNotification, which copies the item's title and text.
 */
package com.fenvolia.appupdates;

import android.content.ComponentName;
import android.content.Intent;

import com.fenvolia.common.action.Action;
import com.fenvolia.common8.NotificationInfo;

import java.util.HashMap;

public class UpdateItemExecution extends HashMap<String, Action<UpdateItemExecutionParams>> {

	private static final long serialVersionUID = -5322464792862658380L;
	
	public UpdateItemExecution(){
		put("urlnotification",new Action<UpdateItemExecutionParams>() {
			
			@Override
			public void run(UpdateItemExecutionParams data) {
				NotificationInfo notification = getUpdatesNotification(data);
				// The "url" argument becomes the address opened when the notification is touched.
				notification.setTouchUrl(data.updatesItem.getArguments().get("url"));
				notification.notifyAutomaticType();
			}
		});
		put("activitynotification",new Action<UpdateItemExecutionParams>() {
			
			@Override
			public void run(UpdateItemExecutionParams data) {
				NotificationInfo notification = getUpdatesNotification(data);
				Intent activity = new Intent();
				// The "activity" argument names a class in this app's own package, which gives an
				// explicit Intent.
				activity.setComponent(new ComponentName(data.context.getPackageName(), data.updatesItem.getArguments().get("activity")));
				notification.setAction(activity);
				notification.setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity);
				notification.notifyAutomaticType();
			}
		});
	}
	
	public void execute(UpdateItemExecutionParams data){
		Action<UpdateItemExecutionParams> action = get(data.type);
		if(action!=null){
			action.run(data);
		}
	}
	
	public NotificationInfo getUpdatesNotification(UpdateItemExecutionParams data) {
		return new NotificationInfo(data.context)
					.setTitle(data.updatesItem.getTitle())
					.setText(data.updatesItem.getText());
	}

}
