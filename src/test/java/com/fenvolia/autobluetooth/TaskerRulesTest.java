/*
 * Checks the signal-strength condition and the scan-interval setting through the Tasker bundles
 * they are built from. Each test builds conditions with condition(), registers them on the shared
 * helper and feeds it updates from rssi(). service() builds a scan setting only to read back its
 * interval. The intents reuse the action and bundle-extra constants of TaskerFlowTest.
 */
package com.fenvolia.autobluetooth;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autobluetooth.intent.IntentBluetoothService;
import com.fenvolia.autobluetooth.intent.IntentBluetoothUpdate;
import com.fenvolia.autobluetooth.intent.IntentStateHelperBluetoothUpdate;
import com.fenvolia.autobluetooth.util.BluetoothUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the condition and the scanner rest on: inclusive signal range, defaults for empty or
 * non-numeric settings, and a change of any requested condition counting as a change.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerRulesTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with a helper that holds no
     * requested states and no earlier results.
     */
    Application app = RuntimeEnvironment.getApplication();
    IntentStateHelperBluetoothUpdate helper = new IntentStateHelperBluetoothUpdate(app);

    /**
     * The range is closed: a reading equal to either bound passes, and a reading one unit beyond
     * either bound fails.
     */
    @Test
    public void signalRangeIncludesBothBounds() {
        IntentBluetoothUpdate condition = condition("-80", "-50");
        helper.addRequestedState(condition);

        assertTrue(helper.isStateSatisfied(condition, rssi(-80)));
        assertTrue(helper.isStateSatisfied(condition, rssi(-50)));
        assertFalse(helper.isStateSatisfied(condition, rssi(-81)));
        assertFalse(helper.isStateSatisfied(condition, rssi(-49)));
    }

    /**
     * An empty minimum and a non-numeric maximum fall back to a range that admits 0 but not -1.
     * The scan interval falls back to 10 for both kinds of bad input.
     */
    @Test
    public void emptyOrNonNumericSettingsFallBackToDefaults() {
        IntentBluetoothUpdate condition = condition("", "abc");
        helper.addRequestedState(condition);
        assertTrue(helper.isStateSatisfied(condition, rssi(0)));
        assertFalse(helper.isStateSatisfied(condition, rssi(-1)));

        assertEquals(10, service("").getScanIntervalInt());
        assertEquals(10, service("abc").getScanIntervalInt());
    }

    /**
     * The one-argument isStateSatisfied reports whether any condition's result changed since the
     * previous update. At -90 both conditions stay false as they began. Repeating -35 changes
     * nothing. At -60 the first condition turns true and the second turns false.
     */
    @Test
    public void changeOfAnyConditionCounts() {
        helper.addRequestedState(condition("-80", "-50"));
        helper.addRequestedState(condition("-40", "-30"));

        assertFalse(helper.isStateSatisfied(rssi(-90)));
        // Only the second condition turns true here.
        assertTrue(helper.isStateSatisfied(rssi(-35)));
        assertFalse(helper.isStateSatisfied(rssi(-35)));
        assertTrue(helper.isStateSatisfied(rssi(-60)));
    }

    /**
     * The min and max strings go into the bundle unparsed, so the tests reach the condition's own
     * parsing.
     */
    IntentBluetoothUpdate condition(String min, String max) {
        Bundle bundle = new Bundle();
        bundle.putString("config_MinSignalStrength", min);
        bundle.putString("config_MaxSignalStrength", max);
        bundle.putString("config_tasker_plugin_type_id", IntentBluetoothUpdate.class.getName());
        return new IntentBluetoothUpdate(app, new Intent(TaskerFlowTest.QUERY_CONDITION).putExtra(TaskerFlowTest.BUNDLE, bundle));
    }

    /**
     * The interval string also goes in unparsed, which leaves the fallback to getScanIntervalInt.
     */
    IntentBluetoothService service(String interval) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("config_continuous", true);
        bundle.putString("config_ScanInterval", interval);
        bundle.putString("config_tasker_plugin_type_id", IntentBluetoothService.class.getName());
        return new IntentBluetoothService(app, new Intent(TaskerFlowTest.FIRE_SETTING).putExtra(TaskerFlowTest.BUNDLE, bundle));
    }

    static BluetoothUpdate rssi(int rssi) {
        return new BluetoothUpdate().setRssi(rssi);
    }
}
