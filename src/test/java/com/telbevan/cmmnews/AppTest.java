/*
 * Exercises the news app's screens under Robolectric against the shared ReplacementServer. It
 * covers HomeScreen lists per category and the offline cache, DetailsScreen loading and its play,
 * favourite, watch later, back and subscribe buttons, the four share targets, and handling of push
 * messages. The helpers build an activity and then poll with Support.waitFor until its background
 * loading has produced an adapter, a title or a toast, so assertions run only after the network
 * work has landed. details reproduces the real navigation: it opens HomeScreen, taps a row and
 * opens the intent that HomeScreen started.
 */
package com.telbevan.cmmnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.sdk.db.MetricsDataAccess;
import com.ralnevan.sdk.metrics.Metric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private ReplacementServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = Support.server();
		app = Support.app();
	}

	/**
	 * A null active network makes the app treat the device as offline.
	 */
	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * The extra name is a parameter so tests can check which extras HomeScreen reads for the
	 * category; it waits until the list has an adapter, meaning the fetch has finished.
	 */
	private HomeScreen home(String extra, String category) throws Exception {
		final HomeScreen home = Robolectric.buildActivity(HomeScreen.class,
				new Intent(app, HomeScreen.class).putExtra(extra, category)).setup().get();
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.videoList.getAdapter() != null;
			}
		});
		return home;
	}

	/**
	 * The adapter's items are the title strings, hence the cast.
	 */
	private ArrayList<String> titles(HomeScreen home) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < home.videoList.getAdapter().getCount(); i++)
			titles.add((String) home.videoList.getAdapter().getItem(i));
		return titles;
	}

	/** DetailsScreen as HomeScreen opens it for the row, once its details are loaded. */
	private DetailsScreen details(String category, int row) throws Exception {
		HomeScreen home = home("cat", category);
		shadowOf(home.videoList).performItemClick(row);
		return open(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Waits for either outcome of the load: a non-empty title, or a toast on the error path such
	 * as an unknown id.
	 */
	private DetailsScreen open(Intent intent) throws Exception {
		final DetailsScreen details = Robolectric.buildActivity(DetailsScreen.class, intent).setup().get();
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return details.txtTitle.length() > 0 || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return details;
	}

	/**
	 * Message of the most recent alert dialog; there must be one, or this throws.
	 */
	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void waitForAlert(final String message) throws Exception {
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && message.equals(shadowOf(latest).getMessage().toString());
			}
		});
	}

	/**
	 * The server records each request as "GET " plus the URL, which lets tests check that an image
	 * was fetched.
	 */
	private void waitForRequest(final String url) throws Exception {
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.requests().contains("GET " + url);
			}
		});
	}

	@Test
	public void homeScreenListsTheCategoryAndOpensDetailsForTheTappedRow() throws Exception {
		// Sports has two items; row 1 passes id 4 as both NewsId and VideoId, together with its
		// image, link, title, description and category.
		HomeScreen home = home("cat", "sports");
		assertEquals("[Local club wins regional final, Marathon draws record crowd]", titles(home).toString());

		shadowOf(home.videoList).performItemClick(1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailsScreen.class.getName(), intent.getComponent().getClassName());
		assertEquals("4", intent.getStringExtra("NewsId"));
		assertEquals("4", intent.getStringExtra("VideoId"));
		assertEquals("http://news-portal.example/images/news4.png", intent.getStringExtra("NewsImage"));
		assertEquals("sports", intent.getStringExtra("cat"));
		assertEquals("https://www.youtube.com/watch?v=Vb7kNc2WqEs", intent.getStringExtra("YoutubeLink"));
		assertEquals("Marathon draws record crowd", intent.getStringExtra("Title"));
		assertEquals("More than ten thousand runners took part in this year's city marathon.",
				intent.getStringExtra("Description"));
	}

	@Test
	public void homeScreenCategoryFallsBackFromCatToCatDigitToAll() throws Exception {
		// With no "cat" extra the category comes from "cat_digit" ("subscribed" gives 2 items);
		// with neither extra all 6 items are listed.
		assertEquals(2, titles(home("cat_digit", "subscribed")).size());
		assertEquals(6, titles(home("none", "x")).size());
	}

	@Test
	public void homeScreenOfflineShowsTheCachedList() throws Exception {
		// The politics list is fetched while online; offline, asking for sports still shows those
		// politics titles plus the internet toast.
		home("cat", "politics");
		offline();
		HomeScreen home = home("cat", "sports");
		assertEquals("[Council approves new river bridge, Mayor opens late-night library]", titles(home).toString());
		assertEquals(app.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailsShowVideoItemWithPlayButtonAndPlayStartsThePlayer() throws Exception {
		// Row 0 of politics is a video item, so the play button shows and the thumbnail is
		// requested.
		DetailsScreen details = details("politics", 0);
		assertEquals("Council approves new river bridge", details.txtTitle.getText().toString());
		assertEquals("The city council approved the long-awaited river bridge on Monday.",
				details.details.getText().toString());
		assertEquals(View.VISIBLE, details.btnplay.getVisibility());
		waitForRequest("http://news-portal.example/images/thumb1.png");

		// Play hides frameLayout and shows frameLayout1; the player view here is a TextView whose
		// text names the video id.
		details.btnplay.performClick();
		assertEquals(View.GONE, details.frameLayout.getVisibility());
		assertEquals(View.VISIBLE, details.frameLayout1.getVisibility());
		assertEquals("Playing video Qm4tXr9LpZa", ((TextView) details.youTubePlayerView).getText().toString());
	}

	@Test
	public void detailsOfNewsItemHaveNoPlayButton() throws Exception {
		DetailsScreen details = details("politics", 1);
		assertEquals("Mayor opens late-night library", details.txtTitle.getText().toString());
		assertEquals(View.GONE, details.btnplay.getVisibility());
		waitForRequest("http://news-portal.example/images/news2.png");
	}

	@Test
	public void detailsOfUnknownIdOrOfflineShowToasts() throws Exception {
		// Id 999 is unknown to the server and gives the no-news toast; offline, the screen toasts
		// before loading anything.
		open(new Intent(app, DetailsScreen.class).putExtra("NewsId", "999"));
		assertEquals("There is no News Available.", ShadowToast.getTextOfLatestToast());
		offline();
		Robolectric.buildActivity(DetailsScreen.class, new Intent(app, DetailsScreen.class)).setup();
		assertEquals(app.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteAndWatchLaterStoreOnceAndMarkTheItemWhenReopened() throws Exception {
		// A second tap on favourite or watch later reports that the item is already stored, so
		// each item is stored only once.
		DetailsScreen details = details("sports", 0);
		details.btnFavorite.performClick();
		assertEquals("Video has been added to your Favourites!", alert());
		details.btnFavorite.performClick();
		assertEquals("Video has already added to your Favourites!", alert());
		details.btnWatch.performClick();
		assertEquals("Video has been added to your Watch Later!", alert());
		details.btnWatch.performClick();
		assertEquals("Video has already added from your Watch Later!", alert());
		// the checks close their cursors
		for (Throwable open : ShadowCloseGuard.getErrors())
			for (StackTraceElement at : open.getStackTrace())
				assertFalse(at.toString(), at.toString().contains("DBAdapter.is"));

		// Reopening the stored item shows both hover backgrounds, while row 1, which was never
		// stored, keeps the plain favourite background.
		DetailsScreen again = details("sports", 0);
		assertEquals(R.drawable.favorite_hover, shadowOf(again.btnFavorite.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.watch_later_hover, shadowOf(again.btnWatch.getBackground()).getCreatedFromResId());
		DetailsScreen other = details("sports", 1);
		assertEquals(R.drawable.favorite, shadowOf(other.btnFavorite.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backAndSubscribeReopenHomeScreen() throws Exception {
		DetailsScreen details = details("sports", 0);
		// Both the back button and the back key start HomeScreen with the current category as
		// "cat_digit" and finish DetailsScreen.
		details.btnBack.performClick();
		assertEquals("sports", shadowOf(details).getNextStartedActivity().getStringExtra("cat_digit"));
		assertTrue(details.isFinishing());

		details = details("sports", 0);
		details.onBackPressed();
		assertEquals("sports", shadowOf(details).getNextStartedActivity().getStringExtra("cat_digit"));

		details = details("sports", 0);
		// Subscribe opens HomeScreen with the "subscribed" category.
		details.btnSubscribe.performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), intent.getComponent().getClassName());
		assertEquals("subscribed", intent.getStringExtra("cat"));
	}

	/**
	 * Opens the share dialog and taps the given button inside it.
	 */
	private void share(DetailsScreen details, int button) {
		details.btnShare.performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void shareOnWhatsAppNeedsTheAppInstalled() throws Exception {
		DetailsScreen details = details("sports", 0);
		// With nothing resolving text/plain for com.whatsapp, an alert says WhatsApp is missing.
		share(details, R.id.imageButton_whatsapp);
		assertEquals("Whatsapp not Installed on this device.", alert());

		ResolveInfo whatsapp = new ResolveInfo();
		whatsapp.activityInfo = new ActivityInfo();
		whatsapp.activityInfo.packageName = "com.whatsapp";
		whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
		// After registering a WhatsApp activity, sharing starts a chooser that wraps a text/plain
		// SEND intent for com.whatsapp carrying Constant.SHARE.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), whatsapp);
		share(details, R.id.imageButton_whatsapp);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("text/plain", sent.getType());
		assertEquals(Constant.SHARE, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareOnFacebookSignsInAndPosts() throws Exception {
		share(details("sports", 0), R.id.imageButton_facebook);
		waitForAlert("Message posted on wall successfully.!");
	}

	@Test
	public void shareOnTwitterSignsInThroughTheWebViewAndPostsWithThePicture() throws Exception {
		DetailsScreen details = details("sports", 0);
		share(details, R.id.imageButton_twitter);
		// Waits until the sign-in dialog is showing with its content view and its WebView has
		// loaded a URL.
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content) != null
						&& shadowOf(webView()).getLastLoadedUrl() != null;
			}
		});
		// the user signs in on the authorization page, which redirects to the callback
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView()).getLastLoadedUrl()).openConnection();
		// Without following redirects, the Location header holds the callback URL that the
		// authorization page sends the user to.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		// The WebViewClient must take over the callback (return true) and go on to post, ending
		// with a success toast and a status on the server that carries the share text and a
		// picture.
		assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), callback));
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Posted on Twitter successfully.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(server.statuses().contains(Constant.SHARE));
		assertTrue(server.lastStatusHadMedia());
	}

	private WebView webView() {
		return findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree; returns the first WebView found, or null.
	 */
	private WebView findWebView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void shareByMailAttachesTheAppsPicture() throws Exception {
		final DetailsScreen details = details("sports", 0);
		share(details, R.id.imageButton_mail);
		// The mail intent is started asynchronously, so the test waits until one is queued.
		Support.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(details).peekNextStartedActivity() != null;
			}
		});
		Intent sent = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("CMM News", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment is the app icon addressed as an android.resource URI, and the stream
		// behind it must yield at least one byte.
		assertEquals("android.resource://com.telbevan.cmmnews/" + R.drawable.icon, picture.toString());
		assertTrue(app.getContentResolver().openInputStream(picture).read() != -1);
	}

	@Test
	public void richPushMessagePostsNotificationAndStoresDisplayMetric() {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("com.ralnevan.sdk.NOTIF_ACTION_TYPE", "com.ralnevan.sdk.RICH_NOTIF")
				.putExtra("com.ralnevan.sdk.NOTIF_ACTION_DATA", "rn-1")
				.putExtra("com.ralnevan.sdk.NOTIFICATION_TITLE", "Breaking")
				.putExtra("com.ralnevan.sdk.NOTIFICATION_CONTENT", "Bridge approved");
		// Two identical RICH_NOTIF broadcasts post two notifications instead of replacing one.
		app.sendBroadcast(push);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(1);
		// The notification title goes into the big text and the content into the text; tapping
		// opens SplashActivity, and the notification cancels itself and is not ongoing.
		assertEquals("Breaking", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals("Bridge approved", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
		// the count grows from message to message
		assertEquals(1, Math.abs(shadowOf(manager).getAllNotifications().get(0).number - notification.number));

		// Displaying the notification stores an SN_DISP metric carrying the action data.
		ArrayList<Metric> metrics = new MetricsDataAccess(app).getAllMetrics();
		assertEquals("SN_DISP", metrics.get(0).getAction());
		assertEquals("rn-1", metrics.get(0).getValue());
	}

	@Test
	public void otherPushMessagesPostNothing() {
		// An OPEN_APP message, and a RICH_NOTIF message without action data, post no notification
		// and store no metric.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("com.ralnevan.sdk.NOTIF_ACTION_TYPE", "com.ralnevan.sdk.OPEN_APP")
				.putExtra("com.ralnevan.sdk.NOTIF_ACTION_DATA", "rn-2"));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("com.ralnevan.sdk.NOTIF_ACTION_TYPE", "com.ralnevan.sdk.RICH_NOTIF"));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		assertTrue(new MetricsDataAccess(app).getAllMetrics().isEmpty());
	}
}
