/*
 * Builds a time picker from two scrollers, hours first and minutes second, each fed by a slot
 * calculator that turns a reference time into a labeled range covering one hour or one minute.
 * onCreate reads the boundSliders preference, inflates and sets up both scrollers, then calls
 * updateValues. updateValues either leaves syncing to the base class or installs listeners that
 * write each scroller's choice into the shared calendar while keeping the other field. Each
 * listener change ends in updateText, which formats the calendar into the title.
 */
package com.jalralio.anytimerpr.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalralio.anytimerpr.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimeSpinnerView extends TimePickerBase {
	protected ScrollLayout hourScroller;
	protected ScrollLayout minuteScroller;

	protected boolean use24Hour;

	private String timeFormat = "Selected Time: %tR";

	private boolean boundSliders = false;
	private Context context;

	public TimeSpinnerView(Context context, CalendarCallback callback, Calendar calendar, String timeFormat,
			boolean use24Hour) {
		super(context, callback, calendar);
		this.timeFormat = timeFormat;
		this.context = context;
		this.use24Hour = use24Hour;
	}

	protected SlotCalculator hourFormatter = new SlotCalculator(this) {
		@Override
		public TimeRange stepBy(long ref, int offset) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ref);
			// add carries across day boundaries: stepping +1 from 23:00 gives 00:00 of the next
			// day.
			cal.add(Calendar.HOUR_OF_DAY, offset);
			return createRange(cal);
		}

		@Override
		protected TimeRange createRange(Calendar cal) {
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);

			String hourText = null;
			if (use24Hour) {
				hourText = String.valueOf(hour);
			} else {
				// Twelve-hour label with the default locale's AM/PM marker; in an English locale
				// 14:00 gives "2 PM".
				SimpleDateFormat format = new SimpleDateFormat("h a");
				hourText = format.format(cal.getTime());
			}
			// The same calendar is reused for both bounds; for 14:37 the range runs from
			// 14:00:00.000 to 14:59:59.999.
			cal.set(year, month, day, hour, 0, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long start = cal.getTimeInMillis();
			cal.set(year, month, day, hour, 59, 59);
			cal.set(Calendar.MILLISECOND, 999);

			return new TimeRange(hourText, start, cal.getTimeInMillis());
		}
	};

	protected SlotCalculator minuteFormatter = new SlotCalculator(this) {
		@Override
		public TimeRange stepBy(long ref, int offset) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ref);
			cal.add(Calendar.MINUTE, offset);
			return createRange(cal);
		}

		@Override
		protected TimeRange createRange(Calendar cal) {
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			String minuteText = String.valueOf(minute);
			// The bounds span the whole minute: 14:37:20 gives 14:37:00.000 to 14:37:59.999. The
			// label has no leading zero, so minute 5 reads "5".
			cal.set(year, month, day, hour, minute, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long start = cal.getTimeInMillis();
			cal.set(year, month, day, hour, minute, 59);
			cal.set(Calendar.MILLISECOND, 999);
			return new TimeRange(minuteText, start, cal.getTimeInMillis());
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		// Read before updateValues below, which branches on it.
		this.boundSliders = preferences.getBoolean("boundSliders", false);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		hourScroller = (ScrollLayout) inflater.inflate(R.layout.scroller, null);
		// Both scrollers start at the picker's current calendar time.
		hourScroller.setup(hourFormatter, calendar.getTimeInMillis(), 90);
		container.addView(hourScroller, 0, layoutParams);
		items.add(hourScroller);

		minuteScroller = (ScrollLayout) inflater.inflate(R.layout.scroller, null);
		minuteScroller.setup(minuteFormatter, calendar.getTimeInMillis(), 45);
		container.addView(minuteScroller, 1, layoutParams);
		items.add(minuteScroller);

		// Runs last because it dereferences both scrollers.
		updateValues();
	}

	@Override
	protected final void updateValues() {
		if (boundSliders) {
			super.updateValues();
		} else {
			// Each scroller changes the time but keeps the other scroller's field unchanged.
			hourScroller.setOnTimeChangeListener(new TimeChangeListener() {
				@Override
				public void onTimeChanged(long time) {
					// The minute is saved first because setTimeInMillis replaces every field;
					// seconds and milliseconds come from the time passed in. With the calendar at
					// 10:25 and a chosen hour of 11:00, the result is 11:25.
					int currentMinutes = calendar.get(Calendar.MINUTE);
					calendar.setTimeInMillis(time);
					calendar.set(Calendar.MINUTE, currentMinutes);
					updateText();
				}
			});

			minuteScroller.setOnTimeChangeListener(new TimeChangeListener() {
				@Override
				public void onTimeChanged(long time) {
					// The clone is a snapshot that keeps the date and hour from before the
					// overwrite.
					Calendar current = (Calendar) calendar.clone();
					// The date and hour are put back, so stepping minutes from 10:59 to 11:00 leaves
					// 10:00, and from 23:59 leaves 23:00 of the same day.
					calendar.setTimeInMillis(time);
					calendar.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
							current.get(Calendar.DAY_OF_MONTH), current.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE));
					updateText();
				}
			});
		}
	}

	@Override
	protected final void updateText() {
		if (titleView != null) {
			// %tR applied to the Calendar renders the time as 24-hour HH:MM. Without a title view
			// nothing is shown.
			titleView.setText(String.format(timeFormat, calendar));
		}
	}

}
