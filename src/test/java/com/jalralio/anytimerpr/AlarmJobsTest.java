/*
 * Robolectric tests that drive the app the way a phone would and check what reaches the database,
 * AlarmManager, notifications, the backup service and activities. save writes a timer row straight
 * through TimerStore; column reads it back; alarm finds its scheduled alarm; fire makes
 * AlarmManager deliver that alarm and waits until TimerListActivity's list reloads. Each test
 * first saves its timers, then opens the list through the Phone helper, because the list is what
 * shows the effect of each fired alarm. Column numbers follow TimerStore's row order: 2 is
 * activated, 3 skipped and 12 the run index, as the assertions below show.
 */
package com.jalralio.anytimerpr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jalralio.anytimerpr.database.TimerOpenHelper;
import com.jalralio.anytimerpr.database.TimerStore;
import com.jalralio.anytimerpr.model.IntervalAlarmTimer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
	/**
	 * Content URI used as the Pill timer's sound; alarmFires registers media info for it so the
	 * alarm screen's MediaPlayer can start it.
	 */
	private static final String SOUND = "content://media/internal/audio/media/7";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Saves a timer as the editors do (interval 60 min from half an hour ago, or 7:30 daily); returns its id. */
	private long save(int type, String name, String rem, int active, int skipped, int runs, String notify, String sound) {
		// 1,800,000 ms is 30 minutes, so with a 60-minute interval the next run falls about half
		// an hour ahead, inside fire's wait.
		Date start = new Date(System.currentTimeMillis() - 1800000);
		start.setSeconds(0);
		TimerStore store = new TimerStore(app).open();
		// Interval timers (type 0) get 60 minutes, a blank times string and no weekdays;
		// time-of-day timers get 7:30 every day ("1111111"). The 0 after runs fills column 12, the
		// run index.
		long id = store.insertTimer(type, active, skipped, name, rem, start, start, start, type == 0 ? 60 : 0,
				type == 0 ? " " : "7:30", runs, 0, notify, sound, type == 0 ? "" : "1111111");
		store.close();
		return id;
	}

	/**
	 * Opens and closes its own store for each read, so every value comes from the database as it
	 * is now, not from a cursor held across a fired alarm.
	 */
	private int column(long id, int column) {
		TimerStore store = new TimerStore(app).open();
		Cursor c = store.getTimer(id);
		int value = c.getInt(column);
		c.close();
		store.close();
		return value;
	}

	/**
	 * Matches by the "timer" extra in the saved intent of each PendingIntent; the -1 default means
	 * an alarm without that extra never matches a real id. Returns null when no alarm is set for
	 * the id.
	 */
	private ScheduledAlarm alarm(long id) {
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getLongExtra("timer", -1) == id)
				return a;
		return null;
	}

	/** AlarmManager fires the timer's alarm; waits for the list's reload. */
	private void fire(TimerListActivity list, long id) {
		// The list replaces its item objects on reload, so a changed identity at position 0 tells
		// that the alarm's work finished.
		Object shown = list.timerAdapter.getItem(0);
		alarms.fireAlarm(alarm(id));
		// At most 200 rounds of 20 ms, about 4 seconds, before the assertion below fails.
		for (int i = 0; i < 200 && list.timerAdapter.getItem(0) == shown; i++) {
			Phone.idle();
			Phone.sleep(20);
		}
		assertNotSame("list reloaded", shown, list.timerAdapter.getItem(0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sorts in place and returns the same array, so column names can be compared regardless of
	 * table order.
	 */
	private static String[] sorted(String[] a) {
		Arrays.sort(a);
		return a;
	}

	// job 10: settings show their entries; a theme change restarts the list in that theme
	@Test
	public void settingsThemeRestartsList() {
		TimerListActivity list = Phone.startList();
		Phone.menu(list, R.id.prefsMMNU);
		PrefsActivity prefs = Phone.started(list);
		assertEquals("Light with dark action bar", prefs.findPreference("prefTheme").getSummary());
		assertEquals("Alarm screen", prefs.findPreference("prefNotifyType").getSummary());
		assertEquals("Notification sound", prefs.findPreference("prefSoundType").getSummary());
		// Position 0 is the theme preference; the dialog it opens is attached only after the main
		// looper runs a frame.
		prefs.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame attaches the dialog
		// Entry 2 is the theme shown as "Dark" right after.
		shadowOf((AlertDialog) Phone.dialog()).clickOnItem(2);
		Phone.idle();
		assertEquals("Dark", prefs.findPreference("prefTheme").getSummary());
		// RESULT_FIRST_USER is how the settings screen tells the list that the theme changed; the
		// list answers by finishing and starting itself again.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(prefs).getResultCode());
		prefs.finish();
		Phone.result(prefs, list);
		assertTrue(list.isFinishing());
		Intent restart = shadowOf(list).getNextStartedActivity();
		TimerListActivity again = Robolectric.buildActivity(TimerListActivity.class, Phone.copy(restart)).setup().get();
		// getThemeResId is not public, so it is called by reflection to read the theme the
		// restarted list applied.
		assertEquals(R.style.Theme_SherlockX, (int) ReflectionHelpers.<Integer>callInstanceMethod(again, "getThemeResId"));
		Phone.waitLoaded(again);
	}

	// job 14: alarms reach OnAlarmReceiver: notification, alarm screen, stop after N runs, skip, next alarm, reload
	@Test
	public void alarmFires() {
		// Tea stops after 2 runs and uses notify type "2"; Pill stops after 1 run and uses "1",
		// the alarm screen; Nap is a time-of-day timer saved with its skip flag set.
		long tea = save(0, "Tea", "hot", 1, 0, 2, "2", "0");
		long pill = save(0, "Pill", "Blue", 1, 0, 1, "1", SOUND);
		long nap = save(1, "Nap", "", 1, 1, 0, "2", "0");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibrateON", true).commit();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SOUND)), new MediaInfo(1000, 0));
		TimerListActivity list = Phone.startList();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		fire(list, tea);
		Notification shown = shadowOf(nm).getNotification((int) tea);
		assertNotNull(shown);
		assertEquals("Tea", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// After the first of 2 runs the index is 1, the timer stays active and its next alarm lies
		// in the future.
		assertEquals(1, column(tea, 12));
		assertEquals(1, column(tea, 2));
		assertTrue(alarm(tea).triggerAtTime > System.currentTimeMillis());

		fire(list, pill);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmerActivity.class.getName(), screen.getComponent().getClassName());
		// Pill's only run ends it: activated and the run index go back to 0 and no alarm remains.
		assertEquals(0, column(pill, 2));
		assertEquals(0, column(pill, 12));
		assertNull("no alarm after the last run", alarm(pill));
		AlarmerActivity alarmer = Robolectric.buildActivity(AlarmerActivity.class, Phone.copy(screen)).setup().get();
		assertEquals("Pill", text(alarmer, R.id.alarmerText));
		// The reminder text joins rem, the finished label and "(run/count)", with a trailing
		// space.
		assertEquals("Blue, " + app.getString(R.string.finishedAfter_) + " (1/1) ", text(alarmer, R.id.alarmerRem));
		ShadowMediaPlayer player = shadowOf(alarmer.mediaPlayer);
		assertEquals(Uri.parse(SOUND), player.getSourceUri());
		assertEquals(State.STARTED, player.getState());
		ShadowVibrator vibrator = shadowOf(alarmer.vibrator);
		assertArrayEquals(OnAlarmReceiver.vibratePattern, vibrator.getPattern());
		alarmer.findViewById(R.id.alarmerDismiss).performClick();
		assertEquals(State.END, player.getState());
		assertTrue(vibrator.isCancelled());
		assertTrue(alarmer.isFinishing());

		// A skipped run clears the skip flag and shows neither notification nor alarm screen, but
		// the next alarm is still set.
		fire(list, nap);
		assertEquals(0, column(nap, 3));
		assertNull(shadowOf(nm).getNotification((int) nap));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNotNull(alarm(nap));
	}

	// job 15: after a reboot every active timer's alarm is set again, inactive ones not
	@Test
	public void bootSetsActiveAlarms() {
		long on = save(1, "Nap", "", 1, 0, 0, "0", "0");
		save(0, "Tea", "", 0, 0, 0, "0", "0");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Phone.idle();
		// Only the active timer gets an alarm; the inactive Tea timer adds none.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertTrue(alarm(on).triggerAtTime > System.currentTimeMillis());
	}

	// job 17: with backup on, a timer change asks the backup service, off it does not; the agent backs up db and settings
	@Test
	public void backupFollowsSetting() throws Exception {
		save(0, "Tea", "", 1, 0, 0, "0", "0");
		TimerListActivity list = Phone.startList();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useAndroidBackupService", true).commit();
		// Toggling activation asks for confirmation; OK saves the change, which is what triggers
		// the backup request.
		Phone.row(list, 0).findViewById(R.id.isActivated).performClick();
		((AlertDialog) Phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(1, shadowOf(new BackupManager(app)).getDataChangedCount());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useAndroidBackupService", false).commit();
		Phone.row(list, 0).findViewById(R.id.isActivated).performClick();
		((AlertDialog) Phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// With backup off the count stays at the 1 from the first change.
		assertEquals(1, shadowOf(new BackupManager(app)).getDataChangedCount());

		ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
		assertEquals(TimerBackupAgent.class.getName(), info.backupAgentName);
		TimerBackupAgent agent = Robolectric.buildBackupAgent(TimerBackupAgent.class).create().get();
		// Reads the helpers registered by TimerBackupAgent through the agent's internal dispatcher
		// fields, keyed "database" and "prefs".
		Map<String, Object> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
		String[] files = ReflectionHelpers.getField(helpers.get("database"), "mFiles");
		// The helper's file name is relative to the files directory; canonical files resolve it so
		// it can be compared with the real database path.
		assertEquals(app.getDatabasePath("anytimers").getCanonicalFile(), new File(app.getFilesDir(), files[0]).getCanonicalFile());
		assertTrue(app.getDatabasePath("anytimers").exists());
		for (String group : ReflectionHelpers.<String[]>getField(helpers.get("prefs"), "mPrefGroups"))
			assertTrue(group, app.getSharedPreferencesPath(group).exists());
	}

	// job 19: a version-2 database upgrades to version 6 and its timers load in the list
	@Test
	public void oldDatabaseUpgrades() {
		File path = app.getDatabasePath("anytimers");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The version-2 table has 10 columns; the upgrade to 6 must add the other six that the
		// assertion below lists.
		old.execSQL("create table timers (_id integer primary key autoincrement, type integer not null, "
				+ "activated integer not null, name text not null, rem text, astart text, alast text, anext text, "
				+ "interval integer, times text)");
		old.execSQL("insert into timers values (null, 1, 1, 'Old', '', '2020-01-06 00:00:00', "
				+ "'2020-01-06 07:30:00', '2020-01-06 07:30:00', 0, '7:30')");
		old.setVersion(2);
		old.close();
		TimerListActivity list = Phone.startList();
		assertEquals(1, list.timerAdapter.getCount());
		assertEquals("Old", ((TextView) Phone.row(list, 0).findViewById(R.id.timerName)).getText().toString());
		SQLiteDatabase db = new TimerOpenHelper(app).getReadableDatabase();
		assertEquals(6, db.getVersion());
		Cursor c = db.rawQuery("select * from timers", null);
		assertEquals(Arrays.asList("_id", "activated", "alast", "anext", "astart", "day_of_week", "elapsed", "interval",
				"name", "notify_type", "rem", "runs", "skipped", "sound_path", "times", "type"),
				Arrays.asList(sorted(c.getColumnNames())));
		c.close();
		db.close();
		// The upgraded timer keeps id 1, the first autoincrement id of the new table, and gets an
		// alarm set when the list loads.
		assertNotNull(alarm(1));
	}

	// stop after N runs: count 0 never stops; the Nth run deactivates, resets the index and cancels the alarm
	@Test
	public void stopAfterRuns() {
		// Gives TimerListActivity the application context before the timer schedules and cancels
		// alarms.
		TimerListActivity.setAppContext(app);
		IntervalAlarmTimer t = new IntervalAlarmTimer();
		t.setTimerId(7L);
		t.setInterval(15);
		t.updateNext();
		t.scheduleAlarm();
		// Count 0 means no limit: advancing returns false and the index stays 0.
		assertFalse(OnAlarmReceiver.advanceAndCheckDone(t));
		assertEquals(0, t.getIndex());
		t.setCount(2);
		assertFalse(OnAlarmReceiver.advanceAndCheckDone(t));
		assertEquals(1, t.getIndex());
		assertTrue(t.isActivated());
		// The second of 2 runs returns true, resets the index to 0, deactivates the timer and
		// cancels alarm 7.
		assertTrue(OnAlarmReceiver.advanceAndCheckDone(t));
		assertEquals(0, t.getIndex());
		assertFalse(t.isActivated());
		assertNull(alarm(7));
	}
}
