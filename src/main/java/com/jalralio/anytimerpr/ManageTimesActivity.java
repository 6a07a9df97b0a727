/*
 * Lets the user edit a list of DayTime entries (hour and minute) passed in through the "times"
 * extra, and returns the edited list to the caller. onCreate wraps the list in a DayTimeAdapter
 * and wires three buttons: add opens an add dialog, save returns the list with RESULT_OK unless it
 * is empty, and cancel returns RESULT_CANCELED. Dialog ids 0 and 1 use TimePickerDialog for add
 * and edit, and ids 10 and 11 use TimeSpinnerView; the useSliders preference chooses between the
 * two kinds. The edit ids act on the entry at selectedPosition, and every dialog listener re-sorts
 * with ToDAlarmTimer.dateComparator and refreshes the list. Instance state keeps the selected
 * position and the entries across recreation.
 */
package com.jalralio.anytimerpr;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalralio.anytimerpr.model.DayTime;
import com.jalralio.anytimerpr.model.ToDAlarmTimer;
import com.jalralio.anytimerpr.ui.DisplayHelper;
import com.jalralio.anytimerpr.widgets.CalendarCallback;
import com.jalralio.anytimerpr.widgets.TimeSpinnerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.simonvt.timepicker.OnTimeSetListener;
import net.simonvt.timepicker.TimePickerDialog;

public class ManageTimesActivity extends ListActivity {
	/*
	 * Timer's view specific attributes
	 */
	private ImageButton addButton;
	private Button saveButton, cancelButton;
	Resources resources;

	/*
	 * Current schedule information
	 */
	static boolean useSliders = true;
	/**
	 * Taken from the system's 24-hour setting and passed to every picker, so each picker shows
	 * either 24-hour or AM/PM times.
	 */
	boolean is24HourFormat;
	DateFormat timeFormat;
	private DayTimeAdapter adapter;
	/**
	 * Adapter index of the entry being edited; dialogs 1 and 11 and both edit listeners read it,
	 * and it is saved under "cur_pos".
	 */
	int selectedPosition;
	/**
	 * Set again whenever dialog 11 is built, so the onPrepareDialog call that follows creation
	 * does not reload values the dialog was just built with; later shows of the cached dialog
	 * reload the selected entry.
	 */
	private boolean suppressNextUpdate = true;
	/**
	 * Replaced in onCreate by the list from the intent; the save handler refuses it when empty and
	 * returns it otherwise.
	 */
	ArrayList times = new ArrayList();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DisplayHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_times);
		Context ctx = getApplicationContext();

		timeFormat = android.text.format.DateFormat.getTimeFormat(ctx);
		is24HourFormat = android.text.format.DateFormat.is24HourFormat(ctx);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Falls back to false when the preference was never stored, overriding the field's initial
		// true.
		useSliders = prefs.getBoolean("useSliders", false);
		resources = getResources();

		/* Get intent and its parameters */
		Intent i = getIntent();
		// getExtras() is dereferenced directly, so the caller must start this activity with a
		// "times" list of DayTime parcelables.
		times = i.getExtras().getParcelableArrayList("times");

		/* Set times adapter */
		adapter = new DayTimeAdapter(this, this, times);
		setListAdapter(adapter);

		/* Add button custom behavior */
		addButton = (ImageButton) findViewById(R.id.tmAddButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// The add button uses id 10 or id 0, and never an edit id.
				if (useSliders) showDialog(10);
				else showDialog(0);
			}
		});

		/* Save button custom behavior */
		saveButton = (Button) findViewById(R.id.mtSaveBtn);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// An empty list is refused with a toast, and the activity stays open so the user
				// can add a time.
				if (times.size() == 0) {
					Toast.makeText(ManageTimesActivity.this, resources.getString(R.string.mtNoTimes),
							Toast.LENGTH_SHORT).show();
				} else {
					// The launching intent is reused as the result, with its "times" extra
					// overwritten by the edited list.
					Intent i = getIntent();
					i.putExtra("times", times);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});

		/* Cancel button custom behavior */
		cancelButton = (Button) findViewById(R.id.mtCancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// No data goes back on cancel, so the caller keeps its own list unchanged.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/* Initialize receivers for add/edit time dialogs */
	
	OnTimeSetListener addTimeListener = new OnTimeSetListener() {
		@Override
		public final void onTimeSet(int hourOfDay, int minute) {
			DayTimeAdapter listAdapter = (DayTimeAdapter) getListAdapter();
			// A new entry is appended and then sorted, so the list stays in time-of-day order
			// whatever time was picked.
			listAdapter.add(new DayTime(hourOfDay, minute));
			listAdapter.sort(ToDAlarmTimer.dateComparator);
			listAdapter.notifyDataSetChanged();
		}
	};

	CalendarCallback addCalendarListener = new CalendarCallback() {
		@Override
		public final void onCalendarPicked(Calendar cal) {
			DayTimeAdapter listAdapter = (DayTimeAdapter) getListAdapter();
			// Only the hour and minute are read from the Calendar; its date fields are ignored.
			final int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			final int minute = cal.get(Calendar.MINUTE);
			listAdapter.add(new DayTime(hourOfDay, minute));
			listAdapter.sort(ToDAlarmTimer.dateComparator);
			listAdapter.notifyDataSetChanged();
		}
	};

	OnTimeSetListener editTimeListener = new OnTimeSetListener() {
		@Override
		public final void onTimeSet(int hourOfDay, int minute) {
			DayTimeAdapter listAdapter = (DayTimeAdapter) getListAdapter();
			// The DayTime is fetched by selectedPosition before sorting and changed in place; the
			// sort then moves it if its new time puts it elsewhere.
			DayTime dt = (DayTime) listAdapter.getItem(selectedPosition);
			dt.setHour(hourOfDay);
			dt.setMinute(minute);
			listAdapter.sort(ToDAlarmTimer.dateComparator);
			listAdapter.notifyDataSetChanged();
		}
	};

	CalendarCallback editCalendarListener = new CalendarCallback() {
		@Override
		public final void onCalendarPicked(Calendar cal) {
			DayTimeAdapter listAdapter = (DayTimeAdapter) getListAdapter();
			DayTime dt = (DayTime) listAdapter.getItem(selectedPosition);
			final int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			final int minute = cal.get(Calendar.MINUTE);
			dt.setHour(hourOfDay);
			dt.setMinute(minute);
			listAdapter.sort(ToDAlarmTimer.dateComparator);
			listAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The current time is the starting value of the add dialogs.
		Calendar cal = Calendar.getInstance();
		DayTimeAdapter listAdapter = (DayTimeAdapter) getListAdapter();
		String msg = getResources().getString(R.string.sldTimeLabel);
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new TimePickerDialog(this, addTimeListener, cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), is24HourFormat);
			break;
		case 1:
			DayTime dt1 = (DayTime) listAdapter.getItem(selectedPosition);
			dialog = new TimePickerDialog(this, editTimeListener, dt1.getHour(),
					dt1.getMinute(), is24HourFormat);
			break;
		case 10:
			dialog = new TimeSpinnerView(this, addCalendarListener, cal, msg, is24HourFormat);
			break;
		case 11:
			DayTime dt2 = (DayTime) listAdapter.getItem(selectedPosition);
			// TimeSpinnerView takes a Calendar, so the entry's hour and minute are set on today's
			// date.
			cal.set(Calendar.HOUR_OF_DAY, dt2.getHour());
			cal.set(Calendar.MINUTE, dt2.getMinute());
			suppressNextUpdate = true;
			dialog = new TimeSpinnerView(this, editCalendarListener, cal, msg, is24HourFormat);
			break;
		}
		// Null for any id other than 0, 1, 10 and 11.
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Android keeps a dialog after its first creation and calls this method before every show,
		// so the edit dialogs are reset here to the entry now selected; the add dialogs keep
		// whatever they last showed.
		DayTimeAdapter listAdapter = (DayTimeAdapter) getListAdapter();
		Calendar cal = Calendar.getInstance();
		switch (id) {
		case 1: // edit-time dialog
			if (dialog instanceof TimePickerDialog) {
				DayTime dt1 = (DayTime) listAdapter.getItem(selectedPosition);
				((TimePickerDialog) dialog).updateTime(dt1.getHour(), dt1.getMinute());
			}
			break;
		case 11: // edit-time slider dialog
			// The first show after creation is skipped, since onCreateDialog already loaded the
			// entry.
			if (suppressNextUpdate) {
				suppressNextUpdate = false;
				return;
			}
			if (dialog instanceof TimeSpinnerView) {
				DayTime dt2 = (DayTime) listAdapter.getItem(selectedPosition);
				cal.set(Calendar.HOUR_OF_DAY, dt2.getHour());
				cal.set(Calendar.MINUTE, dt2.getMinute());
				((TimeSpinnerView) dialog).updateTime(cal);
			}
			break;
		}
	}

	// Save current selected position if we pause the Activity.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("cur_pos", selectedPosition);
		// Save the DayTimes
		ArrayList arr = new ArrayList();
		// The entries are copied out of the adapter, so the bundle holds exactly what the list
		// shows.
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			arr.add(adapter.getItem(i));
		}
		outState.putParcelableArrayList("dt_arr", arr);
		super.onSaveInstanceState(outState);
	}

	// Reinitialize when the Activity is restored.
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Update list data;
		ArrayList saved = savedInstanceState.getParcelableArrayList("dt_arr");
		// The adapter is cleared, then refilled from the saved items and re-sorted; times stays
		// the adapter's list, so Save returns what the adapter shows.
		adapter.clear();
		for (Object e : saved) {
			adapter.add((DayTime)e);
		}
		adapter.sort(ToDAlarmTimer.dateComparator);
		adapter.notifyDataSetChanged();
		
		// Note: Current selection should be OK.
		selectedPosition = savedInstanceState.getInt("cur_pos", 0);
	}
}
