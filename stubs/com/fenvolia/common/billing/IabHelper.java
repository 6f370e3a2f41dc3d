// Stand-in for the in-app billing helper IabHelper: setup succeeds, the inventory owns nothing and
// every purchase ends unpaid (failure, null Purchase); listeners run on the main looper. Only a
// test may mark SKUs owned (setOwnedSkusForTest); nothing is sent off the machine.
package com.fenvolia.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private static final Set<String> ownedSkus = new HashSet<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress;

    /**
     * Arguments ignored; the library's helper checks purchase signatures with this key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only; main code never calls it: from now on every inventory owns exactly these SKUs
     * (none when called without any).
     */
    public static void setOwnedSkusForTest(String... skus) {
        synchronized (ownedSkus) {
            ownedSkus.clear();
            ownedSkus.addAll(Arrays.asList(skus));
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
            }
        });
    }

    /**
     * Throws IllegalStateException while another call of this helper is in progress.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // No set-up check; the library's helper throws here until setup has finished.
        startAsync();
        final Inventory inventory;
        synchronized (ownedSkus) {
            inventory = new Inventory(new HashSet<String>(ownedSkus));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        purchaseUnpaid(listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        purchaseUnpaid(listener);
    }

    /**
     * No purchase screen is ever started, so there is no result to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void purchaseUnpaid(final OnIabPurchaseFinishedListener listener) {
        startAsync();
        handler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                listener.onIabPurchaseFinished(new IabResult(false, "Purchase not completed."), null);
            }
        });
    }

    private synchronized void startAsync() {
        if (asyncInProgress)
            throw new IllegalStateException("Another billing operation is in progress.");
        asyncInProgress = true;
    }

    private synchronized void endAsync() {
        asyncInProgress = false;
    }
}
