/*
 * Tests the achievements code end to end under Robolectric. Unlocking through UtilAchievements
 * posts a notification whose tap opens the list. Sharing an achievement builds a send intent whose
 * deep link is parsed back into a saved referral. Save slots load independently, and score
 * increments are submitted or skipped depending on what the board and list hold. setUp clears the
 * static helpers and the slot map so no test sees another's context or states. Background work is
 * awaited with waitUntil, which idles the main looper between polls, and signInFailing makes a set
 * number of the next sign-ins fail.
 */
package com.fenvolia.achievements;

import static com.fenvolia.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.achievements.activity.ActivityAchievementsList;
import com.fenvolia.achievements.activity.ActivityLeaderboards;
import com.fenvolia.autobluetooth.R;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.action.Action;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.PlusShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The achievements helpers keep the context of their first use for the process.
        ReflectionHelpers.setStaticField(UtilAchievements.class, "achievements", null);
        ReflectionHelpers.setStaticField(UtilAchievements.class, "leaderboards", null);
        // A fresh empty map rather than null, so each test starts with no AppStateFenvolia held
        // for any slot key.
        ReflectionHelpers.setStaticField(CloudSaveState.class, "appStates", new HashMap<Integer, AppStateFenvolia>());
    }

    @Test
    public void listShowsAchievementUnlockedThroughUtilAchievements() throws Exception {
        // The last argument is the step total; 0 makes this a one-step achievement. The hidden one
        // below must never show up as a list row.
        Games.Achievements.defineForTest("test-first-scan", "First Scan", "Scan once", Achievement.STATE_REVEALED, 0);
        Games.Achievements.defineForTest("test-secret", "Secret", "Hidden one", Achievement.STATE_HIDDEN, 0);

        // The unlock answers off the main thread with a notification, so the test polls the
        // notification manager instead of asserting at once.
        UtilAchievements.unlockAchievement(app, "test-first-scan");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("unlock notification", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return shadowOf(nm).getAllNotifications().size() > 0;
            }
        });
        assertTrue(UtilAchievements.isAchievementUnlockedLocally(app, "test-first-scan"));
        Notification unlocked = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("First Scan", unlocked.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, unlocked.actions.length);

        // Tapping the notification opens the list: the unlocked achievement, not the hidden one.
        final ActivityAchievementsList list = (ActivityAchievementsList) open(shadowOf(unlocked.contentIntent).getSavedIntent());
        // The list adapter stays null until loading has finished, so a non-null adapter marks the
        // list as ready.
        waitUntil("achievements list", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list.getListAdapter() != null;
            }
        });
        ListAdapter rows = list.getListAdapter();
        // position returns -1 when no row carries the id, so this proves the hidden achievement
        // has no row.
        assertEquals(-1, position(rows, "test-secret"));
        int shown = position(rows, "test-first-scan");
        assertEquals(Achievement.STATE_UNLOCKED, ((Achievement) rows.getItem(shown)).getState());
        View row = rows.getView(shown, null, list.getListView());
        // Builds the real row view and checks its label text exactly, including the points suffix.
        assertEquals("First Scan: 0 points", ((TextView) row.findViewById(R.id.text_achievement_name)).getText().toString());

        // The leaderboards screen signs in, shows the score board and closes.
        final Activity boards = open(new Intent(app, ActivityLeaderboards.class));
        // The leaderboards screen finishes once it has started the board intent, so finishing is
        // the signal that the next started activity can be read.
        waitUntil("leaderboard shown", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return boards.isFinishing();
            }
        });
        Intent board = shadowOf(boards).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", board.getAction());
        assertEquals(app.getString(R.string.leaderboard_score), board.getStringExtra("leaderboardId"));
    }

    @Test
    public void sharedAchievementLinkSavesItsReferral() throws Exception {
        // Defined as already unlocked, so it can be shared without an unlock step first.
        Games.Achievements.defineForTest("test-shared", "Shared", "Share one", Achievement.STATE_UNLOCKED, 0);
        final ActivityAchievementsList list = (ActivityAchievementsList) open(new Intent(app, ActivityAchievementsList.class));
        waitUntil("achievements list", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list.getListAdapter() != null;
            }
        });

        // Share an unlocked achievement from the list.
        ListView rows = list.getListView();
        // Clicking the row opens a dialog, and its positive button starts the share screen.
        rows.performItemClick(null, position(rows.getAdapter(), "test-shared"), 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the start posted by the button be recorded before getNextStartedActivity
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        final Activity share = open(shadowOf(list).getNextStartedActivity());
        waitUntil("share", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return share.isFinishing();
            }
        });
        // Once the share screen has finished, the ACTION_SEND intent it started carries both the
        // post text and the deep link.
        Intent post = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, post.getAction());
        String text = post.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("\"Shared\" Achievement in " + app.getString(R.string.app_name)));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        String deepLinkId = PlusShare.getDeepLinkId(post);
        // The deep-link id is URL-encoded JSON of an AchievementReferral. Decoding it gives the id
        // that the saved referral must match.
        AchievementReferral sent = UtilGson.getGson().fromJson(URLDecoder.decode(deepLinkId, "UTF-8"), AchievementReferral.class);
        assertNotNull(sent.getId());

        // Someone opens the shared link: the referral is saved (state key 1) and the list opens.
        Intent link = new Intent("com.google.android.apps.plus.VIEW_DEEP_LINK", Uri.parse("vnd.google.deeplink://achievements"))
                .addCategory(Intent.CATEGORY_BROWSABLE).putExtras(post);
        // open resolves this browsable deep-link intent through the manifest. The parsing activity
        // is expected to be finishing at once, having started the list.
        Activity parse = open(link);
        assertTrue(parse.isFinishing());
        assertEquals(ActivityAchievementsList.class.getName(), shadowOf(parse).getNextStartedActivity().getComponent().getClassName());
        final AtomicReference<CloudSaveReferral> saved = new AtomicReference<CloudSaveReferral>();
        // load answers through its callback, possibly later on another thread, so the result is
        // captured in an AtomicReference and polled for.
        CloudSaveState.load(app, 1, CloudSaveReferral.class, new Action<CloudSaveReferral>() {
            public void run(CloudSaveReferral referral) {
                saved.set(referral);
            }
        });
        waitUntil("saved referral", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return saved.get() != null;
            }
        });
        assertEquals(sent.getId(), saved.get().getReferral().getId());
    }

    @Test
    public void eachSaveSlotLoadsItsOwnStateAndAnEmptySlotStillAnswers() throws Exception {
        // Signed out, slots 1 and then 0 are saved on the device only; slot 1 loads its own.
        final AchievementReferral referral = new AchievementReferral().setId(UUID.randomUUID());
        // Each call gets its own failing sign-in, and signInFailing returns only after that
        // failure was used, so the three steps run one after another.
        signInFailing(1, () -> new CloudSaveReferral(app).setReferral(referral).save());
        // Slot 0 is written after slot 1 with a different random id. Loading slot 1 and still
        // getting the first id therefore shows that the slots don't overwrite each other.
        signInFailing(1, () -> new AppStateFenvolia(app, 0).save(new CloudSaveReferral(app).setReferral(new AchievementReferral().setId(UUID.randomUUID()))));
        final AtomicReference<CloudSaveReferral> local = new AtomicReference<CloudSaveReferral>();
        // The assertion that follows relies on the load callback having run by the time the failed
        // sign-in was answered.
        signInFailing(1, () -> CloudSaveState.load(app, 1, CloudSaveReferral.class, local::set));
        assertEquals(referral.getId(), local.get().getReferral().getId());

        // Signed in, slot 2, never saved, answers with no state.
        final AtomicBoolean answered = new AtomicBoolean();
        // answered becomes true only for a null state, so a slot that wrongly returned data would
        // make the wait time out.
        CloudSaveState.load(app, 2, CloudSaveReferral.class, state -> answered.set(state == null));
        waitUntil("empty slot answered", answered::get);
    }

    @Test
    public void scoresOfIncrementsAndOfAFirstScoreWithoutTheList() throws Exception {
        // No score on the board yet and the achievements list can't be read: nothing is submitted.
        Map<String, Long> scores = ReflectionHelpers.getField(Games.Leaderboards, "scores");
        scores.clear();
        // Two sign-ins are set to fail during this increment, and the helper waits until both were
        // used.
        signInFailing(2, () -> UtilAchievements.getLeaderboards(app).incrementScore("test-first-scan"));
        assertTrue(scores.isEmpty());

        // An increment of several steps that reaches the total unlocks the achievement.
        Games.Achievements.defineForTest("test-steps", "Steps", "Three steps", Achievement.STATE_REVEALED, 3);
        // Three steps equal the total of 3 defined just above, so this single call reaches the
        // total.
        UtilAchievements.getAchievements(app).unlockAchievement("test-steps", 3);
        waitUntil("incremental unlock", () -> UtilAchievements.isAchievementUnlockedLocally(app, "test-steps"));
    }

    /**
     * Runs the calls with the next sign-ins failing, and returns once those failures were answered.
     */
    private static void signInFailing(int failures, Runnable calls) throws InterruptedException {
        // Clearing the cached client forces a new connect, so the failure counter applies to the
        // calls that follow.
        ReflectionHelpers.setStaticField(GoogleApiClientGamesGetter.class, "googleApiClient", null);
        // Each failed connect counts this field down, so the wait for zero ends once every
        // requested failure has been used.
        GoogleApiClient.failConnectsForTest = failures;
        try {
            calls.run();
            waitUntil("failed sign-ins", () -> GoogleApiClient.failConnectsForTest == 0);
        } finally {
            // The reset sits in finally, so a timeout can't leave later sign-ins in this or other
            // tests failing.
            GoogleApiClient.failConnectsForTest = 0;
        }
    }

    /**
     * The stand-in keeps the achievements of earlier tests, so rows are found by id.
     */
    private static int position(ListAdapter rows, String achievementId) {
        // Linear scan by achievement id, returning the first matching position.
        for (int i = 0; i < rows.getCount(); i++)
            if (((Achievement) rows.getItem(i)).getAchievementId().equals(achievementId))
                return i;
        return -1;
    }
}
