/*
 * Drives the Ralnevan push SDK under Robolectric against the shared ReplacementServer. It covers
 * registration through RegistrationIntentService and its queue, tagging, re-adding the tags of an
 * earlier registration, sending and deleting metrics, rescheduling alarms after boot, and file and
 * location logging. Alarms never fire by themselves here, so each test follows the same order:
 * init schedules an alarm, fire delivers it, and Support.waitFor polls until the background work
 * has reached the server or the queue. setUp resets the server's switches before every test
 * because one server instance is shared by all tests.
 */
package com.ralnevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.ralnevan.sdk.alarm.MetricsIntentService;
import com.ralnevan.sdk.alarm.RalnevanTagManager;
import com.ralnevan.sdk.alarm.RegistrationIntentService;
import com.ralnevan.sdk.alarm.TagIntentService;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.db.MetricsDataAccess;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.queue.QueueManger;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;
import com.telbevan.cmmnews.SplashActivity;
import com.telbevan.cmmnews.Support;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	/**
	 * The same instance for every test, since Support.server starts it only once, so any switch a
	 * test changes must be reset in setUp.
	 */
	private ReplacementServer server;
	private Context app;
	private AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		server = Support.server();
		// Default answers: registration succeeds with status 200, includes an xid, and metric
		// posts are accepted; tests that need failures change these afterwards.
		server.registerStatus = 200;
		server.registerWithoutXid = false;
		server.refuseMetrics(false);
		app = Support.app();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/** Fires the scheduled alarms of the listener; returns how many there were. */
	private int fire(Class<?> listener) {
		// Finds alarms by the "listenerName" extra saved in each alarm's PendingIntent and fires
		// every match. The count lets callers check scheduling, e.g. register expects exactly 1
		// registration alarm after init.
		int fired = 0;
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (listener.getName().equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("listenerName"))) {
				shadowOf(alarms).fireAlarm(alarm);
				fired++;
			}
		}
		// The fired alarm is delivered through the main looper, so nothing runs until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return fired;
	}

	/**
	 * Polls until the queue reports no elements, which means its job was handled; Support.waitFor
	 * fails the test after 10 s.
	 */
	private void waitForEmptyQueue(final QueueManger queue) throws Exception {
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return queue.elementCount() == 0;
			}
		});
	}

	/**
	 * Runs a full first registration and returns the xid the server assigned, which later tests
	 * use as the path key for tags and metrics.
	 */
	private String register() throws Exception {
		RalnevanSDK.init(app);
		assertEquals(1, fire(RegistrationIntentService.class));
		waitForEmptyQueue(RegistrationQueueManger.getRegistrationQueue(app));
		return SdkData.getXid(app);
	}

	@Test
	public void splashStartsRegistrationAndThePushIdReachesTheServerByUpdate() throws Exception {
		// Creating SplashActivity starts the C2DM REGISTER service with the configured sender
		// before any alarm is fired.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent request = shadowOf((android.app.Application) app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("YOUR_PUSH_SENDER_ID", request.getStringExtra("sender"));

		assertEquals(1, fire(RegistrationIntentService.class));
		waitForEmptyQueue(RegistrationQueueManger.getRegistrationQueue(app));
		final String xid = SdkData.getXid(app);
		// The server keeps the registration body by xid, so this checks the appKey and the
		// installID sent with it.
		JSONObject registration = new JSONObject(server.registrations().get(xid));
		assertEquals("YOUR_RALNEVAN_APP_KEY", registration.getString("appKey"));
		assertEquals(SdkData.getDeviceId(app), registration.getString("installID"));
		assertEquals(1, fire(MetricsIntentService.class));
		// the metrics job posts from its own thread; let it land before the update is sent
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.requests().contains("POST http://push.ralnevan.example/api/metrics/" + xid);
			}
		});

		// Google's push service answers with the registration id
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.putExtra("registration_id", "push-id-1"));
		// Delivers the REGISTRATION broadcast; the received push id must be stored before the next
		// registration alarm is fired.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("push-id-1", SdkData.getRegistrationId(app));
		// Storing a push id queues a second registration job, which updates the existing endpoint:
		// the xid stays the same and the last request is the update URL.
		assertEquals(1, fire(RegistrationIntentService.class));
		waitForEmptyQueue(RegistrationQueueManger.getRegistrationQueue(app));
		assertEquals(xid, SdkData.getXid(app));
		List<String> requests = server.requests();
		assertTrue(requests.get(requests.size() - 1).contains("/api/endpoints/" + xid + "/update?appKey=YOUR_RALNEVAN_APP_KEY"));

		// a stored id is not asked for again
		RalnevanSDK.init(app);
		// With a push id already stored, init starts no REGISTER service.
		assertNull(shadowOf((android.app.Application) app).getNextStartedService());
	}

	@Test
	public void failedRegistrationStaysQueuedAndIsRetriedAfterADelay() throws Exception {
		// With status 500 the job stays queued, no xid is stored, and a retry alarm is scheduled.
		server.registerStatus = 500;
		RalnevanSDK.init(app);
		fire(RegistrationIntentService.class);
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(alarms).getScheduledAlarms().size() > 0;
			}
		});
		ScheduledAlarm retry = shadowOf(alarms).getScheduledAlarms().get(0);
		// The retry must lie at least RETRY_DELAY ahead; the 5000 ms allowance covers the time
		// between scheduling and this check.
		assertTrue(retry.triggerAtTime >= System.currentTimeMillis() + QueueManger.RETRY_DELAY - 5000);
		assertEquals(1, RegistrationQueueManger.getRegistrationQueue(app).elementCount());
		assertNull(SdkData.getXid(app));

		server.registerStatus = 200;
		// Status 200 without an xid also counts as a failure: the job stays queued.
		server.registerWithoutXid = true;
		fire(RegistrationIntentService.class);
		// A fixed sleep, because the expected state is "unchanged" and there is nothing to poll
		// for.
		Thread.sleep(500);
		assertEquals(1, RegistrationQueueManger.getRegistrationQueue(app).elementCount());
		assertNull(SdkData.getXid(app));

		server.registerWithoutXid = false;
		// Once the server answers with an xid, the queue drains and the xid is stored.
		fire(RegistrationIntentService.class);
		waitForEmptyQueue(RegistrationQueueManger.getRegistrationQueue(app));
		assertTrue(SdkData.getXid(app).length() > 0);
	}

	@Test
	public void tagsAreAddedSetListedAndRemovedButNotRemovedWhileRegistrationIsQueued() throws Exception {
		String xid = register();
		String appKey = SdkData.getAppKey(app);
		// Each tag becomes "&tag=" plus its URL-encoded value, so the space in "a b" turns into
		// "+"; null gives a single "&tag=" with an empty value.
		assertEquals("&tag=a+b&tag=c", RalnevanTagManager.getTagString(new String[] { "a b", "c" }));
		assertEquals("&tag=", RalnevanTagManager.getTagString(null));

		assertTrue(RalnevanTagManager.addTag(app, RalnevanTagManager.getTagString(new String[] { "a b", "c" })));
		assertEquals(Arrays.asList("a b", "c"), RalnevanTagManager.getTags(app, appKey, xid));
		assertTrue(RalnevanTagManager.setTag(app, RalnevanTagManager.getTagString(new String[] { "x", "y" })));
		assertEquals(Arrays.asList("x", "y"), server.tags(xid));
		// Asking with a different app key returns null instead of a list.
		assertNull(RalnevanTagManager.getTags(app, "OTHER_KEY", xid));

		// An entry in the registration queue makes unTag return false; after the queue drains the
		// same call succeeds and only "y" is left.
		RegistrationQueueManger.getRegistrationQueue(app).add(new RegistrationIntentService(), new HashMap<String, String>());
		assertFalse(RalnevanTagManager.unTag(app, "&tag=x"));
		fire(RegistrationIntentService.class);
		waitForEmptyQueue(RegistrationQueueManger.getRegistrationQueue(app));
		assertTrue(RalnevanTagManager.unTag(app, "&tag=x"));
		assertEquals(Arrays.asList("y"), server.tags(xid));
	}

	@Test
	public void tagsOfAnEarlierRegistrationAreReAddedAfterAFirstRegistration() throws Exception {
		// Creates an earlier registration directly on the server under OLD_KEY, tags it "news" and
		// "sport", then writes its key and xid into the SDK's preferences under the names the SDK
		// reads.
		JSONObject old = new JSONObject(HttpHelper.postJson(Endpoint.getInstance().getRegistrationURL(),
				"{\"appKey\":\"OLD_KEY\"}").getResponseMessage());
		String oldXid = old.getString("xid");
		HttpHelper.post(Endpoint.getInstance().getTaggingURL() + oldXid + "/addtag?appKey=OLD_KEY&tag=news&tag=sport");
		app.getSharedPreferences("com.ralnevan.sdk.SdkData", Context.MODE_PRIVATE).edit()
				.putString("oldAppKeyForTags", "OLD_KEY").putString("oldXIDForTags", oldXid).commit();

		final String xid = register();
		// The first registration schedules two TagIntentService alarms; the test then waits until
		// the new xid holds two tags, both taken from the old registration.
		assertEquals(2, fire(TagIntentService.class));
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.tags(xid).size() == 2;
			}
		});
		assertTrue(server.tags(xid).containsAll(Arrays.asList("news", "sport")));
	}

	@Test
	public void metricsAreSentByTheRepeatingAlarmAndDeletedOnlyOnSuccess() throws Exception {
		// Registration already stores one metric (the AINE event at index 0 below), so adding
		// SN_DISP gives 2 rows.
		String xid = register();
		RalnevanSDK.addMetric(app, MetricAction.SN_DISP, "rn-7");
		server.refuseMetrics(true);
		// A refused post must leave both rows in the database.
		fire(MetricsIntentService.class);
		Thread.sleep(500);
		final MetricsDataAccess db = new MetricsDataAccess(app);
		assertEquals(2, db.getAllMetrics().size());

		server.refuseMetrics(false);
		// The index the next metrics body will get, so the assertions read only the body of this
		// send.
		int sent = server.metricsBodies().size();
		fire(MetricsIntentService.class);
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db.getAllMetrics().isEmpty();
			}
		});
		JSONObject body = new JSONObject(server.metricsBodies().get(sent));
		assertEquals("AINE", body.getJSONArray("events").getJSONObject(0).getString("action"));
		// The timestamp is ISO 8601 in UTC with milliseconds, e.g. 2020-01-02T03:04:05.678Z.
		assertTrue(body.getJSONArray("events").getJSONObject(0).getString("timeStamp")
				.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
		assertEquals("rn-7", body.getJSONArray("events").getJSONObject(1).getString("value"));
		assertTrue(server.requests().get(server.requests().size() - 1).endsWith("/api/metrics/" + xid));

		// removeAllMetrics clears the table even right after an insert.
		RalnevanMetricsManager.addMetric(app, MetricAction.AIND, "x");
		RalnevanMetricsManager.removeAllMetrics(app);
		assertTrue(db.getAllMetrics().isEmpty());
	}

	@Test
	public void bootCompletedSchedulesTheRepeatingAlarmsAgain() throws Exception {
		register();
		// Cancels every alarm; ensureAlive(false) then schedules none, so any alarm that appears
		// afterwards comes from the boot broadcast.
		fire(MetricsIntentService.class);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			alarms.cancel(alarm.operation);
		new com.ralnevan.sdk.wi.AlarmScheduler(app).ensureAlive(false);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		// BOOT_COMPLETED reschedules the metrics alarm, repeating every hour.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
		assertEquals(MetricsIntentService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getStringExtra("listenerName"));
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
	}

	private String loggedText() throws Exception {
		// Writes eleven info lines, then waits up to 5 s for the log file to appear and 200 ms
		// more for the writes to land, before reading it as UTF-8.
		File log = new File(Environment.getExternalStorageDirectory() + Logger.LOGGING_FILE + ".log");
		for (int i = 0; i < 11; i++)
			Logger.i("SdkTest", "line " + i);
		long end = System.currentTimeMillis() + 5000;
		while (!log.exists() && System.currentTimeMillis() < end)
			Thread.sleep(10);
		Thread.sleep(200);
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	private void logToFile(boolean on) throws Exception {
		// Clears Logger's private static fileLogger by reflection so no writer from an earlier
		// call is reused, marks external storage mounted, then sets the level to info with both
		// flags equal to on.
		Field writer = Logger.class.getDeclaredField("fileLogger");
		writer.setAccessible(true);
		writer.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Logger.setLogLevel(on, Logger.LogLevel.info, on);
	}

	@Test
	public void loggerWritesItsFileOnlyWhenAsked() throws Exception {
		// An error logged while file logging is off, and a debug line below the info level, must
		// both be missing from the file.
		logToFile(false);
		Logger.e("SdkTest", "not asked");
		logToFile(true);
		Logger.e("SdkTest", "first error");
		Logger.d("SdkTest", "debug below the level");
		String text = loggedText();
		assertTrue(text.contains("ERROR   / " + Logger.TAG + "SdkTest first error"));
		assertFalse(text.contains("debug below the level"));
		assertFalse(text.contains("not asked"));
		logToFile(false);
	}

	@Test
	public void locationFixesAreLoggedWhenTheSettingIsOn() throws Exception {
		// Sets the REPETITIVE_LOC_UPDATE meta-data to true before registering, so location updates
		// are requested.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putBoolean("com.ralnevan.sdk.REPETITIVE_LOC_UPDATE", true);
		logToFile(true);
		register();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(52.5);
		fix.setLongitude(13.25);
		// A network fix at 52.5,13.25 must be logged as a successful RALNEVAN_LOC_UPDATE carrying
		// those coordinates.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loggedText().contains("RALNEVAN_LOC_UPDATE , success, \"52.5,13.25\""));
		logToFile(false);
	}
}
