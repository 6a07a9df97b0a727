package com.jalralio.anytimerpr.widgets;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Interval picker made of day, hour and minute scrollers. The calendar holds the interval as
 * DAY_OF_YEAR - 1 days, HOUR_OF_DAY hours and MINUTE minutes. With the boundSliders preference
 * off, each scroller changes only its own field.
 */
public final class IntervalSliderDialog extends TimePickerBase {
	/** The fields of the scrollers, in their order in items. */
	private static final int[] FIELDS = { Calendar.DAY_OF_YEAR, Calendar.HOUR_OF_DAY, Calendar.MINUTE };

	private final String label;

	public IntervalSliderDialog(Context context, CalendarCallback callback, Calendar calendar, String label) {
		super(context, callback, calendar);
		this.label = label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addScroller(new CountCalculator(Calendar.DAY_OF_YEAR), 60);
		addScroller(new CountCalculator(Calendar.HOUR_OF_DAY), 60);
		addScroller(new CountCalculator(Calendar.MINUTE), 45);
		updateValues();
	}

	@Override
	protected void updateValues() {
		if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("boundSliders", false)) {
			super.updateValues();
			return;
		}
		for (int i = 0; i < FIELDS.length; i++) {
			final int field = FIELDS[i];
			items.get(i).setOnTimeChangeListener(new TimeChangeListener() {
				@Override
				public void onTimeChanged(long time) {
					// Only this scroller's field is taken from the reported time.
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(time);
					calendar.set(field, cal.get(field));
					updateText();
				}
			});
		}
	}

	/**
	 * For example "Interval (days, hours, minutes)" over "1d 02:05".
	 */
	@Override
	protected void updateText() {
		titleView.setText(String.format("%s\n%dd %02d:%02d", label, calendar.get(Calendar.DAY_OF_YEAR) - 1,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
	}

	/**
	 * Slots of one day, hour or minute (field), showing the count of that field in the interval.
	 */
	private final class CountCalculator extends FieldCalculator {
		CountCalculator(int field) {
			super(IntervalSliderDialog.this, field);
		}

		@Override
		protected String text(Calendar cal) {
			// Day of year 1 is an interval of 0 days.
			return String.valueOf(cal.get(field) - (field == Calendar.DAY_OF_YEAR ? 1 : 0));
		}
	}
}
