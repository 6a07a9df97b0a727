package com.jalralio.anytimerpr.widgets;

import android.content.Context;

import java.util.Calendar;

/**
 * Gives a scroller the ranges of its slots and the views that show them.
 */
public abstract class SlotCalculator {
	protected final Context context;

	public SlotCalculator(TimePickerBase dialog) {
		context = dialog.getContext();
	}

	/**
	 * The range offset slots away from the one that holds ref.
	 */
	public abstract TimeRange stepBy(long ref, int offset);

	/**
	 * The range that holds the time of cal. May change cal.
	 */
	protected abstract TimeRange createRange(Calendar cal);

	/**
	 * A view for one slot; only the centre slot is editable.
	 */
	protected TimeSlot createSlot(boolean isEditable) {
		return new TextSlot(context, isEditable);
	}

	/**
	 * The range of the one month, day, hour or minute (field) that holds cal, with the given text.
	 * Leaves cal at the start of the next one.
	 */
	protected static TimeRange unitRange(String text, Calendar cal, int field) {
		// Falls through, so each unit also clears the smaller fields.
		switch (field) {
		case Calendar.MONTH:
			cal.set(Calendar.DAY_OF_MONTH, 1);
		case Calendar.DAY_OF_MONTH:
		case Calendar.DAY_OF_YEAR:
			cal.set(Calendar.HOUR_OF_DAY, 0);
		case Calendar.HOUR_OF_DAY:
			cal.set(Calendar.MINUTE, 0);
		default:
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		long start = cal.getTimeInMillis();
		cal.add(field, 1);
		return new TimeRange(text, start, cal.getTimeInMillis() - 1);
	}
}
