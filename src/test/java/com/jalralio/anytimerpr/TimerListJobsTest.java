package com.jalralio.anytimerpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.jalralio.anytimerpr.database.TimerStore;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimerListJobsTest {
	// job 1: saved timers load sorted behind a loading dialog, alarms set on first run; licence: back ignored, cancel closes, accept kept
	@Test
	public void listShowsLicenceThenLoadsSavedTimers() {
		long tea = add(0, "Tea", true, at(10), "0"), coffee = add(1, "Coffee", true, at(20), "0");
		prefs().edit().putInt("cmprState", 1).commit();
		TimerListActivity first = Phone.waitLoaded(launch().setup().get());
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
		AlertDialog eula = (AlertDialog) Phone.dialog();
		assertTrue(shadowOf(eula).getMessage().toString().contains(first.getString(R.string.eula)));
		eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(eula.isShowing());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		Phone.waitLoaded(launch().setup().get());
		answer(AlertDialog.BUTTON_POSITIVE);
		TimerListActivity list = Phone.waitLoaded(launch().setup().get());
		assertNull(Phone.dialog());
		assertEquals("Coffee,Tea", shown(list));
		assertEquals(at(10), alarm(tea));
		assertTrue(alarm(coffee) > at(19));
	}

	// job 5: tap a row, rename in its editor, save: row, database and alarm follow
	@Test
	public void editTimerFromItsRow() {
		long id = add(0, "Tea", true, at(10), "0");
		TimerListActivity list = Phone.startList();
		Phone.row(list, 0).performClick();
		AddIntervalTimerActivity editor = Phone.started(list);
		((TextView) editor.findViewById(R.id.cdEditName)).setText("Coffee");
		editor.findViewById(R.id.cdSaveBtn).performClick();
		Phone.result(editor, list);
		assertEquals("Coffee", names(list));
		assertEquals("Coffee", col(id, 4));
		assertEquals(1, rows());
		assertEquals(at(10), alarm(id));
	}

	// job 6: long press, "delete", yes: row, database row and alarm gone
	@Test
	public void deleteTimerFromContextMenu() {
		long tea = add(0, "Tea", true, at(10), "0"), coffee = add(0, "Coffee", true, at(20), "0");
		TimerListActivity list = Phone.startList();
		menu(list, 0, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Coffee", names(list));
		assertNull(col(tea, 4));
		assertEquals("Coffee", col(coffee, 4));
		assertEquals(-1, alarm(tea));
		assertEquals(at(20), alarm(coffee));
	}

	// job 7: the row checkbox deactivates, the context menu activates again, each after yes
	@Test
	public void activateAndDeactivateTimer() {
		long id = add(0, "Tea", true, at(10), "0");
		TimerListActivity list = Phone.startList();
		Phone.row(list, 0).findViewById(R.id.isActivated).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", col(id, 2));
		assertEquals(-1, alarm(id));
		assertFalse(((CheckBox) Phone.row(list, 0).findViewById(R.id.isActivated)).isChecked());
		assertEquals(list.getString(R.string.activate), press(list, 0).getListView().getAdapter().getItem(1).toString());
		menu(list, 0, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", col(id, 2));
		assertEquals(at(10), alarm(id));
	}

	// job 8: "skip" marks the row and saves the flag; "undo skip" clears both
	@Test
	public void skipAndUndoSkip() {
		long id = add(0, "Tea", true, at(10), "0");
		TimerListActivity list = Phone.startList();
		menu(list, 0, 2);
		assertEquals("Tea (zzz...)", names(list));
		assertEquals("1", col(id, 3));
		assertEquals(list.getString(R.string.skipNextUndo), press(list, 0).getListView().getAdapter().getItem(2).toString());
		menu(list, 0, 2);
		assertEquals("Tea", names(list));
		assertEquals("0", col(id, 3));
	}

	// job 9: sort by name from the sort dialog; order and icon change and survive a restart
	@Test
	public void sortByNameKeptAcrossRestart() {
		add(0, "Tea", true, at(10), "0");
		add(0, "Coffee", true, at(20), "0");
		TimerListActivity list = Phone.startList();
		assertEquals("Tea,Coffee", names(list));
		sort(list, 1);
		assertEquals("Coffee,Tea", names(list));
		assertEquals(R.drawable.ic_menu_sort_name, shadowOf(list.sortMenuItem.getIcon()).getCreatedFromResId());
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(list);
		assertEquals("Coffee,Tea", names(Phone.startList()));
	}

	// job 16: "info" shows updates and licence; "rate" sends a VIEW intent to the market page
	@Test
	public void aboutDialogAndRateLink() {
		TimerListActivity list = Phone.startList();
		Phone.menu(list, R.id.infoMNU);
		String about = shadowOf((AlertDialog) Phone.dialog()).getMessage().toString();
		assertTrue(about.contains(list.getString(R.string.updates)) && about.contains(list.getString(R.string.eula)));
		Phone.menu(list, R.id.rateApp);
		Intent rate = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.jalralio.anytimerpr", rate.getDataString());
	}

	// job 18: the Amazon banner first, the AdMob one after the Amazon load fails, and back when Amazon loads
	@Test
	public void adBannerSwapsOnAmazonFailure() {
		TimerListActivity list = launch().create().get();
		LinearLayout banner = (LinearLayout) list.findViewById(R.id.adView);
		assertTrue(banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdLayout);
		Phone.waitLoaded(list);
		assertTrue(banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdView);
		list.onAdLoaded(null, null);
		assertTrue(banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdLayout);
	}

	// rule: the sort dialog's four entries, in order, sort by start (id), name, next run and type
	@Test
	public void fourSortOrders() {
		add(1, "B", true, at(10), "0");
		add(0, "C", true, at(30), "0");
		add(0, "A", true, at(20), "0");
		TimerListActivity list = Phone.startList();
		assertEquals("B,C,A", names(list));
		String[] orders = { "B,C,A", "A,B,C", "B,A,C", "A,C,B" };
		int[] labels = { R.string.srtByStart, R.string.srtByName, R.string.srtByNext, R.string.srtByType };
		int[] icons = { R.drawable.ic_menu_sort_start, R.drawable.ic_menu_sort_name, R.drawable.ic_menu_sort_next,
				R.drawable.ic_menu_sort_type };
		for (int i : new int[] { 1, 2, 3, 0 }) {
			ListView entries = sort(list, -1).getListView();
			assertEquals(list.getString(labels[i]), text(entries.getAdapter().getView(i, null, entries), R.id.createTimerName));
			sort(list, i);
			assertEquals(orders[i], names(list));
			assertEquals(icons[i], shadowOf(list.sortMenuItem.getIcon()).getCreatedFromResId());
		}
	}

	// rule: rows show the notify type when "showNotifyType" is on, the active state, and open the editor of their kind
	@Test
	public void rowsShowNotifyTypeAndOpenTheirEditor() {
		add(0, "A", true, at(10), "0");
		add(0, "B", false, at(20), "1");
		add(1, "C", true, at(30), "2");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("showNotifyType", true).putString("prefNotifyType", "1").commit();
		TimerListActivity list = Phone.startList();
		assertTrue(text(Phone.row(list, 0), R.id.timerNext).startsWith("(notification/default from settings)\n"));
		assertTrue(text(Phone.row(list, 1), R.id.timerNext).startsWith("(alarm screen)\n"));
		assertTrue(text(Phone.row(list, 2), R.id.timerNext).startsWith("(notification)\n"));
		assertFalse(((CheckBox) Phone.row(list, 1).findViewById(R.id.isActivated)).isChecked());
		Phone.row(list, 2).performClick();
		IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(AddTodTimerActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(1, edit.requestCode);
	}

	// rule: "no" on the delete and activate dialogs changes nothing
	@Test
	public void noLeavesTimerAlone() {
		long id = add(0, "Tea", true, at(10), "0");
		TimerListActivity list = Phone.startList();
		menu(list, 0, 0);
		answer(AlertDialog.BUTTON_NEGATIVE);
		Phone.row(list, 0).findViewById(R.id.isActivated).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Tea", names(list));
		assertEquals("1", col(id, 2));
		assertEquals(at(10), alarm(id));
	}

	static ActivityController<TimerListActivity> launch() {
		return Robolectric.buildActivity(TimerListActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static final long MINUTE = System.currentTimeMillis() / 60000;

	/** A whole minute the given number of days after the test started. */
	static long at(int days) {
		return (MINUTE + days * 1440L) * 60000;
	}

	/** Saves a timer as the app does: interval 60 minutes, or daily at 12:00. */
	static long add(int type, String name, boolean active, long start, String notifyType) {
		TimerStore db = new TimerStore(RuntimeEnvironment.getApplication()).open();
		Date date = new Date(start);
		long id = db.insertTimer(type, active ? 1 : 0, 0, name, "", date, date, date, type == 0 ? 60 : 0, type == 0 ? " " : "12:0", 0, 0,
				notifyType, "0", type == 0 ? "" : "1111111");
		db.close();
		return id;
	}

	/** A column of the timer's database row, or null when the row is gone. */
	static String col(long id, int column) {
		TimerStore db = new TimerStore(RuntimeEnvironment.getApplication()).open();
		Cursor row = db.getTimer(id);
		String value = row.getCount() == 0 ? null : row.getString(column);
		row.close();
		db.close();
		return value;
	}

	static int rows() {
		TimerStore db = new TimerStore(RuntimeEnvironment.getApplication()).open();
		Cursor all = db.getAllTimers();
		int count = all.getCount();
		all.close();
		db.close();
		return count;
	}

	static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/** When the timer's alarm is set to go off, or -1. */
	static long alarm(long id) {
		AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms())
			if (shadowOf(alarm.operation).getRequestCode() == id)
				return alarm.triggerAtTime;
		return -1;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String names(TimerListActivity list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			names.append(i == 0 ? "" : ",").append(text(Phone.row(list, i), R.id.timerName));
		return names.toString();
	}

	/** The names in the rows that the phone's own layout pass put on the screen. */
	static String shown(TimerListActivity list) {
		Phone.idle();
		ListView view = list.getListView();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++)
			names.append(i == 0 ? "" : ",").append(text(view.getChildAt(i), R.id.timerName));
		return names.toString();
	}

	static void answer(int button) {
		((AlertDialog) Phone.dialog()).getButton(button).performClick();
		Phone.idle();
	}

	/** Opens the sort dialog and, unless item is -1, picks that entry. */
	static AlertDialog sort(TimerListActivity list, int item) {
		Phone.menu(list, R.id.sortMMNU);
		AlertDialog dialog = (AlertDialog) Phone.dialog();
		if (item >= 0) {
			shadowOf(dialog).clickOnItem(item);
			Phone.idle();
		}
		return dialog;
	}

	/** Long-presses the laid-out row; returns the context menu dialog. */
	static AlertDialog press(TimerListActivity list, int position) {
		ListView view = list.getListView();
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.getChildAt(position).performLongClick();
		return (AlertDialog) Phone.dialog();
	}

	static void menu(TimerListActivity list, int position, int item) {
		shadowOf(press(list, position)).clickOnItem(item);
		Phone.idle();
	}
}
