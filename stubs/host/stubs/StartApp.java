/*
 * The app's start on this machine, where Robolectric is the Android host: it does the host's part
 * and no more. Run with: mvn -q test -Dtest=StartApp
 * It starts the replacement server (which points the code's fixed hosts at itself through the
 * JVM's proxy settings), seeds the signing certificate that Robolectric lacks, creates the
 * launcher activity from the manifest's launch intent, runs the main looper through the splash
 * into HomeScreen, fires the alarms that are due, and prints what each screen shows.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnevan.sdk.SdkData;
import com.telbevan.cmmnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0102030405") };

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		show(splash, "at start");
		run(2000);
		show(splash, "at 2 s");
		run(2000);

		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		for (int i = 0; i < 500 && findList(home.getWindow().getDecorView()).getAdapter() == null; i++)
			run(10);
		show(home, "loaded");

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (alarm.triggerAtTime <= System.currentTimeMillis())
				shadowOf(alarms).fireAlarm(alarm);
		for (int i = 0; i < 500 && SdkData.getXid(app) == null; i++)
			run(10);
		System.out.println("== push SDK: registered with XID " + SdkData.getXid(app));
		server.stop();
	}

	private static void run(long millis) throws InterruptedException {
		Thread.sleep(Math.min(millis, 10));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void show(Activity activity, String when) {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " " + when);
		View background = root.findViewById(R.id.splashlayout);
		if (background != null)
			System.out.println("   background: "
					+ activity.getResources().getResourceEntryName(shadowOf(background.getBackground()).getCreatedFromResId()));
		print(root);
	}

	private static AdapterView<?> findList(View view) {
		if (view instanceof AdapterView)
			return (AdapterView<?>) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null)
			for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++)
				System.out.println("   - " + ((AdapterView<?>) view).getAdapter().getItem(i));
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
