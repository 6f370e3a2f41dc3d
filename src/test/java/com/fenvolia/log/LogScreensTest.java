/*
 * Robolectric tests for the log screens. They write rows through the app's insert helpers, open
 * the tabbed log screen the way the main settings screen does, and read tab titles and each tab's
 * rows back through the pager's adapters. The first test checks that tabs follow the newest log,
 * that a new category gets a tab while the screen is open, and that Clear empties every tab and
 * the database. The second covers the disable toggle, copying to the clipboard and the older
 * single-list screen.
 */
package com.fenvolia.log;

import static com.fenvolia.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.autobluetooth.activity.ActivityMain;
import com.fenvolia.autobluetooth.util.UtilAutoBluetooth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // LogDB keeps one helper per process; each test gets a fresh app and database.
        ReflectionHelpers.setStaticField(LogDB.class, "instance", null);
    }

    @Test
    public void logsAppearInTheirCategoryTabAndClearEmptiesThem() throws InterruptedException {
        UtilAutoBluetooth.insertLogBluetooth(app, "Service started");
        Thread.sleep(5); // tabs follow the newest log first; stamps are in ms
        // Inserted last, so Licensing is expected as the first tab below.
        ActivityLogTabs.insertLog(app, "Checked licence", "Licensing");

        ActivityLogTabs tabs = openFromMainScreen();
        // Titles are the adapter's page titles in pager order, so the category with the latest row
        // comes first.
        assertEquals(asList("Licensing", "Bluetooth"), titles(tabs));
        assertEquals(asList("Checked licence"), messages(tabs, 0));
        assertEquals(asList("Service started"), messages(tabs, 1));

        // A log of a new category while the screen is open gets its own tab.
        ActivityLogTabs.insertLog(app, "Scan result", "Scanner");
        // The expected order puts Scanner first and shifts the older tabs one place right.
        idle();
        assertEquals(asList("Scanner", "Licensing", "Bluetooth"), titles(tabs));
        assertEquals(asList("Scan result"), messages(tabs, 0));

        shadowOf(tabs).clickMenuItem(R.id.config_clear);
        idle();
        // After Clear each tab still shows one row, a placeholder Log whose message is No Logs.
        assertEquals(asList("No Logs."), messages(tabs, 0));
        assertEquals(asList("No Logs."), messages(tabs, 1));
        // The rows are gone from the database too, not only from the lists.
        assertEquals(0, LogDB.getHelper(app).getLogs().size());
    }

    @Test
    public void disableStopsLoggingCopyFillsClipboardAndLegacyListClears() {
        UtilAutoBluetooth.insertLogBluetooth(app, "Service started");
        ActivityLogTabs tabs = openFromMainScreen();

        // One menu item toggles: the first click disables and the second enables again, as the
        // toasts show.
        shadowOf(tabs).clickMenuItem(R.id.config_disable);
        assertEquals("Logs disabled", ShadowToast.getTextOfLatestToast());
        UtilAutoBluetooth.insertLogBluetooth(app, "Not written");
        // Only the row written before disabling is stored; the insert made while disabled is
        // dropped.
        assertEquals(1, LogDB.getHelper(app).getLogs().size());
        shadowOf(tabs).clickMenuItem(R.id.config_disable);
        assertEquals("Logs enabled", ShadowToast.getTextOfLatestToast());

        shadowOf(tabs).clickMenuItem(R.id.config_copy);
        // Copy first shows a dialog; its positive button leads to the clipboard text checked
        // below.
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // A copied row is category, a timestamp to the millisecond and the message, joined by
        // spaced dashes and ended by a newline.
        assertTrue(copied, copied.matches("Bluetooth - \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} - Service started\n"));

        // The legacy list shows every row and has its own Clear.
        ActivityLog legacy = (ActivityLog) open(new Intent(app, ActivityLog.class));
        assertEquals(asList("Service started"), messages(legacy.getListView()));
        shadowOf(legacy).clickMenuItem(R.id.config_clear);
        assertEquals(asList("No Logs."), messages(legacy.getListView()));
        assertEquals(0, LogDB.getHelper(app).getLogs().size());
    }

    private ActivityLogTabs openFromMainScreen() {
        // setup() takes the activity through create, start and resume, so its preferences exist.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Preference logs = main.findPreference(main.getString(R.string.config_logs));
        // Calling the Logs preference's click listener starts the tab screen; the started intent
        // is then taken from the shadow and opened.
        logs.getOnPreferenceClickListener().onPreferenceClick(logs);
        return (ActivityLogTabs) open(shadowOf(main).getNextStartedActivity());
    }

    private static List<String> titles(ActivityLogTabs tabs) {
        PagerAdapter adapter = ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(String.valueOf(adapter.getPageTitle(i)));
        return titles;
    }

    /**
     * Shows the page first so its fragment exists, then finds that fragment by the tag
     * FragmentPagerAdapter gives it.
     */
    private static List<String> messages(ActivityLogTabs tabs, int page) {
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        // A page that was never selected may have no fragment yet, and the lookup below would find
        // nothing.
        pager.setCurrentItem(page);
        idle();
        // The fragment the pager shows at this position, by FragmentPagerAdapter's tag.
        long id = ((FragmentPagerAdapter) pager.getAdapter()).getItemId(page);
        Fragment shown = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + id);
        assertNotNull("no page shown at " + page, shown);
        // Each page's list is the view with id section_label.
        return messages((ListView) shown.getView().findViewById(R.id.section_label));
    }

    /**
     * Every adapter item is read as a Log and its message kept, in adapter order.
     */
    private static List<String> messages(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            messages.add(((Log) adapter.getItem(i)).getMessage());
        return messages;
    }

    /**
     * Lists compare element by element, so this fixed-size list equals the ArrayLists built above.
     */
    private static List<String> asList(String... values) {
        return java.util.Arrays.asList(values);
    }
}
