package com.jalralio.anytimerpr.widgets;

import android.content.Context;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker made of a month scroller and a day scroller, always bound together.
 */
public final class CalendarDatePickerDialog extends TimePickerBase {

	public CalendarDatePickerDialog(Context context, CalendarCallback callback, Calendar calendar) {
		super(context, callback, calendar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both texts need a space, where TwoLineSlot splits them: "Dec 2026", "16 Wed".
		addScroller(new DateCalculator(Calendar.MONTH, "MMM yyyy"), 90);
		addScroller(new DateCalculator(Calendar.DAY_OF_MONTH, "d EEE"), 60);
		updateValues();
	}

	@Override
	protected void updateText() {
		titleView.setText(DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime()));
	}

	/**
	 * Slots of one month or one day (field).
	 */
	private final class DateCalculator extends FieldCalculator {
		private final String format;

		DateCalculator(int field, String format) {
			super(CalendarDatePickerDialog.this, field);
			this.format = format;
		}

		@Override
		protected String text(Calendar cal) {
			return new SimpleDateFormat(format).format(cal.getTime());
		}

		@Override
		protected TimeSlot createSlot(boolean isEditable) {
			if (field == Calendar.MONTH) {
				return new TwoLineSlot(context, isEditable, 25, 0.8f);
			}
			// Recolours Sundays.
			return new SundaySlot(context, isEditable);
		}
	}
}
