/*
 * Sends each of the three broadcasts the auto-apps receiver handles and checks what each one does.
 * The enable/disable extra switches the launcher activity's component state. A licence response is
 * stored in default preferences, after which the licence check returns false and asks the hub
 * package again. A compatibility query is answered with this package's name and a locked flag.
 * send idles the main looper after each broadcast so the receiver has run before the assertions,
 * and last picks the newest recorded broadcast with a given action.
 */
package com.fenvolia.autoapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoAppsReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The receiver keeps its actions, with the context of its first call, for the process.
        ReflectionHelpers.setStaticField(BroadcastReceiverAutoApps.class, "actions", null);
    }

    @Test
    public void receiverHandlesItsThreeActions() {
        // The explicit component makes these broadcasts reach this receiver directly rather than
        // through an intent filter.
        ComponentName receiver = new ComponentName(app, BroadcastReceiverAutoApps.class);
        ComponentName launcher = new ComponentName(app, ActivityLaunchApp.class);
        PackageManager pm = app.getPackageManager();

        // Enable/disable, addressed to the receiver: toggles the launcher entry.
        send(new Intent("com.fenvolia.autoapps.ACTION_ENABLE_DISABLE_APP").setComponent(receiver)
                .putExtra(BroadcastReceiverAutoAppsActionEnableDisableApp.EXTRA_ENABLE_DISABLE, false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        send(new Intent("com.fenvolia.autoapps.ACTION_ENABLE_DISABLE_APP").setComponent(receiver)
                .putExtra(BroadcastReceiverAutoAppsActionEnableDisableApp.EXTRA_ENABLE_DISABLE, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));

        // Licence response, addressed to the receiver: the hub's "not licensed" is stored and read
        // back by the licence check, which also asks the hub again.
        send(new Intent(BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE).setComponent(receiver)
                .putExtra(BroadcastReceiverAutoAppsActionCheckLicenseResponse.EXTRA_IS_LICENSED, false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .contains(BroadcastReceiverAutoAppsActionCheckLicenseResponse.EXTRA_IS_LICENSED));
        // Earlier broadcasts are cleared so that the request found below can only be the one
        // checkAutoAppsLicense sent.
        shadowOf(app).clearBroadcastIntents();
        assertFalse(BroadcastReceiverAutoApps.checkAutoAppsLicense(app));
        Intent ask = last(BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE);
        assertEquals(new ComponentName(AutoApps.AUTOAPPSHUB_PACKAGE, "com.fenvolia.autoappshub.broadcastreceiver.BroadcastReceiverAutoApps"), ask.getComponent());
        assertEquals(app.getPackageName(), ask.getStringExtra(BroadcastReceiverAutoApps.EXTRA_PACKAGE_NAME));

        // Compatibility query, implicit: answered with this package, still locked.
        send(new Intent(BroadcastReceiverAutoApps.ACTION_QUERY_COMPATIBILITY));
        Intent answer = last(BroadcastReceiverAutoApps.ACTION_RESPONSE_COMPATIBILITY);
        assertEquals(app.getPackageName(), answer.getStringExtra(BroadcastReceiverAutoApps.EXTRA_PACKAGE_NAME));
        // The default of true means a false result can only come from the extra itself.
        assertFalse(answer.getBooleanExtra(BroadcastReceiverAutoApps.EXTRA_IS_UNLOCKED, true));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent last(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans backwards so the newest matching broadcast wins, and throws instead of returning
        // null when none matches.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction()))
                return sent.get(i);
        throw new AssertionError("no broadcast " + action);
    }
}
