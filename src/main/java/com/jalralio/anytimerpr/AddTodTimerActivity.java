/*
 * Edits a time-of-day alarm timer received as the "Timer" parcelable extra. On save it returns the
 * timer on the launching intent with RESULT_OK; on cancel it returns RESULT_CANCELED. onCreate
 * copies the timer's start date, weekday pattern, run limit and texts into fields and widgets. The
 * date and time listeners write into the date field, while the times list and the sound come back
 * from child activities through onActivityResult and go straight into the timer. The save handler
 * rebuilds the weekday pattern from the toggle buttons, then checks the name, times, run count and
 * weekdays before copying the widget values into the timer.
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
import android.widget.ToggleButton;

import com.jalralio.anytimerpr.model.ToDAlarmTimer;
import com.jalralio.anytimerpr.ui.DisplayHelper;
import com.jalralio.anytimerpr.ui.SoundSpinnerAdapter;
import com.jalralio.anytimerpr.widgets.CalendarCallback;
import com.jalralio.anytimerpr.widgets.CalendarDatePickerDialog;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import net.simonvt.datepicker.DatePickerDialog;
import net.simonvt.datepicker.OnDateSetListener;
import net.simonvt.timepicker.OnTimeSetListener;
import net.simonvt.timepicker.TimePickerDialog;

public class AddTodTimerActivity extends Activity {

	/**
	 * The timer being edited; spinner, times and sound changes are written into it at once, the
	 * other widgets only on save.
	 */
	ToDAlarmTimer timer;
	
	
	EditText nameEdit, remarkEdit;
	private CheckBox stopAfterChk;
	CheckBox activatedChk;
	private Spinner notifySpinner;
	/**
	 * Buttons in on-screen order: index 0 is Monday when the locale's week starts on Monday,
	 * otherwise Sunday.
	 */
	ToggleButton dayButtons[] = new ToggleButton[7];
	/**
	 * Seven '0'/'1' characters, one per weekday, with Sunday at index 0 whatever the locale.
	 */
	String dayPattern;

	Date date;
	/**
	 * month is zero-based, as in both java.util.Date and Calendar.MONTH.
	 */
	int month,hour;
	private int stopAfterRuns;
	private Button dateBtn;
	private Button timesBtn;
	private Button soundBtn;
	private Button saveBtn;
	private Button cancelBtn;
	private int runCount;
	EditText runsEdit;
	Resources resources;
	DateFormat dateFormat;
	DateFormat timeFormat;
	private Context appContext;
	private String timesText;
	int minute;
	int day;
	// years are kept relative to 1900, as java.util.Date expects
	int year;
	boolean is24Hour;
	/**
	 * Overwritten in onCreate from the "useSliders" preference (default false); true opens the
	 * calendar dialog (id 10) instead of the date picker (id 0).
	 */
	static boolean useSliders=true;
	int firstDayOfWeek;
	
	
	
	private OnDateSetListener dateListener = new OnDateSetListener() {

        @Override
		public final void onDateSet(int yearS, int monthOfYear, int dayOfMonth) {
            
            // The picker gives a full year, so 2024 is stored as 124.
            year = yearS-1900;
            month = monthOfYear;
            day = dayOfMonth;
            // Day 1 first, so no step rolls into another month on the way.
            date.setDate(1);
            date.setYear(year);
            date.setMonth(month);
            date.setDate(day);
            updateDateButton();
        }
    };

    private CalendarCallback calendarListener = new CalendarCallback() {

		@Override
		public void onCalendarPicked(Calendar cal) {
			// Calendar.MONTH is zero-based like Date.setMonth, so only the year needs shifting.
			year = cal.get(Calendar.YEAR)-1900;
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            // Day 1 first, so no step rolls into another month on the way.
            date.setDate(1);
            date.setYear(year);
            date.setMonth(month);
            date.setDate(day);
            updateDateButton();
		}
    	
    };
	
	/**
	 * Shows just the date part of the timer's start date, in the device's locale date format.
	 */
	final void updateDateButton() {
		dateBtn.setText(dateFormat.format(timer.getStartDate()));
	}

	/**
	 * Sets minutes and hours of the date field; the date part is left as it is.
	 */
	private OnTimeSetListener timeListener = new OnTimeSetListener() {

        @Override
		public final void onTimeSet(int hourOfDay,int minutes) {
        	minute = minutes;
        	hour = hourOfDay;
        	date.setMinutes(minute);
        	date.setHours(hour);
            updateDateButton();
        }
    };

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DisplayHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_td_timer);
        resources = getResources();
        appContext = getApplicationContext();
        dateFormat = android.text.format.DateFormat.getDateFormat(appContext);
        timeFormat = android.text.format.DateFormat.getTimeFormat(appContext);
        is24Hour = android.text.format.DateFormat.is24HourFormat(appContext);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        useSliders = prefs.getBoolean("useSliders",false);
        
        // The launching intent must carry a ToDAlarmTimer under "Timer".
        timer = (ToDAlarmTimer) getIntent().getExtras().getParcelable("Timer");
        String title = getString(R.string.newToDTimer);
        // An empty name marks a new timer; otherwise the title is the edit prefix followed by the
        // name.
        if (timer.getName().length() > 0) {
        	title = new StringBuilder(getString(R.string.editTodTimer)).append(timer.getName()).toString();
        }
        setTitle(title);

        firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        
        // Split into fields so the dialogs can be seeded; year comes back 1900-relative from
        // getYear.
        date = timer.getStartDate();
        year = date.getYear();
        month = date.getMonth();
        day = date.getDate();
        hour = date.getHours();
        minute = date.getMinutes();

        timesText = timer.formatTimes(timeFormat);
        dayPattern = timer.getWeekdays();
        // A count of 0 means no run limit: the checkbox starts unchecked and the runs field
        // disabled.
        stopAfterRuns = timer.getCount();
        runCount = timer.getIndex();
        nameEdit = (EditText) findViewById(R.id.cdEditName);
        nameEdit.setText(timer.getName());
        
        remarkEdit = (EditText) findViewById(R.id.cdEditRem);
        remarkEdit.setText(timer.getLabel());
        
        activatedChk = (CheckBox) findViewById(R.id.cdActivatedChk);
        activatedChk.setChecked(timer.isActivated());
        
        dateBtn = (Button) findViewById(R.id.cdDateBtn);
        dateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// Both ids are built in onCreateDialog.
				if (useSliders) {
					showDialog(10);
				} else {
					showDialog(0);
				}
			}
		});

        timesBtn = (Button) findViewById(R.id.cdTimesBtn);
        timesBtn.setText(timesText);
        timesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(
						AddTodTimerActivity.this,
						ManageTimesActivity.class);
				// The current times go to the editor; the edited list returns in onActivityResult
				// under request code 0.
				intent.putExtra("times", timer.getDayTimes());
				startActivityForResult(intent, 0);
			}
		});
        
        runsEdit = (EditText) findViewById(R.id.stopAfterQty);
        runsEdit.setText(String.valueOf(stopAfterRuns));
        runsEdit.setEnabled(stopAfterRuns != 0);
        runsEdit.setSelectAllOnFocus(true);
        runsEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runsEdit.selectAll();
			}
		});
        
        
        stopAfterChk = (CheckBox) findViewById(R.id.stopfterChk);
        stopAfterChk.setChecked(stopAfterRuns != 0);
        stopAfterChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public final void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking writes "0", so save stores a count of 0. Checking keeps whatever text
				// is there, and save then requires it to be digits.
				runsEdit.setEnabled(isChecked);
				if (!isChecked) {
					runsEdit.setText("0");
				}
			}
		});
 
        
        notifySpinner = (Spinner) findViewById(R.id.notifySpinner);
        
        
        
        
        SoundSpinnerAdapter notifySpinnerAdapter = new SoundSpinnerAdapter(
				this, getResources().getStringArray(
						R.array.refNotifySpinnerEntires));
		notifySpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notifySpinner.setAdapter(notifySpinnerAdapter);
        
        
        
        // The description holds the selected notification index as a decimal string, e.g. "2"
        // selects the third entry; a non-numeric value throws here.
        int spinnerType = Integer.parseInt(timer.getDescription());
		notifySpinner.setSelection(spinnerType);
		notifySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public final void onItemSelected(AdapterView<?> parent,View view, 
					int position,long id) {
				// Written into the timer on every selection, not only on save.
				timer.setDescription(String.valueOf(position));
			}
			@Override
			public final void onNothingSelected(AdapterView<?> parent) {}
		});
        
        
        
        
        
        
        saveBtn = (Button) findViewById(R.id.cdSaveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// The pattern always starts with Sunday; the buttons start with Monday when the week does.
				StringBuilder dayPtrnBuilder = new StringBuilder();
				// In Monday-first layouts buttons 0 to 5 are Monday to Saturday and button 6 is
				// Sunday, so button 6 goes first. Only Monday checked gives "0100000".
				if (firstDayOfWeek == Calendar.MONDAY) {
					dayPtrnBuilder.append(	(dayButtons[6].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[0].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[1].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[2].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[3].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[4].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[5].isChecked()) ? '1' : '0');
				} else {
					dayPtrnBuilder.append(	(dayButtons[0].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[1].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[2].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[3].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[4].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[5].isChecked()) ? '1' : '0');
					dayPtrnBuilder.append(	(dayButtons[6].isChecked()) ? '1' : '0');
				}
				dayPattern = dayPtrnBuilder.toString();

				
				// Checks run in order and stop at the first failure, which shows a toast and keeps
				// the screen open with nothing saved from the widgets.
				if (nameEdit.getText().length() == 0) {
					Toast.makeText(AddTodTimerActivity.this, 
							resources.getString(R.string.cdNoName), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (timer.getDayTimes().size() == 0) {
					Toast.makeText(AddTodTimerActivity.this, 
							resources.getString(R.string.cdNoTimesPresent), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				String stmp = runsEdit.getText().toString();
				// The check requires the whole text to be digits, so "-1" or "5x" is rejected
				// before Integer.valueOf runs; 8 digits at most, so it cannot overflow.
				if (stmp.length() == 0 || !stmp.matches("^[0-9]+") || stmp.length() > 8) {
					Toast.makeText(AddTodTimerActivity.this, 
							resources.getString(R.string.badRunsValue), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				// All seven days off is rejected.
				if ("0000000".equals(dayPattern)) {
					Toast.makeText(AddTodTimerActivity.this, 
							resources.getString(R.string.noDow), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				timer.setName(nameEdit.getText().toString());
				String rem = remarkEdit.getText().toString();
				rem = rem == null ? " " : rem;
				timer.setLabel(rem);
				timer.setActivated(activatedChk.isChecked());
				// Writes the date the dialogs edited back into the timer.
				timer.setStartDate(date);
				// The digit check above makes this parse succeed; "007" becomes 7.
				timer.setCount(Integer.valueOf(
						runsEdit.getText().toString()));
				timer.setWeekdays(dayPattern);
				// The launching intent is reused, so its other extras go back with the result.
				Intent intent = getIntent();
				intent.putExtra("Timer", timer);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
        cancelBtn = (Button) findViewById(R.id.cdCancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				setResult(RESULT_CANCELED);
            	finish();
			}
		});
        
        soundBtn = (Button) findViewById(R.id.soundButtonTD);
        // The sound label comes from the stored path; request code 1 brings a new one back.
        soundBtn.setText(DisplayHelper.getSoundLabel(timer.getNotes(),appContext));
        soundBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(
						AddTodTimerActivity.this,
						SoundListActivity.class);
				intent.putExtra("sound_path", timer.getNotes());
				startActivityForResult(intent,1);
			}
		});
        
        updateDateButton();
        dayButtons[0] = (ToggleButton) findViewById(R.id.dov1);
        dayButtons[1] = (ToggleButton) findViewById(R.id.dov2);
        dayButtons[2] = ((ToggleButton) findViewById(R.id.dov3));
        dayButtons[3] = ((ToggleButton) findViewById(R.id.dov4));
        dayButtons[4] = ((ToggleButton) findViewById(R.id.dov5));
        dayButtons[5] = ((ToggleButton) findViewById(R.id.dov6));
        dayButtons[6] = ((ToggleButton) findViewById(R.id.dov7));
        
        // getShortWeekdays is indexed by the Calendar day constants 1 to 7, hence the lookups by
        // Calendar.MONDAY and the others.
        String[] sdows = new DateFormatSymbols().getShortWeekdays();
        // Reverses the save mapping: pattern index 0 (Sunday) goes to button 6. For example,
        // "1000001" checks buttons 5 and 6, Saturday and Sunday. dayPattern needs at least seven
        // characters or charAt throws.
        if (firstDayOfWeek == Calendar.MONDAY) {
        	setDayButton(dayButtons[0], sdows[Calendar.MONDAY], dayPattern.charAt(1) == '1');
        	setDayButton(dayButtons[1], sdows[Calendar.TUESDAY], dayPattern.charAt(2) == '1');
        	setDayButton(dayButtons[2], sdows[Calendar.WEDNESDAY], dayPattern.charAt(3) == '1');
        	setDayButton(dayButtons[3], sdows[Calendar.THURSDAY], dayPattern.charAt(4) == '1');
        	setDayButton(dayButtons[4], sdows[Calendar.FRIDAY], dayPattern.charAt(5) == '1');
        	setDayButton(dayButtons[5], sdows[Calendar.SATURDAY], dayPattern.charAt(6) == '1');
        	setDayButton(dayButtons[6], sdows[Calendar.SUNDAY], dayPattern.charAt(0) == '1');
        } else {
        	setDayButton(dayButtons[0], sdows[Calendar.SUNDAY], dayPattern.charAt(0) == '1');
        	setDayButton(dayButtons[1], sdows[Calendar.MONDAY], dayPattern.charAt(1) == '1');
        	setDayButton(dayButtons[2], sdows[Calendar.TUESDAY], dayPattern.charAt(2) == '1');
        	setDayButton(dayButtons[3], sdows[Calendar.WEDNESDAY], dayPattern.charAt(3) == '1');
        	setDayButton(dayButtons[4], sdows[Calendar.THURSDAY], dayPattern.charAt(4) == '1');
        	setDayButton(dayButtons[5], sdows[Calendar.FRIDAY], dayPattern.charAt(5) == '1');
        	setDayButton(dayButtons[6], sdows[Calendar.SATURDAY], dayPattern.charAt(6) == '1');
        	
        }
    }
    
    
    /**
     * The same label is used for on, off and current text, so toggling changes only the checked
     * state, not the caption.
     */
    private static void setDayButton(ToggleButton btn,
			String dow, boolean checkedOrNot) {

		btn.setText(dow);
		btn.setTextOff(dow);
		btn.setTextOn(dow);
		btn.setChecked(checkedOrNot);
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this, dateListener,
					year+1900, month, day);
			break;
		case 1:
			dialog = new TimePickerDialog(this, timeListener,
					hour, minute, is24Hour);
			break;
			
		case 10:
			// Starts from the current moment; only year, month and day are replaced, which is all
			// the calendar dialog needs.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year+1900);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			dialog = new CalendarDatePickerDialog(this, calendarListener, cal);			
			break;
			
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				ArrayList timesList = data.getExtras()
						.getParcelableArrayList("times");
				// Sorted with the timer's date comparator before storing, so the times button
				// lists them in that order.
				Collections.sort(timesList,ToDAlarmTimer.dateComparator);
				timer.setDayTimes(timesList);
				timesBtn.setText(timer.formatTimes(timeFormat));
				break;
			}
			break;
		case 1:
			switch (resultCode) {
			case RESULT_OK:
				String filePath = data.getStringExtra("sound_path");
				// Both "-1" and "-2" are stored as "0".
				if ("-1".equals(filePath)) filePath = "0";
				if ("-2".equals(filePath)) filePath = "0";
				timer.setNotes(filePath);
				soundBtn.setText(DisplayHelper.getSoundLabel(
						filePath, appContext));
				break;
			}
			break;
		}
	}
    
    
}
