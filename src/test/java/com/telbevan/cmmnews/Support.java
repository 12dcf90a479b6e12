/*
 * Gives every test class the same server, an application context with a signing certificate set,
 * and a polling wait that keeps the main looper running.
 */
package com.telbevan.cmmnews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.ReplacementServer;

/** Shared test set-up: the replacement server, the host's signing certificate, waiting. */
public class Support {
	/**
	 * Started lazily on first use and shared by all tests; the method is synchronized so only one
	 * server is ever started.
	 */
	private static ReplacementServer server;

	public static synchronized ReplacementServer server() throws Exception {
		if (server == null)
			server = ReplacementServer.start();
		return server;
	}

	public static Context app() {
		Context app = RuntimeEnvironment.getApplication();
		// Set on every call, so each test's package info carries a signing certificate.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0102030405") };
		return app;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks the condition every 10 ms, idling the main looper in between so posted callbacks
		// can make it true; after 10 s it fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
