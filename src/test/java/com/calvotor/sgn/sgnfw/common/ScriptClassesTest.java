/*
 * Exercises the classes that the game script calls, each against a MainActivity set up fresh in
 * @Before and torn down in @After. LocalPush schedules alarms whose broadcasts post notifications
 * and play sounds. Review shows a dialog and reports the chosen button to Unity. The remaining
 * tests cover the clipboard, version and device info, the autorotate setting, memory figures, file
 * logging and the manifest switch for debug logging. Many steps idle the main looper so that
 * posted work runs before the assertions.
 */
package com.calvotor.sgn.sgnfw.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.calvotor.sakatsukurtw.world.MainActivity;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScriptClassesTest {
	/**
	 * Both fields are replaced before every test, so no test sees another test's activity.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	// The device's figure for the process's memory, which Robolectric does not give.
	@Implements(ActivityManager.class)
	public static class ShadowProcessMemory extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 30000;
			info.nativePss = 20000;
			info.otherPss = 10000;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Before
	public void start() {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void close() {
		// The hook is destroyed after the activity so that its plugins still get their teardown
		// callbacks first.
		mController.pause().stop().destroy();
		ActivityPluginHook.Destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void localPushSetsAnAlarmWhoseBroadcastPostsTheNotificationAndPlaysItsSound() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source is given a 100 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Each created player is recorded, so the test can count how many sounds actually started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The trigger time is one minute ahead, and the alarm must carry this exact value.
		long at = System.currentTimeMillis() + 60000;

		LocalPush.registerLocalPush(7, "Kick-off in 10 minutes", at, "push_sound.wav");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(at, alarm.getTriggerAtMs());
		// Firing the alarm sends its broadcast, and idling runs the receiver that posts
		// notification 7 and starts the sound.
		alarms.fireAlarm(alarm);
		idle();
		Notification notification = shadowOf(nm).getNotification(7);
		assertEquals("SakatsukuRTW", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Kick-off in 10 minutes", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(mActivity.getResources().getIdentifier("app_icon", "drawable", mActivity.getPackageName()),
				notification.icon);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());

		// a sound without its extension plays, an unknown one does not
		LocalPush.registerLocalPush(8, "Training done", at, "push_sound");
		LocalPush.registerLocalPush(9, "Scout report", at, "whistle.mp3");
		// The scheduled list is copied before the loop because firing alarms can change it.
		for (ShadowAlarmManager.ScheduledAlarm each : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
			alarms.fireAlarm(each);
		}
		idle();
		// Notification 9 is still posted, so an unknown sound only skips playback. The player
		// count rising from 1 to 2 shows that only push_sound played.
		assertEquals("Scout report", shadowOf(nm).getNotification(9).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, players.size());

		// A null sound is accepted, and unregistering by id 10 removes the one pending alarm.
		LocalPush.registerLocalPush(10, "Cancelled", at, null);
		LocalPush.unregisterLocalPush(10);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void reviewDialogSendsOneForReviewAndZeroForCancel() {
		// The message list is static, so it is cleared before the two callbacks are counted.
		UnityPlayer.sentMessages.clear();
		Review.init("ReviewReceiver", "OnReviewClosed");
		// With a null title the dialog uses the package name, as the first title check shows.
		Review.createDialog(null, "Enjoying the game?", "Review", "Later", "https://play.example/store/app");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("com.calvotor.sakatsukurtw.world", shadowOf(dialog).getTitle().toString());
		assertEquals("Enjoying the game?", shadowOf(dialog).getMessage().toString());
		assertEquals("Review", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button opens the URL with ACTION_VIEW and sends 1. The negative button on
		// the second dialog sends 0, so the messages come in that order.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent link = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://play.example/store/app", link.getDataString());

		Review.createDialog("Review us", "Enjoying the game?", "Review", "Later", "https://play.example/store/app");
		idle();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Review us", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("[ReviewReceiver.OnReviewClosed(1), ReviewReceiver.OnReviewClosed(0)]", UnityPlayer.sentMessages.toString());
	}

	@Test
	public void clipboardBundleVersionAndDeviceInfo() {
		ClipboardInterface.setTextToClipBoard("FRIEND-4821");
		ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("FRIEND-4821", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// ANDROID_ID is written before BundleVersion is built, which getAndroidID then returns.
		Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		BundleVersion version = new BundleVersion();
		assertEquals(140, version.getVersionCode());
		assertEquals("6.1.2", version.getVersionName());
		assertEquals("com.calvotor.sakatsukurtw.world", version.getPackageName());
		assertEquals("9774d56d682e549c", version.getAndroidID());

		// The default locale is restored in finally so later tests do not run under Locale.JAPAN.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.JAPAN);
			DeviceInfo info = new DeviceInfo();
			assertEquals("ja_JP", info.GetDeviceLocale());
			assertEquals("JP", info.GetDeviceCountryCode());
			// The region is the country's display name in the default locale, so Japan is named in
			// Japanese.
			assertEquals("日本", info.GetDeviceRegion());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void autorotateSettingSetsTheOrientation() {
		Settings.System.putInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		// GetAutorotateSetting also sets the orientation: 1 gives SENSOR_PORTRAIT and 0 gives
		// PORTRAIT.
		assertEquals(1, DeviceRotationChecker.GetAutorotateSetting(mActivity));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, mActivity.getRequestedOrientation());
		Settings.System.putInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		assertEquals(0, DeviceRotationChecker.GetAutorotateSetting(mActivity));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
	}

	@Test
	public void autorotateIsZeroWhenTheSettingIsAbsent() {
		// With the setting never written, the result is 0.
		assertEquals(0, DeviceRotationChecker.GetAutorotateSetting(mActivity));
	}

	@Test
	@Config(shadows = ShadowProcessMemory.class)
	public void memoryChecker() {
		ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
		device.availMem = 700000000L;
		device.totalMem = 1900000000L;
		ShadowActivityManager manager = shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE));
		manager.setMemoryInfo(device);
		MemoryChecker checker = MemoryChecker.instance(mActivity);
		assertEquals(60000, checker._getProcessMemory());
		assertEquals(700000000, checker._getFreeMemory());
		assertEquals(1900000000, checker._getTotalMemory());
		// a device with more memory than an int holds
		device.availMem = 3000000000L;
		device.totalMem = 8000000000L;
		manager.setMemoryInfo(device);
		assertEquals(3000000000L, checker._getFreeMemory());
		assertEquals(8000000000L, checker._getTotalMemory());
	}

	@Test
	public void loggerWritesLinesAndSavesTheDeviceLog() throws Exception {
		File file = new File(mActivity.getCacheDir(), "game.log");
		Logger logger = new Logger();
		// LogFile sets the target file, and each Log call then appends one line to it.
		logger.LogFile(file.getPath());
		logger.Log("stage 1 loaded");
		logger.Log("stage 2 loaded");
		assertEquals(List.of("stage 1 loaded", "stage 2 loaded"), Files.readAllLines(file.toPath()));

		// SaveLogs writes to external storage and may finish after it returns. The loop polls up
		// to 500 × 10 ms for exactly one non-empty file named with an 8-digit and a 6-digit stamp.
		logger.SaveLogs();
		File[] saved = null;
		for (int i = 0; i < 500; i++) {
			saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("\\d{8}_\\d{6}_sgn_default\\.log"));
			if (saved.length == 1 && saved[0].length() > 0) {
				break;
			}
			Thread.sleep(10);
		}
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
	}

	@Test
	public void debugLogFollowsTheManifest() {
		ShadowLog.clear();
		// This is logged before Setup has enabled output, so it is left out, and only "shown" is
		// expected.
		DebugLog.d("DebugLogTest", "hidden");
		shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName())
				.applicationInfo.metaData.putBoolean("jp.co.sega.sgn.common.enable_debug_log", true);
		DebugLog.Setup(mActivity);
		DebugLog.w("DebugLogTest", "shown");
		// Logging is turned off again after the one warning.
		DebugLog.SetEnable(false);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DebugLogTest");
		assertEquals(1, logs.size());
		assertEquals(Log.WARN, logs.get(0).type);
		assertEquals("shown", logs.get(0).msg);
	}
}
