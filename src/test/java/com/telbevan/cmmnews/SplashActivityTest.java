/*
 * Checks the splash screen's timing and its home key handling under Robolectric by advancing the
 * main looper's clock by set amounts.
 */
package com.telbevan.cmmnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launcherSplashSwapsBackgroundAtTwoSecondsAndOpensHomeScreenAtFour() {
		Context app = Support.app();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		View layout = splash.findViewById(R.id.splashlayout);

		// At 1.8 s the first background is still shown; at 2.1 s it has changed, and no activity
		// has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		assertEquals(R.drawable.cmmnews, shadowOf(layout.getBackground()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(R.drawable.splash, shadowOf(layout.getBackground()).getCreatedFromResId());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// At 4.0 s in total, HomeScreen has started and the splash is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeKeySendsTheTaskBack() {
		Support.app();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The home key is consumed (true) and the task is moved to the back.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertTrue(shadowOf(splash).isTaskMovedToBack());
	}
}
