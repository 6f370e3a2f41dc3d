/*
 * Robolectric tests that drive the shared library's services, dialogs, notifications, database
 * helper, list and ad screens, and preference widgets against the app's real manifest and
 * resources. A test that needs the web first calls serve, which starts a throwaway HttpServer on
 * the loopback address and stores it in the server field; tearDown stops it after the test.
 * Background work is awaited with waitUntil and idle from AndroidHost, and broadcasts are polled
 * through waitForBroadcast. The nested AdScreen, Rooms and RoomDb are the small concrete
 * subclasses the abstract library classes need in order to run. The press and pick helpers tap a
 * button or row and then drain the looper, so that listeners posted there have run before the
 * assertions.
 */
package com.fenvolia.common;

import static com.fenvolia.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupAgent;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.app.ProgressDialog;
import android.preference.PreferenceScreen;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.common.activity.ActivityAd;
import com.fenvolia.common.activity.BrowseForFiles;
import com.fenvolia.common.adapter.Ad;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Action2;
import com.fenvolia.common.dialogs.Dialog3Choices;
import com.fenvolia.common.dialogs.DialogInfo;
import com.fenvolia.common.dialogs.DialogInput;
import com.fenvolia.common.dialogs.DialogInputCombo;
import com.fenvolia.common.dialogs.DialogInstructions;
import com.fenvolia.common.dialogs.DialogMultiChoice;
import com.fenvolia.common.dialogs.DialogMultiChoiceEntry;
import com.fenvolia.common.dialogs.DialogProgress;
import com.fenvolia.common.dialogs.DialogSingleChoice;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntries;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntry;
import com.fenvolia.common.dialogs.DialogTutorial;
import com.fenvolia.common.dialogs.ImageDialog;
import com.fenvolia.common.services.ServiceDeletePicture;
import com.fenvolia.common.services.ServiceDownloadString;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.common8.LastReceivedUpdate;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.common8.Util8;
import com.fenvolia.common8.YoutubeVideoManager;
import com.fenvolia.common8.activity.ActivityObjectList;
import com.fenvolia.common8.db.ItemDB;
import com.fenvolia.log.Log;
import com.fenvolia.log.LogAdapter;
import com.fenvolia.log.LogControl;
import com.fenvolia.log.LogControlFactory;
import com.fenvolia.log.Logs;
import com.fenvolia.systemicons.SystemIconPreference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private Application app;
    /**
     * Stays null unless the test called serve; each test here calls serve at most once, so
     * tearDown has a single server to stop.
     */
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        keepWebRequestsLocal();
    }

    @After
    public void tearDown() {
        // Stopping with zero delay frees the port and the handler thread at once instead of
        // waiting for open exchanges.
        if (server != null)
            server.stop(0);
    }

    @Test
    public void backupAgentIsCreatedFromTheManifestAndBacksUpThePreferences() throws Exception {
        // Robolectric fills the application info from the merged manifest, so this checks the
        // declared agent and not a class the test picked.
        String agentName = app.getApplicationInfo().backupAgentName;
        assertEquals("com.fenvolia.common8.PrefsBackupAgent", agentName);
        BackupAgent agent = Robolectric.buildBackupAgent(Class.forName(agentName).asSubclass(BackupAgent.class)).create().get();

        // BackupAgentHelper exposes no getter for its helpers, so reflection reaches the
        // dispatcher's map; "prefs" has to be the key under which the agent registered its
        // shared-preferences helper.
        Object dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
        Map<String, Object> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups");
        // Exactly one preference group is backed up: the app's default shared preferences file.
        assertArrayEquals(new String[] { PreferenceManager.getDefaultSharedPreferencesName(app) }, files);
    }

    @Test
    public void downloadServiceBroadcastsTheMatchOrTheError() throws Exception {
        // With the pattern "version (\d+)" and group 1, the body "app version 42 ok" yields the
        // extracted text "42", which is what the result extra must hold.
        serve("/version", 200, "app version 42 ok".getBytes("UTF-8"));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        startService(new Intent(app, ServiceDownloadString.class).setData(Uri.parse(base + "/version"))
                .putExtra(ServiceDownloadString.DOWNLOAD_ID, "v").putExtra(ServiceDownloadString.DOWNLOAD_PATTERN, "version (\\d+)")
                .putExtra(ServiceDownloadString.DOWNLOAD_PATTERN_GROUP, 1));
        Intent done = waitForBroadcast(ServiceDownloadString.DOWNLOAD_DONE);
        assertEquals("42", done.getStringExtra(ServiceDownloadString.DOWNLOAD_RESULT));
        assertEquals("v", done.getStringExtra(ServiceDownloadString.DOWNLOAD_ID));
        assertEquals(app.getPackageName(), done.getPackage());

        // The server's only context is "/version", so HttpServer answers "/missing" with 404, and
        // the service has to report DOWNLOAD_ERROR under the id "m".
        startService(new Intent(app, ServiceDownloadString.class).setData(Uri.parse(base + "/missing"))
                .putExtra(ServiceDownloadString.DOWNLOAD_ID, "m"));
        Intent error = waitForBroadcast(ServiceDownloadString.DOWNLOAD_ERROR);
        assertEquals("m", error.getStringExtra(ServiceDownloadString.DOWNLOAD_ID));

        // A host that can't be reached fails the request itself, still under its own id.
        shadowOf(app).clearBroadcastIntents();
        // The clear just above matters: waitForBroadcast stops as soon as any DOWNLOAD_ERROR is
        // present, so the earlier "m" error would otherwise end the wait before this request has
        // failed.
        startService(new Intent(app, ServiceDownloadString.class).setData(Uri.parse("http://unreachable.example/version"))
                .putExtra(ServiceDownloadString.DOWNLOAD_ID, "u"));
        assertEquals("u", waitForBroadcast(ServiceDownloadString.DOWNLOAD_ERROR).getStringExtra(ServiceDownloadString.DOWNLOAD_ID));
    }

    @Test
    public void imageDialogShowsTheImageAndClosesOnTap() throws Exception {
        // The launcher icon is read from the module's res folder, relative to the working
        // directory, so the server returns a real PNG that can be decoded.
        serve("/picture.png", 200, Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath()));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageDialog.show(caller, "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png", "t");
        // ImageDialog.show only starts an activity; the started intent is opened here so that the
        // dialog screen actually runs.
        Activity dialog = open(shadowOf(caller).getNextStartedActivity());

        final ImageView image = (ImageView) dialog.findViewById(R.id.imageViewDialog);
        // The picture arrives in the background, so the test polls until the ImageView has a
        // drawable before tapping it.
        waitUntil("image", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return image.getDrawable() != null;
            }
        });
        image.performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void bigPictureNotificationDeletesItsCachedPictureWhenDismissed() throws Exception {
        serve("/picture.png", 200, Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath()));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
        // Built as the library's callers build their notifications.
        new NotificationInfo(app).setTitle("Picture").setText("A new picture").setPictureUrl(url)
                .setPictureFileName("picture.png").notifyAutomaticType();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitUntil("notification", () -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        // A picture turns the notification into the big-picture template rather than a plain text
        // one.
        assertEquals(Notification.BigPictureStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Picture", posted.extras.getString(Notification.EXTRA_TITLE));
        // ImageManager maps the same name, "picture.png", to the cache file, which must exist
        // while the notification is shown.
        File cached = ImageManager.getCacheFile(app, "picture.png");
        assertTrue(cached.exists());

        // Dismissing it starts the service that deletes the cached picture.
        Intent delete = shadowOf(posted.deleteIntent).getSavedIntent();
        // The delete intent is a service PendingIntent, so dismissing the notification starts
        // ServiceDeletePicture rather than sending a broadcast.
        assertTrue(shadowOf(posted.deleteIntent).isServiceIntent());
        assertEquals(ServiceDeletePicture.class.getName(), delete.getComponent().getClassName());
        // Running the saved intent directly performs what the system would do on dismissal, and
        // the cached file has to be gone afterwards.
        startService(delete);
        assertFalse(cached.exists());

        // Without a cache name the picture can't be kept, but the notification is still posted.
        new NotificationInfo(app).setTitle("Unnamed").setText("No cache name").setPictureUrl(url).notifyAutomaticType();
        // The count rises from 1 to 2 because the first notification is still posted; the second
        // one is added beside it.
        waitUntil("unnamed notification", () -> notifications.size() == 2);
    }

    @Test
    public void notificationsShowTheirActionsAndTheirExpandedTitle() {
        // An action without an icon of its own, as the one-argument constructor leaves it.
        new NotificationInfo(app).setId("a").setTitle("Door").setText("Open").setAction1(new Intent("open"))
                .setAction1Label("Open it").notifyAutomaticType();
        // Several lines given through setTexts produce the inbox template, and setTitleExpanded
        // fills the big-title extra instead of replacing the normal title.
        new NotificationInfo(app).setId("l").setTitle("Rooms").setTitleExpanded("All rooms")
                .setTexts(new String[] { "Kitchen", "Garage" }).notifyAutomaticType();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications are looked up by the hashCode of the string id given to setId, so "a" and
        // "l" are posted under two different ids.
        assertEquals("Open it", notifications.getNotification("a".hashCode()).actions[0].title);
        Notification list = notifications.getNotification("l".hashCode());
        assertEquals(Notification.InboxStyle.class.getName(), list.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("All rooms", list.extras.getString(Notification.EXTRA_TITLE_BIG));
    }

    @Test
    public void lastUpdateWithoutAnUpdateIsLogged() {
        final List<String> logged = new ArrayList<String>();
        // The constructor itself logs the update, so the message is recorded before the object is
        // even assigned; a null update shows up as "null" in that text.
        new LastReceivedUpdate<String>(app, null, true) {
            protected Class<?> getActivityConfigClass() {
                return null;
            }

            protected void insertLog(String message) {
                logged.add(message);
            }
        };
        assertEquals(Arrays.asList("New update: null;"), logged);
    }

    @Test
    public void itemDbFiltersIgnoringCaseRestoresItsBackupAndKeepsForeignKeys() throws IOException {
        // The override makes "message" reference rooms(id), so the CREATE statement has a foreign
        // key clause that can be checked later.
        RoomDb db = new RoomDb(app) {
            @Override
            protected void addForeignKeys(StringBuilder sb) {
                addForeignKey(sb, "message", "rooms", "id");
            }
        };
        // Recent writes wait in the write-ahead log, as where the system opens it in that mode.
        db.setWriteAheadLoggingEnabled(true);
        db.insert(room("Kitchen"));
        // With ignoreCase true, the lower-case "kitchen" filter still finds the stored "Kitchen";
        // the query returns the one row.
        assertEquals(1, db.find(true, new Pair<String, String>("id", "NULL|NULL|KITCHEN"), new Pair<String, String>("message", "kitchen")).size());
        // A filter whose value is null does not exclude the row; the stored room is still found.
        assertEquals(1, db.find(true, new Pair<String, String>("message", null)).size());
        // sqlite_master keeps each table's CREATE text, which is the only place the foreign key
        // clause can be seen after creation.
        Cursor sql = db.getReadableDatabase().rawQuery("SELECT sql FROM sqlite_master WHERE name = ?", new String[] { "rooms" });
        sql.moveToFirst();
        assertTrue(sql.getString(0), sql.getString(0).contains("FOREIGN KEY(message) REFERENCES rooms(id)"));
        sql.close();

        // The backup holds just Kitchen; Garage is added afterwards, so after restore only one row
        // is left, which shows the restore replaced the data.
        db.backup();
        db.insert(room("Garage"));
        db.restore();
        assertEquals(1, db.selectAll().size());
        db.close();
    }

    @Test
    public void adScreenShowsItsBuiltInListAndForwardsOnOk() throws Exception {
        // The extra x=1 is passed in so that the test can later check it was carried over to the
        // forwarded activity.
        AdScreen screen = Robolectric.buildActivity(AdScreen.class, new Intent().putExtra("x", 1)).setup().visible().get();
        // The subclass flag shows that executeMainActivityFunction ran while the activity was
        // being set up.
        assertTrue(screen.mainFunctionRan);
        assertEquals("These are not generic ads. These are other Tasker plugins that I think you might find useful.",
                ((TextView) screen.findViewById(R.id.textViewHeader)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listViewAds);
        ListAdapter ads = list.getAdapter();
        // Two ads come from the built-in list, and the ads preference has been written even though
        // the local host returned nothing.
        assertEquals(2, ads.getCount());
        assertEquals("com.fenvolia.autoremote", ((Ad) ads.getItem(0)).getPackageName());
        assertNotNull(Preferences.getScreenPreference(app, "adsjsonpref"));

        // Tapping row 1 opens a store details URL for that ad's package, which is read from the
        // started activity's data.
        list.performItemClick(ads.getView(1, null, list), 1, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.fenvolia.autobarcode",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // OK forwards to getActivityToCall, and the original extras go along with it.
        screen.findViewById(R.id.buttonOk).performClick();
        Intent forwarded = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdScreen.FORWARD_TO, forwarded.getComponent().getClassName());
        assertEquals(1, forwarded.getIntExtra("x", 0));
        // Feeding RESULT_OK back from the forwarded activity makes the ad screen finish with that
        // same result code.
        shadowOf(screen).receiveResult(forwarded, Activity.RESULT_OK, new Intent().putExtra("done", true));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The ads host answered nothing: no error was shown.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void objectListShowsTheStoreRowsAndItsHelp() {
        // The rows are written through a separate helper that is then closed, so the activity
        // reads them from the same "rooms" database file.
        RoomDb db = new RoomDb(app);
        db.insert(room("Kitchen"));
        db.insert(room("Garage"));
        db.close();
        Rooms rooms = Robolectric.buildActivity(Rooms.class).setup().visible().get();
        // Letting posted work run first makes sure the list adapter has been filled before it is
        // inspected.
        idle();
        ListAdapter rows = rooms.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        // Rows appear in the order they were inserted: Kitchen first, then Garage.
        assertEquals("Kitchen", ((Log) rows.getItem(0)).getMessage());
        assertEquals("Garage", ((Log) rows.getItem(1)).getMessage());

        // Help: the page can't be fetched from here, so the dialog stays as it is, with no error.
        shadowOf(rooms).clickMenuItem(R.id.config_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof DialogInfo);
        assertTrue(help.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void browseForFilesPutsThePickedFilesInThePreference() throws Exception {
        // The settings screen gives BrowseForFiles a real PreferenceActivity and text preference
        // to attach to.
        PreferenceActivitySingle<?> screen = openServiceScreen();
        // Nothing in the app browses yet; a host adds it to one of its text preferences.
        final EditTextPreference files = (EditTextPreference) screen.findPreference("config_LedOn");
        // Request code 5 ties the picker's result back to this helper; constructing it installs
        // the click listener used below.
        BrowseForFiles browse = new BrowseForFiles(screen, 5, files, true);

        // A click does not open the picker at once; it first asks for confirmation.
        files.getOnPreferenceClickListener().onPreferenceClick(files);
        AlertDialog ask = latestAlert();
        assertEquals("Browse for files?", String.valueOf(shadowOf(ask).getMessage()));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker asks for content with multiple selection allowed, matching the true passed to
        // the constructor.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        ClipData picked = ClipData.newRawUri("files", Uri.parse("file:///sdcard/a.png"));
        picked.addItem(new ClipData.Item(Uri.parse("file:///sdcard/b.png")));
        Intent result = new Intent();
        result.setClipData(picked);
        // The same request code 5 must be passed back, or the result would not belong to this
        // helper.
        browse.handleBrowseFiles(5, Activity.RESULT_OK, result);
        waitUntil("picked files", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return files.getText() != null;
            }
        });
        assertEquals("/sdcard/a.png,/sdcard/b.png", files.getText());
    }

    @Test
    public void systemIconPreferenceShowsAndKeepsThePickedIcon() {
        PreferenceActivitySingle<?> screen = openServiceScreen();
        // No screen of the app has one yet; a settings screen adds it as its last row.
        SystemIconPreference icon = new SystemIconPreference(screen, null);
        icon.setKey("config_Icon");
        PreferenceScreen root = screen.getPreferenceScreen();
        root.addPreference(icon);
        idle();
        // Before any pick, the summary already names the default icon "ic_launcher".
        assertEquals("Icon: ic_launcher", icon.getSummary());

        // The newly added icon row is the last item of the root adapter, so clicking count - 1
        // opens its dialog.
        root.onItemClick(null, null, root.getRootAdapter().getCount() - 1, 0);
        ListView icons = (ListView) icon.getDialog().findViewById(R.id.listViewSystemIcons);
        // The name is read from row 1's own view, so the assertions do not depend on how the icon
        // list is ordered.
        View row = icons.getAdapter().getView(1, null, icons);
        String name = ((TextView) row.findViewById(R.id.textViewIconName)).getText().toString();
        // Picking closes the dialog and stores the name under "config_Icon", and the summary
        // follows the stored name.
        icons.performItemClick(row, 1, 1);
        idle();
        assertFalse(icon.getDialog() != null && icon.getDialog().isShowing());
        assertEquals("Icon: " + name, icon.getSummary());
        assertEquals(name, icon.getSharedPreferences().getString("config_Icon", null));

        // Shown again on a new screen and closed with back, it keeps the saved icon.
        SystemIconPreference again = new SystemIconPreference(screen, null);
        again.setKey("config_Icon");
        root.addPreference(again);
        idle();
        root.onItemClick(null, null, root.getRootAdapter().getCount() - 1, 0);
        // Cancel is what a back press does; it must leave the previously saved name in place.
        again.getDialog().cancel();
        idle();
        assertEquals(name, again.getSharedPreferences().getString("config_Icon", null));
    }

    @Test
    public void tutorialVideoPlaysTheIdTheServerNamesOrAsksForHelpByMail() throws Exception {
        // The server answers the tutorial lookup for "Main" with the video id "vid42".
        serve("/Help/Tutorials/Video/Main", 200, "vid42".getBytes("UTF-8"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tutorials host is answered by the local server, as a proxy on this machine.
        String closedPort = System.getProperty("http.proxyPort");
        // Pointing the HTTP proxy port at the local server sends the tutorial host's requests
        // here; the finally block puts the old value back for later tests.
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        try {
            Intent video = tutorialVideo(activity, "Main", true);
            assertEquals(Intent.ACTION_VIEW, video.getAction());
            // The id returned by the server becomes the data of a view intent.
            assertEquals("vnd.youtube:vid42", video.getDataString());
            // Playing the same id starts an activity whose data equals the looked-up intent's
            // data.
            Util8.playTutorialVideo(activity, "vid42", "key");
            assertEquals(video.getData(), shadowOf(activity).getNextStartedActivity().getData());

            // No video for this screen: the server answers 404.
            Intent mail = tutorialVideo(activity, "Missing", false);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("Help me!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("the Missing screen"));
        } finally {
            System.setProperty("http.proxyPort", closedPort);
        }
    }

    /**
     * Calls YoutubeVideoManager.getId and waits for its callback; the intent and flag are kept in
     * one-element arrays because values captured by the callback must be effectively final.
     */
    private static Intent tutorialVideo(Activity activity, String screen, boolean expectVideo) throws InterruptedException {
        final Intent[] found = new Intent[1];
        final Boolean[] video = new Boolean[1];
        YoutubeVideoManager.getId(activity, screen, "key", new Action2<Intent, Boolean>() {
            public void run(Intent intent, Boolean isVideo) {
                found[0] = intent;
                video[0] = isVideo;
            }
        });
        waitUntil("tutorial video of " + screen, () -> found[0] != null);
        assertEquals(expectVideo, video[0]);
        return found[0];
    }

    @Test
    public void tutorialShowsEachStepOnceAndInstructionsCanBeTurnedOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first call shows the dialog; the tutorial remembers the step as seen once it has
        // been shown.
        DialogTutorial.show(activity, "scan", 2, 1);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        // Step 1 was seen: showing it again does nothing, and step 2 is next.
        DialogTutorial.show(activity, "scan", 2, 1);
        // The repeated call for step 1 shows nothing new, so the latest dialog is still the first
        // one.
        assertSame(first, ShadowDialog.getLatestDialog());
        DialogTutorial.show(activity, "scan", 2, 2);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        final int[] closes = new int[1];
        Runnable onClose = () -> closes[0]++;
        // The key "showHowTo" is where the "don't show again" choice is stored, so a new dialog
        // with the same key reads it.
        DialogInstructions instructions = new DialogInstructions(activity, "showHowTo", "How to Use", "Pick a device", onClose, null);
        instructions.show();
        assertTrue(instructions.isShowing());
        // Ticking the box before closing saves the choice; the close callback runs exactly once
        // here.
        instructions.findViewById(R.id.checkboxDontShow).performClick();
        instructions.findViewById(R.id.buttonClose).performClick();
        assertFalse(instructions.isShowing());
        assertEquals(1, closes[0]);
        // Not shown again, but the caller still goes on as if it had been closed.
        DialogInstructions again = new DialogInstructions(activity, "showHowTo", "How to Use", "Pick a device", onClose, null);
        again.show();
        assertFalse(again.isShowing());
        assertEquals(2, closes[0]);
    }

    @Test
    public void inputDialogsHandWhatIsTypedOrPickedToTheirCallbacks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<String>();
        Action<String> keep = new Action<String>() {
            public void run(String value) {
                got.add(value);
            }
        };
        // The field starts with "old", and the typed "Kitchen" replaces it before OK hands it to
        // keep.
        AlertDialog input = DialogInput.show(activity, "Rename", "New name?", "old", keep);
        ((EditText) shadowOf(input).getView()).setText("Kitchen");
        press(input, AlertDialog.BUTTON_POSITIVE);

        // With "minutes" preselected and nothing changed, OK hands back "minutes".
        DialogInputCombo.show(activity, "Unit", "Which unit?", new String[] { "seconds", "minutes" }, "minutes", keep);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);

        new DialogSingleChoice(activity, "Pick", new String[] { "a", "b", "c" }, false).show(keep);
        // Row 2 of a, b, c is chosen and confirmed with OK, giving "c".
        pick(latestAlert().getListView(), 2);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);

        // Names are shown, the id is handed back, and a tap alone picks.
        DialogSingleChoiceEntries entries = new DialogSingleChoiceEntries();
        entries.add(new DialogSingleChoiceEntry("id1", "One"));
        entries.add(new DialogSingleChoiceEntry("id2", "Two"));
        new DialogSingleChoice(activity, "Pick", entries, 0, true).show(keep);
        AlertDialog single = latestAlert();
        // Tapping row 1 hands back its id, "id2", not its shown name, and closes the dialog
        // without OK.
        pick(single.getListView(), 1);
        assertFalse(single.isShowing());

        ArrayList<DialogMultiChoiceEntry> checks = new ArrayList<DialogMultiChoiceEntry>();
        checks.add(new DialogMultiChoiceEntry("Mon", false));
        checks.add(new DialogMultiChoiceEntry("Tue", true));
        // Mon starts unchecked and is toggled on by the tap, while Tue stays checked; OK writes
        // both back into the entries and runs the callback.
        new DialogMultiChoice(activity, "Days", checks).show(() -> got.add("days"));
        pick(latestAlert().getListView(), 0);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(checks.get(0).isSelected());
        assertTrue(checks.get(1).isSelected());

        Dialog3Choices.show(activity, "Share", "Share it?", "Share", "Best", "Don't", null, null, () -> got.add("third"));
        // The neutral button is tied to the last callback, so pressing it adds "third".
        press(latestAlert(), AlertDialog.BUTTON_NEUTRAL);

        final AtomicBoolean worked = new AtomicBoolean();
        // The work runs in the background while a ProgressDialog is shown; finished dismisses it
        // and then runs its callback.
        DialogProgress progress = DialogProgress.show(activity, "Please Wait", "Working...", () -> worked.set(true));
        waitUntil("work", worked::get);
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ProgressDialog && shown.isShowing());
        progress.finished(() -> got.add("finished"));
        idle();
        assertFalse(shown.isShowing());

        // The callbacks fire in the order the dialogs were used, and each dialog adds exactly one
        // value.
        assertEquals(Arrays.asList("Kitchen", "minutes", "c", "id2", "days", "third", "finished"), got);
    }

    /** The Bluetooth Service screen, opened as Tasker opens it. */
    private PreferenceActivitySingle<?> openServiceScreen() {
        // The edit-setting action with the service screen's class name opens that screen the same
        // way the plugin host does.
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .setClassName(app, "com.fenvolia.autobluetooth.activity.ActivityConfigBluetoothService");
        return (PreferenceActivitySingle<?>) open(edit);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog hands a button's tap to its listener through the looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Taps the row, as a finger does. */
    private static void pick(ListView list, int position) {
        // The position is passed both as the row position and as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static Log room(String name) {
        // Log doubles as the stored item, with its message holding the room's name.
        Log room = new Log();
        room.setMessage(name);
        return room;
    }

    /** A host's subclass of the ad screen. */
    public static class AdScreen extends ActivityAd {
        /**
         * Fully qualified class name that the OK button must forward to.
         */
        static final String FORWARD_TO = "com.fenvolia.autobluetooth.activity.ActivityMain";
        /**
         * Set only by executeMainActivityFunction, so the test can see that the hook was called.
         */
        boolean mainFunctionRan;

        @Override
        protected void executeMainActivityFunction() {
            mainFunctionRan = true;
        }

        @Override
        protected String getActivityToCall() {
            return FORWARD_TO;
        }

        @Override
        protected boolean showAds() {
            // Returning true makes the screen build and show its ad list.
            return true;
        }
    }

    /** A host's subclass of the object list, over its own store. */
    public static class Rooms extends ActivityObjectList<RoomDb, LogAdapter, Logs, Log, LogControl> {
        @Override
        protected boolean isLite() {
            return true;
        }

        @Override
        protected void notifyException(Throwable t) {
        }

        @Override
        protected LogAdapter getAdapter() {
            // db is the helper from getDbHelper; every stored row goes to the list through the log
            // adapter.
            return new LogAdapter(this, db.selectAll(), new LogControlFactory(), getListView());
        }

        @Override
        protected void onItemClicked(Log selected) {
        }

        @Override
        protected void addItem() {
        }

        @Override
        protected RoomDb getDbHelper() {
            // A new helper on the same "rooms" database file that the test wrote to.
            return new RoomDb(this);
        }

        @Override
        protected String getItemTypeName() {
            return "room";
        }
    }

    /**
     * Minimal store: a database named "rooms" at version 1, holding a "rooms" table with one text
     * column, "message".
     */
    public static class RoomDb extends ItemDB<Logs, Log, LogControl> {
        RoomDb(Context context) {
            super(context, "rooms", 1);
        }

        @Override
        protected Logs getEmptyItems() {
            return new Logs();
        }

        @Override
        protected String getTableName() {
            return "rooms";
        }

        @Override
        protected void addSpecificColumns(StringBuilder sb) {
            addTextColumn(sb, "message");
        }

        @Override
        protected void fillContentValues(ContentValues cv, Log item) {
            cv.put("message", item.getMessage());
        }

        @Override
        protected void fillItem(Log item, Cursor cursor) {
            item.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        }

        @Override
        protected Log getEmptyItem() {
            return new Log();
        }

        @Override
        protected void notifyException(Context c, Throwable ex) {
            // Throwing turns any database error into a test failure instead of a silent report.
            throw new AssertionError(ex);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Exposes selectWithFilter with its first argument fixed to false; SafeVarargs is allowed
         * here only because the method is final.
         */
        @SafeVarargs
        final Logs find(boolean ignoreCase, Pair<String, String>... filters) {
            return selectWithFilter(false, ignoreCase, filters);
        }
    }

    private void serve(String path, final int status, final byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which callers read back through
        // server.getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Every request under the path prefix gets the same status and body, and the
                // content length is set to the body's length in bytes.
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /**
     * Polls all broadcasts sent so far on each check and keeps the last one with the action;
     * broadcasts from earlier steps count too unless they were cleared.
     */
    private Intent waitForBroadcast(final String action) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitUntil(action, new BooleanSupplier() {
            public boolean getAsBoolean() {
                for (Intent sent : shadowOf(app).getBroadcastIntents())
                    if (action.equals(sent.getAction()))
                        found[0] = sent;
                return found[0] != null;
            }
        });
        return found[0];
    }
}
