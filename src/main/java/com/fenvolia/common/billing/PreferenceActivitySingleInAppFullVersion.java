package com.fenvolia.common.billing;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

/**
 * Config screen base for apps with a full version: lite users get the promo dialog and banner, and
 * after the dialog closes an offer to unlock; full users see neither.
 */
public abstract class PreferenceActivitySingleInAppFullVersion<TIntent extends IntentTaskerPlugin> extends PreferenceActivitySingle<TIntent> {

	protected abstract boolean isLite();

	/**
	 * The action gets true if the app is still lite after the purchase check.
	 */
	public abstract void isLiteWithCheck(Action<Boolean> isLiteAction);

	protected boolean shouldPurchaseThroughAutoApps() {
		return false;
	}

	protected boolean offerTrial() {
		return false;
	}

	protected String getSeparateFullVersionPackageName() {
		// The separate unlock app is expected at this package plus ".unlock", e.g. "a.b" gives
		// "a.b.unlock"; override this for any other name.
		return getPackageName() + ".unlock";
	}

	protected String getPublicKey() {
		return getString(R.string.public_key);
	}

	@Override
	protected boolean shouldShowAds() {
		// Ads follow the plain lite flag, without the purchase check.
		return isLite();
	}

	@Override
	protected void doAfterClosingAds() {
		// The purchase state is checked again here, and the unlock is offered only if the app is
		// still lite.
		isLiteWithCheck(new Action<Boolean>() {
			@Override
			public void run(Boolean isLite) {
				if (isLite)
					ActivityBuyFullVersion.showDialogInAppOrSeparate(context, getSeparateFullVersionPackageName(), getPublicKey(), offerTrial(), null, shouldPurchaseThroughAutoApps());
			}
		});
	}
}
