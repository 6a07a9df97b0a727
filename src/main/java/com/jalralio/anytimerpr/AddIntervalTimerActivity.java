/*
 * Lets the user edit an IntervalAlarmTimer that arrives in the launching intent under "Timer" and
 * returns it in that same intent with RESULT_OK, or returns RESULT_CANCELED with no timer.
 * onCreate splits the timer's start date and interval into separate fields, fills the form and
 * wires each button to a dialog. The "useSliders" preference decides between slider dialogs (ids
 * 10 to 12) and picker dialogs (ids 0 to 2). Every dialog listener writes its pick into those
 * fields and into timerDate or the timer, then calls refreshLabels. A sound picked in
 * SoundListActivity comes back through onActivityResult.
 */
package com.jalralio.anytimerpr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalralio.anytimerpr.model.IntervalAlarmTimer;
import com.jalralio.anytimerpr.ui.DisplayHelper;
import com.jalralio.anytimerpr.ui.SoundSpinnerAdapter;
import com.jalralio.anytimerpr.widgets.CalendarCallback;
import com.jalralio.anytimerpr.widgets.CalendarDatePickerDialog;
import com.jalralio.anytimerpr.widgets.IntervalSliderDialog;
import com.jalralio.anytimerpr.widgets.TimeSpinnerView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.datepicker.DatePickerDialog;
import net.simonvt.datepicker.OnDateSetListener;
import net.simonvt.timepicker.IntervalPickerDialog;
import net.simonvt.timepicker.OnIntervalSetListener;
import net.simonvt.timepicker.OnTimeSetListener;
import net.simonvt.timepicker.TimePickerDialog;

public class AddIntervalTimerActivity extends Activity {

	private final int mode = 1;

	IntervalAlarmTimer timer;
	Date timerDate;
	/**
	 * year, month and dayOfMonth follow java.util.Date's scheme: year counts from 1900 and month
	 * is 0-based. Dialogs that use real years add or subtract 1900.
	 */
	int year;
	int month;
	int dayOfMonth;
	int hourOfDay;
	int minuteOfHour;
	long intervalMinutes;
	int intervalHours;
	int intervalMinutesPart;
	int intervalDays;
	private int stopAfterCount;
	private int completedRuns;
	private Context appContext;

	EditText nameEdit;
	EditText remarkEdit;
	CheckBox activeCheck;
	private Button dateButton;
	private Button timeButton;
	private Button intervalButton;
	private Button saveButton;
	private Button cancelButton;
	private Spinner notifySpinner;
	EditText runsEdit;
	private CheckBox stopAfterCheck;
	private Button soundButton;

	Resources resources;
	boolean is24Hour;
	/**
	 * Static, so every instance shares it. onCreate reloads it from preferences each time, before
	 * any button can read it.
	 */
	static boolean slidersEnabled = true;

	DateFormat dateFormat;
	DateFormat timeFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// picks it up.
		DisplayHelper.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_interval_timer);

		resources = getResources();
		appContext = getApplicationContext();
		dateFormat = android.text.format.DateFormat.getDateFormat(appContext);
		timeFormat = android.text.format.DateFormat.getTimeFormat(appContext);
		is24Hour = android.text.format.DateFormat.is24HourFormat(appContext);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		slidersEnabled = prefs.getBoolean("useSliders", false);

		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry the timer under "Timer". Without it the reads below
		// fail.
		timer = (IntervalAlarmTimer) bundle.getParcelable("Timer");

		// A null name marks a new timer, and any other name shows an edit title.
		if (timer.getName() == null) {
			setTitle(resources.getString(R.string.cdTitleNew));
		} else {
			setTitle(resources.getString(R.string.cdTitleEdit)
					+ timer.getName());
		}
		timerDate = timer.getStartDate();
		year = timerDate.getYear();
		month = timerDate.getMonth();
		dayOfMonth = timerDate.getDate();
		hourOfDay = timerDate.getHours();
		minuteOfHour = timerDate.getMinutes();
		intervalMinutes = timer.getInterval();
		// Example: 1570 minutes gives 1570 / 1440 = 1 day, then 130 remaining minutes give 2 hours
		// and 10 minutes.
		intervalDays = (int) (intervalMinutes / (24 * 60));
		intervalHours = (int) (intervalMinutes % (24 * 60)) / 60;
		intervalMinutesPart = (int) (intervalMinutes % (24 * 60)) % 60;

		// A count of 0 means the stop-after limit is off. It drives both the checkbox state and
		// whether runsEdit is enabled.
		stopAfterCount = timer.getCount();
		completedRuns = timer.getIndex();

		nameEdit = (EditText) findViewById(R.id.cdEditName);
		nameEdit.setText(timer.getName());

		remarkEdit = (EditText) findViewById(R.id.cdEditRem);
		remarkEdit.setText(timer.getLabel());

		activeCheck = (CheckBox) findViewById(R.id.cdActivatedChk);
		activeCheck.setChecked(timer.isActivated());

		dateButton = (Button) findViewById(R.id.cdDateBtn);
		dateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidersEnabled) {
					showDialog(10);
				} else {
					showDialog(0);
				}
			}
		});

		timeButton = (Button) findViewById(R.id.cdTimeBtn);
		timeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidersEnabled) {
					showDialog(11);
				} else {
					showDialog(1);
				}
			}
		});

		intervalButton = (Button) findViewById(R.id.cdInterBtn);
		intervalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidersEnabled) {
					showDialog(12);
				} else {
					showDialog(2);
				}
			}
		});

		runsEdit = (EditText) findViewById(R.id.stopAfterQty);
		runsEdit.setText(String.valueOf(stopAfterCount));
		runsEdit.setEnabled(stopAfterCount != 0);
		runsEdit.setSelectAllOnFocus(true);
		// Selecting all on click and on focus lets a typed value replace the old count instead of
		// being appended to it.
		runsEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runsEdit.selectAll();
			}
		});
		stopAfterCheck = (CheckBox) findViewById(R.id.stopfterChk);
		stopAfterCheck.setChecked(stopAfterCount == 0 ? false : true);
		stopAfterCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						runsEdit.setEnabled(isChecked);
						// Unchecking writes "0" so that a later save stores count 0, which turns
						// the limit off.
						if (!isChecked) {
							runsEdit.setText("0");
						}
					}
				});
		SoundSpinnerAdapter notifySpinnerAdapter;
		notifySpinner = (Spinner) findViewById(R.id.notifySpinner);
		notifySpinnerAdapter = new SoundSpinnerAdapter(
				this,
				getResources().getStringArray(R.array.refNotifySpinnerEntires));
		notifySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		notifySpinner.setAdapter(notifySpinnerAdapter);
		String selectedNotify = timer.getDescription();
		// The description field holds the sound spinner position as a decimal string, so it must
		// parse as an int within the adapter's range.
		int soundIdx = Integer.parseInt(selectedNotify);
		notifySpinner.setSelection(soundIdx);
		notifySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is written to the timer as soon as it is picked, not when the user
				// saves.
				timer.setDescription(String.valueOf(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		saveButton = (Button) findViewById(R.id.cdSaveBtn);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Checks run in order: name, then a nonzero interval, then the runs text. The
				// first one that fails shows a toast and leaves the activity open.
				if (nameEdit.getText().length() == 0) {
					Toast.makeText(AddIntervalTimerActivity.this,
							resources.getString(R.string.cdNoName),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (intervalMinutes == 0) {
					Toast.makeText(AddIntervalTimerActivity.this,
							resources.getString(R.string.cdNoRepeat),
							Toast.LENGTH_SHORT).show();
					return;
				}
				String tmpRuns = runsEdit.getText().toString();
				// The whole text must be digits, and 8 at most. That keeps Integer.valueOf below
				// its limit: 99,999,999 is far under 2,147,483,647.
				if (tmpRuns.length() == 0
						|| !tmpRuns.matches("^[0-9]+")
						|| tmpRuns.length() > 8) {
					Toast.makeText(AddIntervalTimerActivity.this,
							resources.getString(R.string.badRunsValue),
							Toast.LENGTH_SHORT).show();
					return;
				}

				timer.setName(nameEdit.getText().toString());
				String remark = remarkEdit.getText().toString();
				if (remark == null) {
					remark = " ";
				}
				timer.setLabel(remark);

				timer.setActivated(activeCheck.isChecked());
				// The edited timerDate goes back into the timer here. The interval was already
				// stored by the interval listeners.
				timer.setStartDate(timerDate);
				timer.setCount(Integer.valueOf(runsEdit.getText().toString())
						.intValue());

				// The launching intent is reused, so the caller gets back its own extras with
				// "Timer" replaced.
				Intent returnIntent = getIntent();
				returnIntent.putExtra("Timer", timer);

				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
		cancelButton = (Button) findViewById(R.id.cdCancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		soundButton = (Button) findViewById(R.id.soundButtonIT);
		soundButton.setText(DisplayHelper.getSoundLabel(timer.getNotes(),
				appContext));
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(AddIntervalTimerActivity.this,
						SoundListActivity.class);
				intent.putExtra("sound_path", timer.getNotes());
				// Request code 1. onActivityResult looks only at the result code, not at this
				// value.
				startActivityForResult(intent, 1);
			}
		});

		refreshLabels();
	}

	/**
	 * Labels are read from the timer itself, so listeners must update the timer, or the date
	 * object it holds, before calling this. The interval is split the same way as in onCreate.
	 */
	final void refreshLabels() {
		timeButton.setText(timeFormat.format(timer.getStartDate()));
		dateButton.setText(dateFormat.format(timer.getStartDate()));
		intervalButton.setText(IntervalPickerDialog.formatInterval(appContext,
				(int) (timer.getInterval() / (24 * 60)),
				(int) (timer.getInterval() % (24 * 60)) / 60,
				(int) (timer.getInterval() % (24 * 60)) % 60));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar calendar = Calendar.getInstance();
		switch (id) {
		case 12:
        	calendar.set(Calendar.MINUTE, intervalMinutesPart);
        	calendar.set(Calendar.HOUR_OF_DAY, intervalHours);
        	// Days are carried in DAY_OF_YEAR with an offset of one. For example, 2 days is set as
        	// day 3, and calendarIntervalListener subtracts the 1 again.
        	calendar.set(Calendar.DAY_OF_YEAR, intervalDays + 1); //! day of year start from 1
        	String label = appContext.getResources().getString(R.string.sldIntervalLab);
        	
			dialog = new IntervalSliderDialog(this, calendarIntervalListener,
					calendar, label);
			break;
		case 11:
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        	calendar.set(Calendar.MINUTE, minuteOfHour);
			label = appContext.getResources().getString(R.string.sldTimeLabel);
			dialog = new TimeSpinnerView(this, calendarTimeListener, calendar, label, is24Hour);
			break;
		case 10:
        	// The stored year counts from 1900, so 1900 is added back here. month is already
        	// 0-based, as Calendar.MONTH expects.
        	calendar.set(Calendar.YEAR, year + 1900);
        	calendar.set(Calendar.MONTH, month);
        	calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			dialog = new CalendarDatePickerDialog(this, calendarDateListener, calendar);
			break;
		case 2:
			dialog = new IntervalPickerDialog(this, intervalListener, intervalDays,
					intervalHours, intervalMinutesPart);
			break;
		case 1:
			dialog = new TimePickerDialog(this, timeListener, hourOfDay, minuteOfHour,
					is24Hour);
			break;
		case 0:
			dialog = new DatePickerDialog(this, dateListener,
					year + 1900, month, dayOfMonth);
			break;
		}
		return dialog;
	}

	private OnDateSetListener dateListener = new OnDateSetListener() {
		public final void onDateSet(final int nYear, final int nMonth, final int nDay) {
			// The picker returns a full year, such as 2000, which is stored as 100 to match Date's
			// scheme.
			year = nYear - 1900;
			month = nMonth;// month is 0-based (0 to 11), as Date expects
			dayOfMonth = nDay;
			// Day 1 first, so no step rolls into another month on the way.
			timerDate.setDate(1);
			timerDate.setYear(year);
			timerDate.setMonth(month);
			timerDate.setDate(dayOfMonth);
			refreshLabels();
		}
	};
	private CalendarCallback calendarDateListener = new CalendarCallback() {
		@Override
		public void onCalendarPicked(Calendar cal) {
			year = cal.get(Calendar.YEAR) - 1900;
			month = cal.get(Calendar.MONTH);
			dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			// Day 1 first, so no step rolls into another month on the way.
			timerDate.setDate(1);
			timerDate.setYear(year);
			timerDate.setMonth(month);
			timerDate.setDate(dayOfMonth);
			refreshLabels();
		}
	};	
	private OnTimeSetListener timeListener = new OnTimeSetListener() {
		public final void onTimeSet(int nHour, int nMinute) {
			minuteOfHour = nMinute;
			hourOfDay = nHour;
			// Only the time of day changes, and the date part of timerDate stays as it was.
			timerDate.setMinutes(minuteOfHour);
			timerDate.setHours(hourOfDay);
			refreshLabels();
		}
	};
	private CalendarCallback calendarTimeListener = new CalendarCallback() {
		@Override
		public void onCalendarPicked(Calendar cal) {
			minuteOfHour = cal.get(Calendar.MINUTE);
			hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			timerDate.setMinutes(minuteOfHour);
			timerDate.setHours(hourOfDay);
			refreshLabels();
		}
	};	
	private OnIntervalSetListener intervalListener = new OnIntervalSetListener() {
		public final void onIntervalSet(int nDay, int nHour, int nMinute) {
			intervalDays = nDay;
			intervalHours = nHour;
			intervalMinutesPart = nMinute;

			// Example: 1 day, 2 hours and 10 minutes gives 1440 + 120 + 10 = 1570 minutes. The sum
			// is done in int and then widened to long.
			intervalMinutes = (intervalDays * 24 * 60)
					+ (intervalHours * 60) + intervalMinutesPart;
			// Storing the interval in the timer at once is what lets refreshLabels and the zero
			// check on save see the new value.
			timer.setInterval(intervalMinutes);
			refreshLabels();
		}
	};
	private CalendarCallback calendarIntervalListener = new CalendarCallback() {
		@Override
		public void onCalendarPicked(Calendar cal) {
			// Reverses the offset used for dialog 12: day of year 3 becomes 2 interval days.
			intervalDays = cal.get(Calendar.DAY_OF_YEAR) - 1;
			intervalMinutesPart = cal.get(Calendar.MINUTE);
			intervalHours = cal.get(Calendar.HOUR_OF_DAY);

			intervalMinutes = (intervalDays * 24 * 60)
					+ (intervalHours * 60) + intervalMinutesPart;
			timer.setInterval(intervalMinutes);
			refreshLabels();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK changes anything. A cancelled sound pick keeps the current sound.
		switch (resultCode) {
		case Activity.RESULT_OK:
			String tNoti = data.getStringExtra("sound_path");
			// Both of these returned values are stored as "0", and the button label is rebuilt
			// from the stored value.
			if ("-1".equals(tNoti) || "-2".equals(tNoti)) {
				tNoti = "0";
			}
			timer.setNotes(tNoti);
			soundButton.setText(DisplayHelper.getSoundLabel(tNoti, appContext));
			break;

		default:
			break;
		}
		// super is called for every result, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
