/*
 * Drives the paid-unlock paths under Robolectric and checks that each one leaves the app lite. The
 * purchase tests follow each intent an activity starts with open(). They answer alert dialogs
 * through clickPositive(), which idles the main looper so the next step runs. The licence test
 * plays both sides of ServiceCheckLicense in one process. It fakes the unlock app's install and
 * re-addresses the request this app sends so that its own service acts as the unlock app, then
 * feeds the client side replies by hand.
 */
package com.fenvolia.common;

import static com.fenvolia.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.autobluetooth.activity.ActivityMain;
import com.fenvolia.autobluetooth.util.UtilAutoBluetooth;
import com.fenvolia.common.billing.ActivityBuyFullVersion;
import com.fenvolia.common.license.ServiceCheckLicense;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LicenceAndPurchaseTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The purchase does not complete under Robolectric, so the buy activity shows the failure
     * toast and finishes, and isLiteDirect still reports lite.
     */
    @Test
    public void inAppPurchaseEndsUnpaid() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBuyFullVersion.startBuyFullVersionActivity(caller, app.getString(R.string.public_key), false);
        Activity buy = open(shadowOf(caller).getNextStartedActivity());

        assertEquals("Purchase not successful... Purchase not completed.", ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isFinishing());
        assertTrue(com.fenvolia.common.billing.Util.isLiteDirect(app));
    }

    /**
     * Clicking the full-version preference opens the buy screen. Accepting both dialogs sends the
     * user to the unlock app's store page, since that package is not installed, and the buy screen
     * finishes.
     */
    @Test
    public void unlockThroughAutoAppsLeadsToItsStorePageWhenItIsMissing() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Preference full = main.findPreference(main.getString(R.string.config_full_version));
        full.getOnPreferenceClickListener().onPreferenceClick(full);
        Activity buy = open(shadowOf(main).getNextStartedActivity());

        clickPositive("Unlock app now?");
        clickPositive("To unlock this app, get the AutoApps there where you can unlock every Tasker Plugin by this developer and access other cool AutoApps related features!");
        Intent store = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fenvolia.autoappshub", store.getDataString());
        assertTrue(buy.isFinishing());
        assertTrue(com.fenvolia.common.billing.Util.isLiteDirect(app));
    }

    /**
     * Requests and replies between the two apps are plain service intents, so the test starts them
     * itself to play each role in turn.
     */
    @Test
    public void licenceServiceInBothRolesEndsRefused() throws Exception {
        String unlock = app.getString(R.string.other_package);
        String own = app.getPackageName();

        // Client, unlock app missing: refused without asking anyone.
        String key = app.getString(R.string.other_package_public_key);
        assertFalse(Util.otherAppLicensed(app, unlock, true, key));
        assertNull(shadowOf(app).getNextStartedService());

        // Client, unlock app installed: the app's lite check asks the unlock app's service.
        install(unlock);
        // isLite answers lite at once; the check only sends the request recorded below.
        assertTrue(UtilAutoBluetooth.isLite(app));
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(unlock, request.getComponent().getPackageName());
        assertEquals(ServiceCheckLicense.CALLBACK_SERVICE_CLASS, request.getComponent().getClassName());
        assertEquals(own, request.getStringExtra(ServiceCheckLicense.CALLBACK_SERVICE_PACKAGE));
        assertEquals(key, request.getStringExtra(ServiceCheckLicense.LICENSED_APP_PUBLIC_KEY));

        // Server (this same service in the unlock app): the licence server refuses three times,
        // then the caller's service is told "not licensed".
        startService(request.setClassName(own, ServiceCheckLicense.CALLBACK_SERVICE_CLASS));
        // setClassName changed request in place to point at this app's own service. The reply may
        // come later than startService returns, so the test polls for up to 20 s.
        Intent reply = waitForStartedService(20);
        assertEquals(own, reply.getComponent().getPackageName());
        assertEquals(ServiceCheckLicense.CALLBACK_SERVICE_CLASS, reply.getComponent().getClassName());
        assertEquals(own, reply.getStringExtra(ServiceCheckLicense.IS_NOT_LICENSED));

        // Client receiving the unlock app's answers: a repeated "licensed" announces the unlock
        // once; the final "not licensed" leaves it refused.
        shadowOf(app).clearBroadcastIntents();
        // Broadcasts were cleared just above, so only those caused by the replies below are
        // counted. licensed serves as a template: each start copies it before adding an extra, so
        // extras never pile up.
        Intent licensed = new Intent().setClassName(own, ServiceCheckLicense.CALLBACK_SERVICE_CLASS);
        startService(new Intent(licensed).putExtra(ServiceCheckLicense.IS_LICENSED, unlock));
        startService(new Intent(licensed).putExtra(ServiceCheckLicense.IS_LICENSED, unlock));
        int unlockedBroadcasts = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (ServiceCheckLicense.IS_LICENSED.equals(sent.getAction()))
                unlockedBroadcasts++;
        assertEquals(1, unlockedBroadcasts);
        startService(new Intent(licensed).putExtra(ServiceCheckLicense.IS_NOT_LICENSED, unlock));
        assertFalse(Util.otherAppLicensed(app, unlock, true, key));
    }

    /**
     * Registers a minimal PackageInfo with Robolectric's package manager so lookups for that
     * package find it installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Polls every 50 ms until a started service is recorded or the deadline passes. The L suffix
     * keeps the multiplication in long arithmetic: 20 s is 20,000,000,000 ns, beyond the int
     * range.
     */
    private Intent waitForStartedService(int seconds) throws InterruptedException {
        long end = System.nanoTime() + seconds * 1000000000L;
        while (System.nanoTime() < end) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null)
                return started;
            Thread.sleep(50);
        }
        throw new AssertionError("no service started within " + seconds + " s");
    }

    /**
     * Checks the latest dialog's text before clicking, so a test fails on the wrong dialog instead
     * of pressing it. Idling the main looper then runs the work the click posted, such as the next
     * dialog or activity start.
     */
    private static void clickPositive(String message) {
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(message, String.valueOf(dialog.getMessage()));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
