/*
 * Robolectric tests that create and edit timers through the editor activities and their dialogs,
 * then read the saved row from TimerStore and the alarms from ShadowAlarmManager. The list's add
 * menu opens AddIntervalTimerActivity (item 0) or AddTodTimerActivity (item 1); from there
 * ManageTimesActivity, SoundListActivity and the picker dialogs return their results through the
 * Phone helper. Helpers at the bottom find views by walking a dialog's decor view in depth-first
 * order, so pickers, buttons and scrollers are chosen by their position in that order. Column
 * numbers in row follow TimerStore's row order: 1 type, 2 activated, 4 name, 5 rem, 6 start, 8
 * next, 9 interval, 10 times, 11 runs, 13 notify type, 14 sound path, 15 weekdays.
 */
package com.jalralio.anytimerpr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalralio.anytimerpr.database.TimerStore;
import com.jalralio.anytimerpr.model.DayTime;
import com.jalralio.anytimerpr.widgets.ScrollLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
	/**
	 * Path of the sound list's silent entry, position 1; job11 checks it there, and picking that
	 * position makes it the stored sound.
	 */
	static final String SILENT = "android.resource://com.jalralio.anytimerpr/2131034112";
	/**
	 * The list's default entry previews this URI.
	 */
	static final Uri NOTIFICATION = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

	/**
	 * Runs before each test, so every test sees the same storage folder and media.
	 */
	@Before
	public void phone() {
		// The phone's storage stays in one place, as SoundListActivity keeps its folders statically.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "sdcard").toAbsolutePath());
		// Its media: the default sound plays; the silent entry's URI is no file MediaPlayer can open.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx(), NOTIFICATION), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(SILENT), new IOException("setDataSource failed."));
	}

	// Job 2: an interval timer made from the list's add menu reaches the list, the database and AlarmManager.
	@Test
	public void job2CreatesIntervalTimer() {
		TimerListActivity list = Phone.startList();
		AddIntervalTimerActivity ed = editor(list, 0);
		set(ed, R.id.cdEditName, "Tea");
		set(ed, R.id.cdEditRem, "Green");
		interval(ed);
		// The run count field is filled only after the stop-after box is checked.
		click(ed, R.id.stopfterChk);
		set(ed, R.id.stopAfterQty, "5");
		((Spinner) ed.findViewById(R.id.notifySpinner)).setSelection(2);
		// Spinner selections reach the activity only after the main looper runs.
		Phone.idle();
		click(ed, R.id.soundButtonIT);
		SoundListActivity sounds = Phone.started(ed);
		// Position 1 is the silent entry, so column 14 ends up as SILENT.
		shadowOf(sounds.getListView()).performItemClick(1);
		click(sounds, R.id.soundListOkBtn);
		Phone.result(sounds, ed);
		// The start date is read before saving, as it is what column 6 must hold.
		String start = TimerStore.dateFormat.format(ed.timerDate);
		click(ed, R.id.cdSaveBtn);
		Phone.result(ed, list);
		assertEquals("Tea", name(Phone.row(list, 0).findViewById(R.id.timerName)));
		// Traced: type 0, active 1, name, rem, start, interval 2 minutes, 5 runs, notify type 2,
		// silent sound.
		assertEquals("0|1|Tea|Green|" + start + "|2|5|2|" + SILENT, row(1, 2, 4, 5, 6, 9, 11, 13, 14));
		assertEquals(1, alarms().size());
	}

	// Job 3: a time-of-day timer gets its times, weekdays, run count and notify type into the database and its alarm on a weekday.
	@Test
	public void job3CreatesTimeOfDayTimer() throws Exception {
		TimerListActivity list = Phone.startList();
		AddTodTimerActivity ed = editor(list, 1);
		set(ed, R.id.cdEditName, "Pills");
		String time = addTime(ed);
		click(ed, R.id.dov1); // Sunday and Saturday off: the phone's en-US week starts on Sunday
		click(ed, R.id.dov7);
		click(ed, R.id.stopfterChk);
		set(ed, R.id.stopAfterQty, "3");
		((Spinner) ed.findViewById(R.id.notifySpinner)).setSelection(1);
		Phone.idle();
		click(ed, R.id.cdSaveBtn);
		Phone.result(ed, list);
		assertEquals("Pills", name(Phone.row(list, 0).findViewById(R.id.timerName)));
		// Turning off the first and last day buttons leaves "0111110" in column 15.
		assertEquals("1|1|Pills|" + time + "|3|1|0|0111110", row(1, 2, 4, 10, 11, 13, 14, 15));
		// The stored next run (column 8) is the exact trigger time given to AlarmManager.
		long next = TimerStore.dateFormat.parse(row(8)).getTime();
		assertEquals(next, alarms().get(0).triggerAtTime);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(next);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		assertTrue(day > Calendar.SUNDAY && day < Calendar.SATURDAY);
	}

	// Job 4: ManageTimesActivity adds, edits and deletes times, also after a rotation; save hands them to the editor, cancel hands nothing.
	@Test
	public void job4ManagesTimes() {
		AddTodTimerActivity ed = editor(Phone.startList(), 1);
		click(ed, R.id.cdTimesBtn);
		ManageTimesActivity manage = Phone.started(ed);
		ListAdapter times = manage.getListAdapter();
		click(manage, R.id.tmAddButton);
		Dialog add = Phone.dialog();
		// The first add accepts the current time; the second adds one minute so the two times
		// differ.
		ok(add);
		click(manage, R.id.tmAddButton);
		tap(pickers(add).get(1), 2, 1);
		ok(add);
		assertEquals(2, times.getCount());
		DayTime first = (DayTime) times.getItem(0);
		int minute = first.getMinute(), hour = first.getHour();
		// Clicking a row opens the edit dialog for that time.
		times.getView(0, null, manage.getListView()).performClick();
		Dialog edit = Phone.dialog();
		tap(pickers(edit).get(1), 2, 1);
		ok(edit);
		// The edit changes the listed DayTime in place; the minute picker wraps, so 59 becomes 0
		// without changing the hour.
		assertEquals(hour + ":" + (minute + 1) % 60, first.toString());
		// After a rotation the list keeps its times, and the adapter must be fetched again.
		manage = Phone.recreate(manage);
		times = manage.getListAdapter();
		times.getView(0, null, manage.getListView()).findViewById(R.id.tmDelBtn).performClick();
		assertEquals(1, times.getCount());
		DayTime kept = (DayTime) times.getItem(0);
		click(manage, R.id.mtSaveBtn);
		Phone.result(manage, ed);
		// The editor's times button shows the next occurrence of its single time in the phone's
		// time format.
		String shown = DateFormat.getTimeFormat(ctx()).format(kept.nextOccurrence());
		assertEquals(shown, text(ed, R.id.cdTimesBtn));
		click(ed, R.id.cdTimesBtn);
		manage = Phone.started(ed);
		click(manage, R.id.tmAddButton);
		ok(Phone.dialog());
		// The time added before Cancel must not reach the editor, which still shows and holds only
		// the kept time.
		click(manage, R.id.mtCancelBtn);
		Phone.result(manage, ed);
		assertEquals(shown, text(ed, R.id.cdTimesBtn));
		assertEquals(kept.toString(), ed.timer.getTimesText());
	}

	// Job 11: the sound list offers the default, silence and the sound folder's files, previews a pick, and OK (not cancel) puts it on the editor; leaving by the back key stops the preview.
	@Test
	public void job11PicksSound() throws Exception {
		File bell = new File(Environment.getExternalStorageDirectory(), "Sounds/bell.ogg");
		bell.getParentFile().mkdirs();
		bell.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AddIntervalTimerActivity ed = editor(Phone.startList(), 0);
		assertEquals("Default from settings (Notification sound)", text(ed, R.id.soundButtonIT));
		click(ed, R.id.soundButtonIT);
		SoundListActivity sounds = Phone.started(ed);
		ListView lv = sounds.getListView();
		assertEquals("Default from settings(Notification sound)", sound(lv, 0, "i_name"));
		assertEquals(SILENT, sound(lv, 1, "i_path"));
		// Files follow the default and silent entries, so the search for bell.ogg starts at
		// position 2.
		int file = 2;
		while (!bell.getPath().equals(sound(lv, file, "i_path")))
			file++;
		// Picking an entry previews it at once: the default entry loads the notification URI, a
		// file entry loads its path.
		shadowOf(lv).performItemClick(0);
		ShadowMediaPlayer player = shadowOf(sounds.mediaPlayer);
		assertEquals(DataSource.toDataSource(ctx(), NOTIFICATION), player.getDataSource());
		shadowOf(lv).performItemClick(file);
		assertEquals(DataSource.toDataSource(bell.getPath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		click(sounds, R.id.soundListOkBtn);
		// OK stops the preview before the pick is returned.
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		Phone.result(sounds, ed);
		assertEquals("bell.ogg", text(ed, R.id.soundButtonIT));
		click(ed, R.id.soundButtonIT);
		sounds = Phone.started(ed);
		// Reopening checks the entry that is already chosen.
		assertEquals(file, sounds.getListView().getCheckedItemPosition());
		shadowOf(sounds.getListView()).performItemClick(1);
		// Cancel returns nothing, so the editor keeps bell.ogg although silence was picked.
		click(sounds, R.id.soundListCancelBtn);
		Phone.result(sounds, ed);
		assertEquals("bell.ogg", text(ed, R.id.soundButtonIT));
		click(ed, R.id.soundButtonIT);
		sounds = Phone.started(ed);
		shadowOf(sounds.getListView()).performItemClick(file);
		player = shadowOf(sounds.mediaPlayer);
		// The back key ends the preview player as well.
		sounds.onBackPressed();
		Phone.result(sounds, ed);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	// Job 12: the plain date, time and interval pickers change by typing, tapping and long presses; OK puts the values on the editor and into the saved timer.
	@Test
	public void job12PlainPickers() {
		TimerListActivity list = Phone.startList();
		AddIntervalTimerActivity ed = editor(list, 0);
		set(ed, R.id.cdEditName, "Tea");
		click(ed, R.id.cdDateBtn);
		Dialog d = Phone.dialog();
		List<NumberPicker> p = pickers(d);
		// Year, then month, then day: 29 is valid only once February of leap year 2032 is set. "f"
		// selects February by its displayed name.
		type(p.get(2), "2032");
		type(p.get(1), "f");
		type(p.get(0), "29");
		ok(d);
		click(ed, R.id.cdTimeBtn);
		d = Phone.dialog();
		p = pickers(d);
		// Hour 11 plus one tap of next gives 12; "4" selects the first minute label starting with
		// 4, "40"; "p" selects PM. TimePickerDialog then reports 12 % 12 + 12 * 1 = 12.
		type(p.get(0), "11");
		tap(p.get(0), 2, 1);
		type(p.get(1), "4");
		type(p.get(2), "p");
		ok(d);
		click(ed, R.id.cdInterBtn);
		d = Phone.dialog();
		p = pickers(d);
		// Two days are typed; tapping previous on minutes wraps 0 to 59; the long press on next
		// plus the release adds hours, 3 by the time the dialog's OK is pressed.
		type(p.get(0), "2");
		tap(p.get(2), 0, 1);
		View next = p.get(1).getChildAt(2);
		next.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
		next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		ok(d);
		// Date counts years from 1900 and months from 0: 2032-02-29 12:40.
		Date start = new Date(132, 1, 29, 12, 40);
		assertEquals(DateFormat.getDateFormat(ctx()).format(start), text(ed, R.id.cdDateBtn));
		assertEquals(DateFormat.getTimeFormat(ctx()).format(start), text(ed, R.id.cdTimeBtn));
		assertEquals(ctx().getString(R.string.pickerIntervalLabel, 2, 3, 59), text(ed, R.id.cdInterBtn));
		click(ed, R.id.cdSaveBtn);
		Phone.result(ed, list);
		// The interval is stored in minutes: 2 × 1440 + 3 × 60 + 59 = 3119.
		assertEquals("2032-02-29 12:40:00|3119", row(6, 9));
	}

	// Job 13: slider pickers ("useSliders", "boundSliders") follow drags in their title and tied scrollers, OK sets the editor; ManageTimesActivity's slider edit reopens on the edited time.
	@Test
	public void job13Sliders() {
		PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("useSliders", true)
				.putBoolean("boundSliders", true).commit();
		TimerListActivity list = Phone.startList();
		AddIntervalTimerActivity ed = editor(list, 0);
		Calendar cal = Calendar.getInstance();
		// A copy of the editor's date, so adding days and hours below does not change the value
		// the editor shows.
		cal.setTime((Date) ed.timerDate.clone());
		click(ed, R.id.cdDateBtn);
		Dialog d = Phone.dialog();
		String title = title(d);
		// One 60 dp slot on the second scroller moves the date one day ahead and changes the
		// title.
		drag(d, 1, 1, 60);
		assertNotEquals(title, title(d));
		slider(d, 1);
		cal.add(Calendar.DATE, 1);
		assertEquals(DateFormat.getDateFormat(ctx()).format(cal.getTime()), text(ed, R.id.cdDateBtn));
		click(ed, R.id.cdInterBtn);
		d = Phone.dialog();
		// 25 slots of 60 dp give 25 hours, shown as 1 day and 1 hour.
		drag(d, 1, 25, 60);
		assertEquals(ctx().getString(R.string.sldIntervalLab) + "\n1d 01:00", title(d));
		slider(d, 1);
		assertEquals(ctx().getString(R.string.pickerIntervalLabel, 1, 1, 0), text(ed, R.id.cdInterBtn));
		click(ed, R.id.cdTimeBtn);
		d = Phone.dialog();
		// One 90 dp slot on the first scroller moves the time one hour ahead.
		drag(d, 0, 1, 90);
		slider(d, 1);
		cal.add(Calendar.HOUR_OF_DAY, 1);
		assertEquals(DateFormat.getTimeFormat(ctx()).format(cal.getTime()), text(ed, R.id.cdTimeBtn));
		AddTodTimerActivity tod = editor(list, 1);
		click(tod, R.id.cdTimesBtn);
		ManageTimesActivity manage = Phone.started(tod);
		click(manage, R.id.tmAddButton);
		slider(Phone.dialog(), 1);
		DayTime t = (DayTime) manage.getListAdapter().getItem(0);
		int hour = t.getHour();
		manage.getListAdapter().getView(0, null, manage.getListView()).performClick();
		d = Phone.dialog();
		drag(d, 0, 1, 90);
		slider(d, 1);
		// The edit adds one hour, wrapping 23 to 0.
		assertEquals((hour + 1) % 24, t.getHour());
		String edited = String.format("Selected time: %02d:%02d", t.getHour(), t.getMinute());
		for (int cancel = 0; cancel < 2; cancel++) {
			manage.getListAdapter().getView(0, null, manage.getListView()).performClick();
			// Prepares dialog 11 again to check that the reopened slider starts from the edited
			// time.
			manage.onPrepareDialog(11, d);
			assertEquals(edited, title(d));
			drag(d, 0, 1, 90);
			// Each pass drags and cancels, so the title must still show the edited time on the
			// next pass.
			slider(d, 0);
		}
	}

	// Rule: the editors refuse an empty name, a zero interval, a bad run count, no times and no weekday with a toast, and stay open.
	@Test
	public void editorsRefuseIncompleteTimers() {
		TimerListActivity list = Phone.startList();
		AddIntervalTimerActivity ed = editor(list, 0);
		refused(ed, R.id.cdSaveBtn, R.string.cdNoName);
		set(ed, R.id.cdEditName, "Tea");
		refused(ed, R.id.cdSaveBtn, R.string.cdNoRepeat);
		interval(ed);
		set(ed, R.id.stopAfterQty, "123456789");
		refused(ed, R.id.cdSaveBtn, R.string.badRunsValue);
		AddTodTimerActivity tod = editor(list, 1);
		refused(tod, R.id.cdSaveBtn, R.string.cdNoName);
		set(tod, R.id.cdEditName, "Pills");
		refused(tod, R.id.cdSaveBtn, R.string.cdNoTimesPresent);
		click(tod, R.id.cdTimesBtn);
		refused(Phone.started(tod), R.id.mtSaveBtn, R.string.mtNoTimes);
		addTime(tod);
		set(tod, R.id.stopAfterQty, "-1");
		refused(tod, R.id.cdSaveBtn, R.string.badRunsValue);
		set(tod, R.id.stopAfterQty, "0");
		// All day buttons start on, so clicking each turns every weekday off.
		for (View day : tod.dayButtons)
			day.performClick();
		refused(tod, R.id.cdSaveBtn, R.string.noDow);
	}

	static void refused(Activity a, int button, int message) {
		click(a, button);
		// The toast text proves which check refused the save, and the editor must stay open.
		assertEquals(ctx().getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Adds the current time through ManageTimesActivity; returns it as stored. */
	static String addTime(AddTodTimerActivity ed) {
		click(ed, R.id.cdTimesBtn);
		ManageTimesActivity manage = Phone.started(ed);
		click(manage, R.id.tmAddButton);
		ok(Phone.dialog());
		click(manage, R.id.mtSaveBtn);
		Phone.result(manage, ed);
		return manage.getListAdapter().getItem(0).toString();
	}

	/** Opens the editor of the given create dialog item. */
	static <T extends Activity> T editor(TimerListActivity list, int item) {
		Phone.menu(list, R.id.addTimerMMNU);
		shadowOf((AlertDialog) Phone.dialog()).clickOnItem(item);
		return Phone.started(list);
	}

	/** Sets a 2 minute interval through the plain interval dialog. */
	static void interval(Activity ed) {
		click(ed, R.id.cdInterBtn);
		Dialog d = Phone.dialog();
		tap(pickers(d).get(2), 2, 2);
		ok(d);
	}

	/**
	 * The first TextView in depth-first order of the dialog's views.
	 */
	static String title(Dialog d) {
		return name(in(d, TextView.class).get(0));
	}

	/** Clicks a slider dialog's Cancel (0) or OK (1). */
	static void slider(Dialog d, int button) {
		in(d, Button.class).get(button).performClick();
		Phone.idle();
	}

	/** Drags a slider dialog's scroller the given number of slots of width dp forward. */
	static void drag(Dialog d, int scroller, int slots, int dp) {
		View s = in(d, ScrollLayout.class).get(scroller);
		// Negative x moves the scroller forward; dp are turned into pixels with the display
		// density and truncated to a whole pixel per slot.
		float x = -slots * (int) (dp * ctx().getResources().getDisplayMetrics().density);
		// DOWN at x 0, then MOVE and UP at the target, the gesture ScrollLayout reads as one drag.
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			s.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? 0 : x, 0, 0));
	}

	static List<NumberPicker> pickers(Dialog d) {
		return in(d, NumberPicker.class);
	}

	/**
	 * Searches from the decor view so the dialog's title, buttons and content are all included.
	 */
	static <T> List<T> in(Dialog d, Class<T> type) {
		return find(d.getWindow().getDecorView(), type, new ArrayList<T>());
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v))
			out.add((T) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), type, out);
		return out;
	}

	/** Taps a picker's previous (0) or next (2) button n times. */
	static void tap(NumberPicker p, int button, int n) {
		for (int i = 0; i < n; i++)
			p.getChildAt(button).performClick();
	}

	/** Types into a picker's input. */
	static void type(NumberPicker p, String s) {
		// Focus comes first; OK clears it, which commits the typed text as TimePickerDialog does.
		p.getChildAt(1).requestFocus();
		((EditText) p.getChildAt(1)).setText(s);
	}

	static void ok(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static Object sound(ListView list, int position, String key) {
		// Sound list items are maps with keys such as "i_name" and "i_path".
		return ((Map<?, ?>) list.getItemAtPosition(position)).get(key);
	}

	static String text(Activity a, int id) {
		return name(a.findViewById(id));
	}

	static String name(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The given columns of the first database row, joined by "|". */
	static String row(int... columns) {
		TimerStore store = new TimerStore(ctx()).open();
		Cursor c = store.getAllTimers();
		assertTrue(c.moveToFirst());
		StringBuilder s = new StringBuilder();
		for (int col : columns)
			s.append(s.length() == 0 ? "" : "|").append(c.getString(col));
		c.close();
		store.close();
		return s.toString();
	}

	static List<ScheduledAlarm> alarms() {
		// The alarms AlarmManager holds at this moment, in the shadow's order.
		return shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}
}
