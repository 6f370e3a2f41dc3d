/*
 * Drives the app only through intents and their results. Edit screens are found with
 * queryIntentActivities, given a bundle and relevant variables, and closed with Back to read their
 * result intent. Fire and query go out as ordered broadcasts, and a final receiver captures the
 * last result code and extras. The service is built from the intent the fire recorded. The static
 * helpers are shared with TaskerExample. setUp clears the conditions kept for the process, and
 * scan results stored on another thread are awaited by polling.
 */
package com.fenvolia.autobluetooth;

import static com.fenvolia.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.autobluetooth.intent.IntentBluetoothService;
import com.fenvolia.autobluetooth.service.ServiceBluetooth;
import com.fenvolia.autobluetooth.util.BluetoothUpdate;
import com.fenvolia.autobluetooth.util.LastReceivedBluetoothUpdate;
import com.fenvolia.log.Log;
import com.fenvolia.log.LogDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays Tasker's part: opens the config screens with its edit intents, sends the fire and query
 * broadcasts to the receivers of the manifest and starts the service the fire asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerFlowTest {
    /**
     * Action and extra names of the plugin protocol, spelled exactly as the app's manifest filters
     * and receivers match them.
     */
    static final String EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    static final String EDIT_CONDITION = "com.twofortyfouram.locale.intent.action.EDIT_CONDITION";
    static final String FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    static final String QUERY_CONDITION = "com.twofortyfouram.locale.intent.action.QUERY_CONDITION";
    static final String REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY";
    static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    static final String ACTIVITY = "com.twofortyfouram.locale.intent.extra.ACTIVITY";
    static final String RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";
    static final String VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    static final String COMPLETION_INTENT = "net.dinglisch.android.tasker.extras.COMPLETION_INTENT";
    static final String RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
    /**
     * Action of the completion intent passed with each fire. The app's completion broadcast is
     * then looked up among the recorded broadcasts by this action.
     */
    static final String COMPLETED = "tasker.test.ACTION_COMPLETED";
    /**
     * Bundle keys the config screens write: the plugin type id and a per-instance id.
     */
    static final String TYPE_ID = "config_tasker_plugin_type_id";
    static final String INSTANCE_ID = "config_tasker_plugin_instance_id";

    Application app;

    @Before
    public void setUp() throws IOException {
        app = app();
        // Set before any screen or service runs, because the setting is process-wide and a fetch
        // thread may start during any test.
        keepWebRequestsLocal();
        // The requested conditions live as long as the process; each test starts with none.
        IntentBluetoothService.getStateHelper(app).setStates(null);
    }

    @Test
    public void serviceScreenReturnsBundleAndBlurb() {
        Intent result = editServiceAction(true, "15");

        Bundle bundle = result.getBundleExtra(BUNDLE);
        assertTrue(bundle.getBoolean("config_continuous"));
        assertTrue(bundle.getBoolean("config_PersistentNotification"));
        assertEquals("15", bundle.getString("config_ScanInterval"));
        assertTrue(bundle.containsKey("config_NotificationTitle"));
        assertTrue(bundle.containsKey("config_LedColor"));
        assertEquals("com.fenvolia.autobluetooth.intent.IntentBluetoothService", bundle.getString(TYPE_ID));
        assertNotNull(bundle.getString(INSTANCE_ID));
        // The blurb lists the interval, then the service line, then the notification flag, each on
        // its own line.
        assertTrue(result.getStringExtra(BLURB).startsWith("Scan Interval: 15\nStarting Bluetooth Service\nPersistent Notification: true"));
    }

    @Test
    public void conditionScreenReturnsBundleBlurbAndVariable() {
        // A null bundle opens the screen as a new condition with no earlier values.
        Intent result = editCondition(null, "-80", "-50");

        Bundle bundle = result.getBundleExtra(BUNDLE);
        assertEquals("-80", bundle.getString("config_MinSignalStrength"));
        assertEquals("-50", bundle.getString("config_MaxSignalStrength"));
        assertEquals("com.fenvolia.autobluetooth.intent.IntentBluetoothUpdate", bundle.getString(TYPE_ID));
        assertEquals("Min Signal Strength: -80\nMax Signal Strength: -50", result.getStringExtra(BLURB));
        String[] variables = result.getStringArrayExtra(RELEVANT_VARIABLES);
        assertEquals(1, variables.length);
        // The first line of the relevant variable is its name, and the line after it is the label.
        assertTrue(variables[0].startsWith("%abrssi\nSignal Strength"));

        // Editing the condition again shows its values and keeps its instance id.
        Intent edited = editCondition(bundle, null, "-40");
        // The instance id is kept across the edit, so the host can still tell which condition was
        // changed.
        assertEquals(bundle.getString(INSTANCE_ID), edited.getBundleExtra(BUNDLE).getString(INSTANCE_ID));
        assertEquals("Min Signal Strength: -80\nMax Signal Strength: -40", edited.getStringExtra(BLURB));
    }

    @Test
    public void settingScreenReturnsItsType() {
        // The setting screen is closed with no changes, so the result carries only what the screen
        // sets by itself.
        Intent result = finishWithBack(openScreen(EDIT_SETTING, "com.fenvolia.autobluetooth.activity.ActivityConfigSetting", null));

        assertEquals("com.fenvolia.autobluetooth.intent.IntentSetting", result.getBundleExtra(BUNDLE).getString(TYPE_ID));
    }

    @Test
    public void fireStartsServiceWithNotificationAndScannerAndUncheckedStopsIt() {
        // The listener is registered before the fire so that the first status change is captured
        // too.
        List<Intent> statusChanges = listenLocally("BLUETOOTH_SERVICE_STATUS_CHANGED");
        // Each fire in this test returns result code 3; the value is only compared, not
        // interpreted.
        assertEquals(3, fire(editServiceAction(true, "15").getBundleExtra(BUNDLE)).code);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ServiceBluetooth.class.getName(), start.getComponent().getClassName());

        // The service is built from the recorded start intent, and its first command runs with
        // start id 1.
        ServiceController<ServiceBluetooth> controller = Robolectric.buildService(ServiceBluetooth.class, start).create().startCommand(0, 1);
        idle();
        ServiceBluetooth service = controller.get();
        // While the service runs it holds the latest wake lock; the stop below must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("AutoBluetooth Active", shadowOf(notification).getContentTitle());
        assertEquals("Scanning every 15 seconds", shadowOf(notification).getContentText());
        assertEquals(1, shadowOf(notificationManager()).size());
        // Exactly one LE scan callback is registered while the service runs.
        assertEquals(1, shadowOf(adapter()).getLeScanCallbacks().size());
        // With a 15-second interval, the main looper's next task lies 15 × 1000 = 15000 ms ahead.
        assertEquals(15000, msToNextTask());
        assertEquals(1, statusChanges.size());
        // On start the service asks the host to query the condition screen named here.
        assertEquals("com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothUpdate", lastBroadcast(REQUEST_QUERY).getStringExtra(ACTIVITY));
        // A fresh start completes too, once the scanner runs.
        assertEquals(-1, lastBroadcast(COMPLETED).getIntExtra(RESULT_CODE, 0));

        // A fire while it runs sets the new period and completes again.
        shadowOf(app).clearBroadcastIntents();
        assertEquals(3, fire(editServiceAction(true, "20").getBundleExtra(BUNDLE)).code);
        // withIntent reuses the same service instance, so the second fire reaches the running
        // service, with start id 2.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle();
        assertEquals(-1, lastBroadcast(COMPLETED).getIntExtra(RESULT_CODE, 0));
        // Moves the clock up to the already scheduled task so it runs and reschedules with the new
        // period: 20 s gives 20000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(msToNextTask()));
        assertEquals(20000, msToNextTask());

        // The same action with the service unchecked stops it, and completes.
        shadowOf(app).clearBroadcastIntents();
        assertEquals(3, fire(editServiceAction(false, null).getBundleExtra(BUNDLE)).code);
        // Start id 3 carries the unchecked setting, and the service is expected to stop itself.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // stopSelf alone doesn't destroy the service here, so destroy is called to run the
        // teardown that the assertions below check.
        controller.destroy();
        idle();
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, shadowOf(notificationManager()).size());
        // The second status change is the one from stopping.
        assertEquals(2, statusChanges.size());
        assertEquals(-1, lastBroadcast(COMPLETED).getIntExtra(RESULT_CODE, 0));
    }

    @Test
    public void fireOfSettingActionStartsItsService() {
        Intent result = finishWithBack(openScreen(EDIT_SETTING, "com.fenvolia.autobluetooth.activity.ActivityConfigSetting", null));

        assertEquals(3, fire(result.getBundleExtra(BUNDLE)).code);
        // The generic setting's fire starts a different service from the Bluetooth screen's fire.
        assertEquals("com.fenvolia.autobluetooth.service.ServiceLongRunningTaskerActionAutoBluetooth",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The fire is tracked as coming from the lite version.
        List<Map<String, String>> hits = Analytics.getTracker(app).getHits();
        // The newest analytics hit belongs to this fire; its label and custom dimension cd1 are
        // checked.
        assertEquals("service", hits.get(hits.size() - 1).get("label"));
        assertEquals("lite", hits.get(hits.size() - 1).get("cd1"));
    }

    @Test
    public void tagButtonAppendsTheChosenTaskerVariable() {
        // These variables fill the variable chooser: "%location" at position 0 and "%battery" at
        // position 1.
        PreferenceActivity screen = openScreen(EDIT_CONDITION, "com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothUpdate", null,
                "%location", "%battery");
        EditTextPreference min = (EditTextPreference) tap(screen, "config_MinSignalStrength");
        // The variables button in the dialog has the id "buttonVariables".hashCode(), so it is
        // found by that computed id.
        min.getDialog().findViewById("buttonVariables".hashCode()).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
        // Position 1 picks "%battery", which is put into the empty field.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals("%battery", min.getEditText().getText().toString());

        // OK keeps what the field shows.
        ((AlertDialog) min.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getText returns the saved value, so this shows that OK stored what the field showed.
        assertEquals("%battery", min.getText());
    }

    @Test
    public void scanResultThatFlipsConditionStoresUpdateAndRequestsQuery() throws Exception {
        // A narrow range of -71 to -69, so one scan at -70 turns the condition from unsatisfied to
        // satisfied.
        Bundle condition = editCondition(null, "-71", "-69").getBundleExtra(BUNDLE);
        fire(editServiceAction(true, "10").getBundleExtra(BUNDLE));
        Robolectric.buildService(ServiceBluetooth.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        // Tasker answers the service's request for a query, so the condition is known.
        lastBroadcast(REQUEST_QUERY);
        // Before any scan the condition answers 17, so the later request for a query comes from
        // the change.
        assertEquals(17, query(condition).code);
        // Cleared so that the REQUEST_QUERY checked below can only come from the scan result.
        shadowOf(app).clearBroadcastIntents();

        BluetoothAdapter adapter = adapter();
        // Feeds one scan result at -70 dBm through the callback the service registered.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -70, new byte[0]);
        waitForStoredRssi(-70);

        assertEquals("com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothUpdate", lastBroadcast(REQUEST_QUERY).getStringExtra(ACTIVITY));
        boolean logged = false;
        // The update must appear in the Bluetooth log category with exactly this message.
        for (Log log : LogDB.getHelper(app).getLogsByCategory("Bluetooth"))
            logged |= log.getMessage().equals("New com.fenvolia.autobluetooth.util.BluetoothUpdate: RSSI: -70;");
        assertTrue(logged);
    }

    @Test
    public void queryAnswersSatisfiedWithRssiOrUnsatisfied() throws Exception {
        Bundle inRange = editCondition(null, "-80", "-50").getBundleExtra(BUNDLE);
        // -60 lies inside -80 to -50 but outside -40 to -30, so one update gives one satisfied and
        // one unsatisfied answer.
        Bundle outOfRange = editCondition(null, "-40", "-30").getBundleExtra(BUNDLE);
        // A first query before any update is stored; its result isn't checked.
        query(inRange);
        // Stores the update directly, without the scanner, so the query below can read it.
        LastReceivedBluetoothUpdate.setLastReceivedUpdate(app, new BluetoothUpdate().setRssi(-60));
        waitForStoredRssi(-60);

        Result satisfied = query(inRange);
        assertEquals(16, satisfied.code);
        // When the condition is satisfied, the RSSI comes back as the string value of the %abrssi
        // variable.
        assertEquals("-60", satisfied.extras.getBundle(VARIABLES).getString("%abrssi"));
        Result unsatisfied = query(outOfRange);
        assertEquals(17, unsatisfied.code);
        // An unsatisfied answer may carry no extras at all, or extras without the variables
        // bundle.
        assertTrue(unsatisfied.extras == null || !unsatisfied.extras.containsKey(VARIABLES));
    }

    // Tasker's part

    static Intent editServiceAction(boolean start, String interval) {
        // Tapping toggles each checkbox from the state the screen opens with. With start false
        // they are left as opened, which the stop step relies on.
        PreferenceActivity screen = openScreen(EDIT_SETTING, "com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothService", null);
        if (start) {
            tap(screen, "config_continuous");
            tap(screen, "config_PersistentNotification");
        }
        if (interval != null)
            type(screen, "config_ScanInterval", interval);
        return finishWithBack(screen);
    }

    static Intent editCondition(Bundle bundle, String min, String max) {
        PreferenceActivity screen = openScreen(EDIT_CONDITION, "com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothUpdate", bundle);
        if (min != null)
            type(screen, "config_MinSignalStrength", min);
        if (max != null)
            type(screen, "config_MaxSignalStrength", max);
        return finishWithBack(screen);
    }

    /** Finds the screen among those the manifest offers for the action and opens it as Tasker does. */
    static PreferenceActivity openScreen(String action, String className, Bundle bundle) {
        // One default relevant variable, given as newline-separated parts the way the screens read
        // them.
        return openScreen(action, className, bundle, "%location\nLocation\nLocation");
    }

    /** As above, with the variables Tasker names as relevant where the plugin is used. */
    static PreferenceActivity openScreen(String action, String className, Bundle bundle, String... variables) {
        Intent edit = new Intent(action);
        // Only activities matching the action are considered, so a screen the manifest doesn't
        // offer for this action leaves the component unset and fails the assertion.
        for (ResolveInfo info : app().getPackageManager().queryIntentActivities(new Intent(action), 0))
            if (info.activityInfo.name.equals(className))
                edit.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        assertNotNull(action + " does not resolve to " + className, edit.getComponent());
        if (bundle != null)
            edit.putExtra(BUNDLE, bundle);
        edit.putExtra(RELEVANT_VARIABLES, variables);
        try {
            return (PreferenceActivity) Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), edit).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the preference, types the text into its dialog and presses OK. */
    static void type(PreferenceActivity screen, String key, String text) {
        // The tap opens the preference's edit dialog, which must exist before its field is filled
        // in.
        EditTextPreference preference = (EditTextPreference) tap(screen, key);
        preference.getEditText().setText(text);
        // onClick with the positive button tells the preference to keep the typed text once the
        // dialog closes, and dismiss then closes it as OK would.
        preference.onClick(preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
        preference.getDialog().dismiss();
        idle();
    }

    /** Taps the preference in the screen's list, as a finger does. */
    static Preference tap(PreferenceActivity screen, String key) {
        PreferenceScreen root = screen.getPreferenceScreen();
        ListAdapter items = root.getRootAdapter();
        for (int position = 0; position < items.getCount(); position++) {
            Preference preference = (Preference) items.getItem(position);
            if (key.equals(preference.getKey())) {
                // Clicking at the row's position works as a real tap does and opens the
                // preference's dialog or toggles it.
                root.onItemClick(null, null, position, 0);
                idle();
                return preference;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    static Intent finishWithBack(PreferenceActivity screen) {
        // Back must finish the screen with RESULT_OK, and the result intent carries the bundle,
        // the blurb and the variables.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    static class Result {
        int code;
        Bundle extras;
    }

    static Result fire(Bundle bundle) {
        Intent fire = new Intent(FIRE_SETTING).setPackage(app().getPackageName()).putExtra(BUNDLE, bundle)
                .putExtra(COMPLETION_INTENT, new Intent(COMPLETED).toUri(Intent.URI_INTENT_SCHEME));
        return sendOrdered(fire);
    }

    static Result query(Bundle bundle) {
        return sendOrdered(new Intent(QUERY_CONDITION).setPackage(app().getPackageName()).putExtra(BUNDLE, bundle));
    }

    static Result sendOrdered(Intent intent) {
        final Result result = new Result();
        // Integer.MIN_VALUE marks a broadcast whose final receiver never ran.
        result.code = Integer.MIN_VALUE;
        // The final receiver runs after all matching receivers and reads the last result code and
        // extras. getResultExtras(false) gives null when no receiver set any extras.
        app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                result.code = getResultCode();
                result.extras = getResultExtras(false);
            }
        }, null, 0, null, null);
        // Idling delivers the broadcast and the final receiver before the result is returned.
        idle();
        return result;
    }

    static List<Intent> listenLocally(String action) {
        final List<Intent> received = new ArrayList<Intent>();
        // The list fills as matching local broadcasts arrive. Callers read its size after idling
        // the main looper.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    static Intent lastBroadcast(String action) {
        Intent last = null;
        // Keeps the last match, so the newest broadcast with the action wins. Fails when none was
        // recorded.
        for (Intent intent : shadowOf(app()).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                last = intent;
        assertNotNull("no broadcast " + action, last);
        return last;
    }

    /** The stored update is taken from its queue on another thread; waits for it. */
    static void waitForStoredRssi(int rssi) throws InterruptedException {
        // Up to 300 tries 100 ms apart, about 30 s, for the update to be stored with exactly this
        // RSSI.
        for (int i = 0; i < 300; i++) {
            LastReceivedBluetoothUpdate stored = LastReceivedBluetoothUpdate.getLastReceivedUpdate(app());
            if (stored != null && stored.getUpdate().getRssi() == rssi) {
                // Idling runs the main-looper work queued once the update was stored, such as a
                // query request.
                idle();
                return;
            }
            Thread.sleep(100);
        }
        fail("update " + rssi + " not stored");
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static long msToNextTask() {
        // The next scheduled task's uptime minus the current uptime gives its delay. A task 15 s
        // ahead returns 15000.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }
}
