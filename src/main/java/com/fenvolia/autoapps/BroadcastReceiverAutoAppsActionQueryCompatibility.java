/*
 * Answers a compatibility query from AutoApps by working out whether this app is unlocked and
 * broadcasting a reply with its package name and that flag. String resources decide where the lite
 * status comes from: a class named in is_lite_class, or the licensing helper in Util keyed by
 * public_key. The status defaults to lite when neither applies or the class can't be loaded.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.common.billing.Util;

public class BroadcastReceiverAutoAppsActionQueryCompatibility extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsQueryCompatibility> {


	public BroadcastReceiverAutoAppsActionQueryCompatibility( Context context) {
		super(context);
	}

	@Override
	public String getAction() {
		return "com.fenvolia.autoapps.ACTION_QUERY_COMPATIBILITY";
	}

	@Override
	protected void executeSpecific(Intent intent) {
		// The reply goes out under its own response action, separate from the query action
		// returned by getAction, and carries this package's name.
		Intent intentSend = new Intent("com.fenvolia.autoapps.ACTION_RESPONSE_COMPATIBILITY");
		intentSend.putExtra("com.fenvolia.autoapps.EXTRA_PACKAGE_NAME", context.getPackageName());
		final String publicKey = context.getString(R.string.public_key);
		final String otherPackage = context.getString(R.string.other_package);
		final String otherPackagePublicKey = context.getString(R.string.other_package_public_key);
		String isLiteClass = context.getString(R.string.is_lite_class);
		// Starts as lite, so the reply says locked unless a check below says otherwise; when both
		// is_lite_class and public_key are empty, no check runs.
		boolean isLite=true;
		if (!"".equals(isLiteClass)){
			try {
				// The named class must implement IIsLite and have a public no-argument
				// constructor; if it can't be found, accessed or instantiated, isLite stays true.
				IIsLite isLiteImplementation = (IIsLite) Class.forName(isLiteClass).newInstance();
				isLite = isLiteImplementation.isLite(context);
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (ClassNotFoundException e) {
			}
		}else{
				if (!"".equals(publicKey))
					isLite =Util.isLite(context, true, publicKey, otherPackage, otherPackagePublicKey);
		}
		
		// Inverted on the way out: a lite result of true is sent as EXTRA_IS_UNLOCKED false, and
		// false as true.
		intentSend.putExtra("com.fenvolia.autoapps.EXTRA_IS_UNLOCKED", !isLite);
		// Only receivers holding the CHECK_FENVOLIA_LICENSE permission get the reply.
		context.sendBroadcast(intentSend,"com.fenvolia.permission.CHECK_FENVOLIA_LICENSE");
	}

	@Override
	public void fillRequestIntent(Intent intent, BroadcastReceiverAutoAppsActionRequestArgumentsQueryCompatibility arguments) {
	}

	@Override
	protected Direction getDirection() {
		return Direction.AutoAppsToApp;
	}

}
