package com.fenvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Android's part in the tests: starts activities and services as the manifest resolves them, runs
 * the main looper, and keeps web requests on this machine.
 */
public class AndroidHost {

    /**
     * The one activity the manifest resolves the intent to, created and shown.
     */
    public static Activity open(Intent intent) {
        List<ResolveInfo> matches = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Zero or several matches fail the test, with the intent in the message, rather than
        // picking one.
        assertEquals("manifest entries for " + intent, 1, matches.size());
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // steps posted to the main looper.
        Activity activity = Robolectric.buildActivity(classOf(matches.get(0).activityInfo.name, Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    public static void startService(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertNotNull("no manifest entry for " + intent, info);
        // No flags and start id 1, as for a first start.
        Robolectric.buildService(classOf(info.serviceInfo.name, Service.class), intent).create().startCommand(0, 1);
        idle();
    }

    private static <T> Class<? extends T> classOf(String name, Class<T> type) {
        try {
            // A class of the wrong type fails with ClassCastException; a missing class becomes a
            // test failure.
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For work that the project runs on its own threads and that answers on the main looper.
     */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Deadline of 10 s (10,000,000,000 ns). nanoTime does not jump when the wall clock is
        // changed.
        long end = System.nanoTime() + 10000000000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end)
                throw new AssertionError("timed out waiting for " + what);
            // Each round runs the replies posted to the main looper, then sleeps 20 ms to give the
            // working threads time.
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * The hosts the code names (ads, help, updates) can't be reached from here: their requests go
     * to a closed port on this machine instead, while hosts on this machine are reached directly.
     * Set once for the whole run, since a fetch thread may outlive its test.
     */
    public static void keepWebRequestsLocal() throws IOException {
        // A proxy already set, by an earlier call or on the command line, is kept, so the first
        // chosen port stays in use for the run.
        if (System.getProperty("https.proxyHost") != null)
            return;
        // Port 0 lets the system pick a free port. Closing the socket leaves nothing listening
        // there, so proxied connections are refused at once.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        for (String scheme : new String[] { "http", "https" }) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", Integer.toString(socket.getLocalPort()));
        }
    }
}
