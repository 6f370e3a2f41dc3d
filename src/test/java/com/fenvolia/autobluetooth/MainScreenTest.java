/*
 * Builds the main activity through create, start and resume, and checks that the preferences
 * config_full_version and config_system_logs are present on its screen, as the test name ties this
 * to the lite build.
 */
package com.fenvolia.autobluetooth;

import static org.junit.Assert.*;

import android.content.Intent;

import com.fenvolia.autobluetooth.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void mainScreenOpensAsLiteVersion() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNotNull(main.findPreference("config_full_version"));
        assertNotNull(main.findPreference("config_system_logs"));
    }
}
