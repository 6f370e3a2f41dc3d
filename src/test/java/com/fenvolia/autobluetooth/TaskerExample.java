/*
 * Builds and sends every intent with TaskerFlowTest's static helpers, so it walks the same flow
 * those tests assert, but here the results are only printed.
 */
package com.fenvolia.autobluetooth;

import static com.fenvolia.AndroidHost.*;
import static com.fenvolia.autobluetooth.TaskerFlowTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autobluetooth.service.ServiceBluetooth;
import com.fenvolia.autobluetooth.util.LastReceivedBluetoothUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Does Tasker's part once and prints what the app hands back (not part of `mvn -B test`; see the
 * README): configures the Bluetooth Update condition and the Bluetooth Service action, fires the
 * action, queries the condition, hands the running scanner one scan result and queries the
 * condition again. Values come from -Dmin, -Dmax, -Dinterval and -Drssi.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerExample {
    @Test
    public void run() throws Exception {
        // Each value falls back to a default when its system property is unset.
        String min = System.getProperty("min", "-80");
        String max = System.getProperty("max", "-50");
        String interval = System.getProperty("interval", "10");
        // A non-integer -Drssi makes parseInt throw before anything runs.
        int rssi = Integer.parseInt(System.getProperty("rssi", "-60"));
        keepWebRequestsLocal();

        Intent condition = editCondition(null, min, max);
        print("EDIT_CONDITION Bluetooth Update (min " + min + ", max " + max + ")", condition);
        Intent action = editServiceAction(true, interval);
        print("EDIT_SETTING Bluetooth Service (interval " + interval + ")", action);

        // Prints the fire's ordered-broadcast result code without interpreting it.
        System.out.println("FIRE_SETTING -> result code " + fire(action.getBundleExtra(BUNDLE)).code);
        Intent start = shadowOf(app()).getNextStartedService();
        // The service is built from the start intent the fire recorded, and its first command runs
        // with start id 1.
        ServiceBluetooth service = Robolectric.buildService(ServiceBluetooth.class, start).create().startCommand(0, 1).get();
        idle();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("  started " + start.getComponent().getClassName() + ", notification \""
                + shadowOf(notification).getContentTitle() + "\" / \"" + shadowOf(notification).getContentText()
                + "\", next scan in " + msToNextTask() + " ms");
        System.out.println("  completion result code " + lastBroadcast(COMPLETED).getIntExtra(RESULT_CODE, 0));
        query(condition);

        BluetoothAdapter adapter = adapter();
        System.out.println("Scanner sees a device with RSSI " + rssi);
        // getSingleLeScanCallback expects exactly one registered scan callback, the one the
        // running service set up.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), rssi, new byte[0]);
        // Polls up to 50 times, 100 ms apart (about 5 s), because the update is stored on another
        // thread. If it never arrives, the second query still runs and prints what it finds.
        for (int i = 0; i < 50 && LastReceivedBluetoothUpdate.getLastReceivedUpdate(app()) == null; i++)
            Thread.sleep(100);
        // Idling runs any main-looper work the stored update queued, such as a query request.
        idle();
        query(condition);
    }

    /** Shows whether the app asked Tasker for a query, then queries the condition. */
    static void query(Intent condition) {
        // This text stays unless a REQUEST_QUERY broadcast was recorded. When there are several,
        // the last one names the activity.
        String requested = "no REQUEST_QUERY (the condition did not change)";
        for (Intent intent : shadowOf(app()).getBroadcastIntents())
            if (REQUEST_QUERY.equals(intent.getAction()))
                requested = "REQUEST_QUERY for " + intent.getStringExtra(ACTIVITY);
        // Clearing here makes the next call report only the requests made after this query.
        shadowOf(app()).clearBroadcastIntents();
        System.out.println("  " + requested);
        Result result = TaskerFlowTest.query(condition.getBundleExtra(BUNDLE));
        // A receiver that set no result extras leaves extras null, which prints as "none".
        Bundle variables = result.extras == null ? null : result.extras.getBundle(VARIABLES);
        // 16 and 17 are labelled satisfied and unsatisfied; any other code prints bare.
        System.out.println("QUERY_CONDITION -> result code " + result.code
                + (result.code == 16 ? " (satisfied)" : result.code == 17 ? " (unsatisfied)" : "") + ", variables "
                + (variables == null ? "none" : format(variables)));
    }

    static void print(String title, Intent result) {
        System.out.println(title);
        // Newlines become " | " so the blurb fits on one line. This throws if the result carries
        // no blurb.
        System.out.println("  blurb: " + result.getStringExtra(BLURB).replace("\n", " | "));
        System.out.println("  bundle: " + format(result.getBundleExtra(BUNDLE)));
        String[] relevant = result.getStringArrayExtra(RELEVANT_VARIABLES);
        if (relevant != null)
            System.out.println("  relevant variables: " + Arrays.toString(relevant).replace("\n", " / "));
    }

    static String format(Bundle bundle) {
        StringBuilder text = new StringBuilder("{");
        // The keys are sorted through a TreeSet, so the printed order is stable from run to run.
        for (String key : new TreeSet<String>(bundle.keySet())) {
            Object value = bundle.get(key);
            // The builder holds only "{" before the first entry, so the separator is added only
            // from the second entry on. String arrays are expanded and other values are printed
            // with toString.
            text.append(text.length() > 1 ? ", " : "").append(key).append('=')
                    .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        return text.append('}').toString();
    }
}
