/*
 * Robolectric tests of the plugin intents as the host hands them over and gets them back. A fired
 * intent carries a saved bundle whose type id lets the factory build the matching plugin class;
 * setExtraStringBlurb writes the bundle, the replace-key list and the "Label: value" blurb, and a
 * plugin built from that result must equal the original. Other tests store a plugin under a name
 * and read it back, turn @TaskerVariable getters into maps of prefixed variables, and split a
 * message into parameters and commands at "=:=".
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autobluetooth.intent.IntentBluetoothService;
import com.fenvolia.autobluetooth.intent.IntentBluetoothUpdate;
import com.fenvolia.autobluetooth.intent.IntentSetting;
import com.fenvolia.autobluetooth.intent.IntentTaskerActionPluginFactoryAutoBluetooth;
import com.fenvolia.autobluetooth.util.BluetoothUpdate;
import com.fenvolia.common.TimeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Plugins built from Tasker's intent and handed back, the variables made from annotated getters,
 * and the message/command split.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerPluginTest {
	/**
	 * Extra keys for the settings bundle, the summary text and the space-separated list of keys
	 * whose values may contain variables.
	 */
	private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	private static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
	private static final String REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void pluginFromTaskerBundleGoesBackAsTaskerResult() {
		Bundle saved = new Bundle();
		saved.putBoolean("config_continuous", true);
		saved.putString("config_ScanInterval", "%interval");
		saved.putString("config_NotificationTitle", "Scanning");
		saved.putString("config_tasker_plugin_instance_id", "instance-1");
		// The type id names the class that the factory has to build from this bundle.
		saved.putString("config_tasker_plugin_type_id", IntentBluetoothService.class.getName());
		Intent fromTasker = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra(BUNDLE, saved);

		IntentTaskerActionPlugin plugin = new IntentTaskerActionPluginFactoryAutoBluetooth(app).get(fromTasker);
		assertTrue(plugin instanceof IntentBluetoothService);
		IntentBluetoothService service = (IntentBluetoothService) plugin;
		assertTrue(service.isStarting());
		assertEquals("%interval", service.getScanInterval());
		assertEquals("instance-1", service.getPluginInstanceID());

		// Writes the bundle, the replace keys and the blurb onto the plugin intent itself; the
		// checks below read them back.
		service.setExtraStringBlurb();
		Bundle result = service.getBundleExtra(BUNDLE);
		assertTrue(result.getBoolean("config_continuous"));
		assertEquals("Scanning", result.getString("config_NotificationTitle"));
		assertEquals(IntentBluetoothService.class.getName(), result.getString("config_tasker_plugin_type_id"));
		// Only string settings are listed as replaceable, so the boolean config_continuous must
		// not appear.
		List<String> replaceKeys = Arrays.asList(result.getString(REPLACE_KEYS).split(" "));
		assertTrue(replaceKeys.containsAll(Arrays.asList("config_ScanInterval", "config_NotificationTitle")));
		assertFalse("booleans are not variable text", replaceKeys.contains("config_continuous"));
		String blurb = service.getStringExtra(BLURB);
		// Each text setting becomes a line "Label: value", so config_ScanInterval "%interval"
		// gives "Scan Interval: %interval".
		assertTrue(blurb, blurb.startsWith("Scan Interval: %interval\nStarting Bluetooth Service"));
		assertTrue(blurb, blurb.contains("Notification Title: Scanning"));

		// Tasker hands the result back on the next edit or fire
		IntentBluetoothService again = new IntentBluetoothService(app, service);
		assertEquals(service, again);
		assertEquals("%interval", again.getScanInterval());
		List<String> againKeys = Arrays.asList(again.getBundleExtra(BUNDLE).getString(REPLACE_KEYS).split(" "));
		assertEquals(new HashSet<String>(replaceKeys), new HashSet<String>(againKeys));
		// Comparing the set size with the list size shows that rebuilding does not list any key
		// twice.
		assertEquals("each key listed once", new HashSet<String>(againKeys).size(), againKeys.size());

		// a new condition (no bundle yet) gets its own instance and its type
		Bundle range = new Bundle();
		range.putString("config_MinSignalStrength", "-80");
		range.putString("config_MaxSignalStrength", "-50");
		// A bundle with no instance or type id still works; the blurb shows the two ranges in
		// order, -80 then -50.
		IntentBluetoothUpdate condition = new IntentBluetoothUpdate(app, new Intent().putExtra(BUNDLE, range));
		condition.setExtraStringBlurb();
		assertEquals("Min Signal Strength: -80\nMax Signal Strength: -50", condition.getStringExtra(BLURB));
		assertTrue(IntentTaskerPlugin.isOfType(app, condition, IntentBluetoothUpdate.class));
		assertNotNull(condition.getPluginInstanceID());
		// Each new plugin without a saved id gets its own instance id, so two fresh ones differ.
		assertNotEquals(condition.getPluginInstanceID(), new IntentBluetoothUpdate(app, new Intent()).getPluginInstanceID());
	}

	@Test
	public void storedPluginReadsBackAndAMissingIntGivesItsDefault() {
		// the stored URI keeps the values but drops the list of fields to get
		IntentSetting setting = new IntentSetting(app);
		// Stores this plugin under the name "storedSetting", and the constructor with that name
		// reads it back.
		setting.storeUri("storedSetting");
		IntentSetting restored = new IntentSetting(app, "storedSetting");
		assertEquals(setting.getPluginInstanceID(), restored.getPluginInstanceID());
		assertTrue(restored.getTaskerValueArrayList("config_FieldsToGet").isEmpty());

		// The bundle lacks "config_count", so the given default 7 is returned.
		assertEquals(Integer.valueOf(7), IntentTaskerPlugin.getTaskerValue(new Intent().putExtra(BUNDLE, new Bundle()), "config_count", 7));
	}

	@Test
	public void annotatedGettersBecomePrefixedTaskerVariables() {
		assertEquals(Collections.singletonMap("abrssi", "-60"),
				IntentTaskerPlugin.getLocalVarAndValues(app, "ab", new BluetoothUpdate().setRssi(-60)));
		TaskerVariableClass rssi = BroadcastReceiverQuery.getTaskerVariableClasses(app, "ab", new BluetoothUpdate()).get(0);
		// toString gives three lines: the % variable name, then the label text twice.
		assertEquals("%abrssi\nSignal Strength\nSignal Strength", rssi.toString());

		// Three days are 3 * 86400000 = 259200000 ms, which is 259200 s and 4320 min; the day
		// values are both "3", and the month and year keys exist as well.
		HashMap<String, String> span = IntentTaskerPlugin.getLocalVarAndValues(app, "ts", new TimeSpan(0, 3 * 86400000L, 2));
		assertEquals("259200000", span.get("tsmilis"));
		assertEquals("259200", span.get("tsseconds"));
		assertEquals("4320", span.get("tsminutes"));
		assertEquals("3", span.get("tsdays"));
		assertEquals("3", span.get("tsdaysc"));
		assertTrue(span.keySet().containsAll(Arrays.asList("tsmonths", "tsyears", "tsmonthsc", "tsyearsc")));

		// no Name: named from the getter; arrays numbered from 1
		HashMap<String, String> command = IntentTaskerPlugin.getLocalVarAndValues(app, "ac", new AutoCommand("on off=:=toggle=:=now"));
		assertEquals("on off=:=toggle=:=now", command.get("acmessage"));
		assertEquals("on", command.get("acpar1"));
		assertEquals("off", command.get("acpar2"));
		assertEquals("toggle", command.get("accomm1"));
		assertEquals("now", command.get("accomm2"));
		// a list of events is numbered by position, each array joined
		HashMap<String, String> commands = IntentTaskerPlugin.getLocalVarAndValues(app, "ac",
				new ArrayList<AutoCommand>(Arrays.asList(new AutoCommand("on off=:=go"), new AutoCommand("up=:=stop"))));
		assertEquals("on,off", commands.get("acpar1"));
		assertEquals("up", commands.get("acpar2"));
		assertEquals("stop", commands.get("accomm2"));

		// a non-String value is turned into text; a getter with an argument or that fails is left out
		assertEquals(Collections.singletonMap("xcount", "3"), IntentTaskerPlugin.getLocalVarAndValues(app, "x", new Counter()));
	}

	@Test
	public void messageSplitsIntoParametersAndCommands() {
		// The message is kept exactly as given, while the parts are trimmed and runs of spaces are
		// dropped: " left  right " gives "left", "right".
		MessageAndCommand split = Util.getMessageAndCommand(" left  right =:= first =:=second");
		assertEquals(" left  right =:= first =:=second", split.getMessage());
		assertEquals(Arrays.asList("left", "right"), split.getCommandParams());
		assertEquals(Arrays.asList("first", "second"), split.getCommand());

		// With nothing before the first "=:=", the parameter list is empty.
		MessageAndCommand commandOnly = Util.getMessageAndCommand("=:=go");
		assertTrue(commandOnly.getCommandParams().isEmpty());
		assertEquals(Arrays.asList("go"), commandOnly.getCommand());

		MessageAndCommand plain = Util.getMessageAndCommand("just text");
		assertEquals("just text", plain.getMessage());
		assertTrue(plain.getCommand().isEmpty());

		// A null message gives null, not an empty result.
		assertNull(Util.getMessageAndCommand(null));
	}

	/**
	 * A getter that needs an argument and one that throws are both expected to be skipped, leaving
	 * only getCount.
	 */
	public static class Counter {
		@TaskerVariable(Label = "Count")
		public int getCount() {
			return 3;
		}

		@TaskerVariable(Label = "Needs an argument")
		public String getWith(String argument) {
			return argument;
		}

		@TaskerVariable(Label = "Fails")
		public String getBroken() {
			throw new IllegalStateException("broken");
		}
	}
}
