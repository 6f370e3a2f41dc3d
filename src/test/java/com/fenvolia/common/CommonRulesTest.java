/*
 * Exercises shared helpers under Robolectric: the time stamps in preferences that decide when the
 * lite, update and licence checks run again, string parsing with defaults, the offline achievement
 * list, duplicate handling in Controls, and HTTP GET with retries. The time tests move stored
 * stamps back by hand to make a check due, rather than waiting. They count the broadcasts
 * Robolectric records to tell whether a check ran. The HTTP tests start a JDK HttpServer on the
 * loopback address and stop it in finally, so a failed assert leaves no server bound.
 */
package com.fenvolia.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.appupdates.AppUpdates;
import com.fenvolia.autoapps.BroadcastReceiverAutoApps;
import com.fenvolia.autobluetooth.util.UtilAutoBluetooth;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.adapter.Control;
import com.fenvolia.common.adapter.Controls;
import com.fenvolia.common.web.HttpRequest;
import com.fenvolia.common.web.HttpResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The rules the jobs rest on: the time checks that gate the licence and update checks, the
 * parsing defaults and HTTP GET against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
	/**
	 * One day in milliseconds, 86,400,000. Being a long, it keeps offsets such as before - 8 * DAY
	 * in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * With no stamp, the first isLite call sends one licence broadcast, and a second call within
	 * ten seconds sends none. Moving the liteCheckingBaby stamp back 11 s, just past that window,
	 * makes the next call send another broadcast. isLite reports lite every time.
	 */
	@Test
	public void liteCheckRunsWhenNeverStampedThenWaitsTenSeconds() {
		assertTrue(UtilAutoBluetooth.isLite(app));
		assertEquals(1, autoAppsLicenceRequests());

		assertTrue(UtilAutoBluetooth.isLite(app));
		assertEquals("within 10 s the cached answer is used", 1, autoAppsLicenceRequests());

		Preferences.setScreenPreference(app, "liteCheckingBaby", System.currentTimeMillis() - 11000);
		assertTrue(UtilAutoBluetooth.isLite(app));
		assertEquals(2, autoAppsLicenceRequests());
	}

	/**
	 * With a final true, the five-argument hasPassedDays restamps the key when it reports due, so
	 * a repeat call right after returns false. A stamp 2 days old is not due for a 3-day period
	 * and is left unchanged. The four-argument form reports an absent key as due without writing
	 * it, and it leaves an old stamp as it was.
	 */
	@Test
	public void appUpdatesStampedOnFirstRunAndDayChecksRestampOnlyWhenAsked() {
		long before = System.currentTimeMillis();
		assertEquals("unset time reads as 1970", 1970, Preferences.getScreenPreferenceTime(app, "showAppUpdates").year);
		AppUpdates.showAppUpdates(app);
		long stamp = Preferences.getScreenPreferenceTime(app, "showAppUpdates").toMillis(false);
		// The one-second slack on the lower bound allows for a stamp that is read back without its
		// milliseconds.
		assertTrue(stamp >= before - 1000 && stamp <= System.currentTimeMillis());

		// as AppUpdates asks: due after 3 days, and stamped again when due
		Preferences.setScreenPreference(app, "showAppUpdates", before - 4 * DAY);
		assertTrue(Preferences.hasPassedDays(app, "showAppUpdates", 3, false, true));
		assertTrue(storedLong("showAppUpdates") >= before);
		assertFalse(Preferences.hasPassedDays(app, "showAppUpdates", 3, false, true));
		Preferences.setScreenPreference(app, "showAppUpdates", before - 2 * DAY);
		assertFalse(Preferences.hasPassedDays(app, "showAppUpdates", 3, false, true));
		assertEquals(before - 2 * DAY, storedLong("showAppUpdates"));

		// as the licence check asks: a never-stamped key is due, and nothing is stamped
		assertTrue(Preferences.hasPassedDays(app, "licenseTimeother", 7, false));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("licenseTimeother"));
		Preferences.setScreenPreference(app, "licenseTimeother", before - 8 * DAY);
		assertTrue(Preferences.hasPassedDays(app, "licenseTimeother", 7, false));
		assertEquals(before - 8 * DAY, storedLong("licenseTimeother"));
	}

	/**
	 * Null, empty and %-prefixed strings all fall back to the given default, while "-60" parses as
	 * a negative number. The LED time default is 1000.
	 */
	@Test
	public void parsingFallsBackToDefaults() {
		assertEquals(7, Util.parseInt(null, 7));
		assertEquals(7, Util.parseInt("", 7));
		assertEquals(7, Util.parseInt("%abinterval", 7));
		assertEquals(-60, Util.parseInt("-60", 7));

		assertEquals(Color.RED, Util.getLedColor("#FF0000", Color.WHITE));
		assertEquals(Color.WHITE, Util.getLedColor(null, Color.WHITE));
		assertEquals(Color.WHITE, Util.getLedColor("", Color.WHITE));
		assertEquals(Color.WHITE, Util.getLedColor("%ledcolor", Color.WHITE));

		assertEquals(500, Util.getLedTime("500"));
		assertEquals(1000, Util.getLedTime(null));
		assertEquals(1000, Util.getLedTime("%ledon"));
	}

	/**
	 * Unlocked ids are kept in first-unlock order as one preference string joined by &&#.
	 * Unlocking an id a second time leaves the list unchanged.
	 */
	@Test
	public void offlineAchievementIdsKeptAsSeparatedList() {
		assertTrue(UtilAchievements.getUnlockedOfflineIds(app).isEmpty());
		UtilAchievements.setAchievementUnlockedOffline(app, "first");
		UtilAchievements.setAchievementUnlockedOffline(app, "second");
		UtilAchievements.setAchievementUnlockedOffline(app, "first");
		assertEquals(Arrays.asList("first", "second"), UtilAchievements.getUnlockedOfflineIds(app));
		assertTrue(UtilAchievements.isAchievementUnlockedOffline(app, "second"));
		assertEquals("first&&#second", Preferences.getScreenPreference(app, "achievementsoffline"));
	}

	/**
	 * Controls is given the items a, a. initFromItemsAsync reports true for the first a and false
	 * for the repeat, and only one control is kept. The results are checked right after the call,
	 * so both callbacks must have run by the time it returns.
	 */
	@Test
	public void asyncAddReportsFalseForAnItemAlreadyListed() {
		Controls<Void, String, Control<Void, String>, ArrayList<String>> controls = new Controls<Void, String, Control<Void, String>, ArrayList<String>>(
				new ArrayList<String>(Arrays.asList("a", "a")), null) {
			// Rows are never drawn here, so the control's view methods do nothing and the item
			// resource is 0.
			public Control<Void, String> getNewControlSpecific(String item) {
				return new Control<Void, String>(item) {
					public void updateItem(Context context, View rowView) {
					}

					public void handleClick(View view) {
					}
				};
			}

			public int getItemResource() {
				return 0;
			}
		};
		final List<Boolean> added = new ArrayList<Boolean>();
		controls.initFromItemsAsync(new Action<Boolean>() {
			public void run(Boolean result) {
				added.add(result);
			}
		});
		assertEquals(Arrays.asList(true, false), added);
		assertEquals(1, controls.size());
	}

	/**
	 * A 404 still hands its body back through getResult, with isSuccess false and the status code
	 * in the error message.
	 */
	@Test
	public void httpGetGivesBodyForSuccessAndError() throws IOException {
		HttpServer server = startServer();
		try {
			server.createContext("/ok", exchange -> respond(exchange, 200, "hello"));
			server.createContext("/missing", exchange -> respond(exchange, 404, "not here"));

			HttpResult ok = new HttpRequest().sendGet(url(server, "/ok"));
			assertTrue(ok.isSuccess());
			assertEquals("hello", ok.getResult());

			HttpResult missing = new HttpRequest().sendGet(url(server, "/missing"));
			assertFalse(missing.isSuccess());
			assertEquals("not here", missing.getResult());
			assertTrue(missing.getErrorMessage().contains("404"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The /flaky handler closes its first exchange unanswered. The retry callback then sets
	 * retried, so the second try gets a reply and the callback sees only retry 1. /down never
	 * answers: with 2 as the third argument the callback sees 1 and 2, and then sendGet throws
	 * IOException.
	 */
	@Test
	public void httpGetRetriesFailedTriesThenGivesUp() throws IOException {
		HttpServer server = startServer();
		try {
			final AtomicBoolean retried = new AtomicBoolean();
			server.createContext("/flaky", exchange -> {
				if (retried.get())
					respond(exchange, 200, "second try");
				else
					exchange.close();
			});
			// Closing an exchange without sending headers drops the connection with no response,
			// which the client counts as a failed try.
			server.createContext("/down", HttpExchange::close);

			final List<Integer> retries = new ArrayList<Integer>();
			HttpResult result = new HttpRequest().sendGet(url(server, "/flaky"), 5, 3, nr -> {
				retries.add(nr);
				retried.set(true);
			});
			assertEquals("second try", result.getResult());
			assertEquals(Arrays.asList(1), retries);

			retries.clear();
			try {
				new HttpRequest().sendGet(url(server, "/down"), 5, 2, retries::add);
				fail("no answer should throw");
			} catch (IOException expected) {
			}
			assertEquals(Arrays.asList(1, 2), retries);
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Counts every licence-check broadcast Robolectric has recorded for the application since the
	 * test began, so the count only grows.
	 */
	private int autoAppsLicenceRequests() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE.equals(intent.getAction()))
				count++;
		}
		return count;
	}

	/**
	 * Reads the raw long from the default preferences, or -1 when the key is absent, to show
	 * whether a check wrote a stamp.
	 */
	private long storedLong(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getLong(key, -1);
	}

	private static HttpServer startServer() throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 means
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.start();
		return server;
	}

	private static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * The length passed to sendResponseHeaders must equal the number of bytes written, and closing
	 * the stream ends the exchange.
	 */
	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
